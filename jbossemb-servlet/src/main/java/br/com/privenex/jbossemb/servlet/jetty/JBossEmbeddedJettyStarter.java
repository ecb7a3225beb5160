/*
 * Starts an embedded JBoss server and a Jetty server that holds one web application, either from
 * main or from a subclass. Callers must run startJBossEmbedded, init, addConnector,
 * addWepAppContext, startJetty and waitFor in that order, as main does. init creates the server
 * that every later method uses, so calling those methods first throws NullPointerException.
 * Checked exceptions from Jetty are rethrown as the unchecked JBossEmbeddedException.
 */
package br.com.privenex.jbossemb.servlet.jetty;

import br.com.privenex.jbossemb.JBossEmbedded;
import br.com.privenex.jbossemb.JBossEmbeddedException;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * @see JBossEmbeddedServletContextListener
 */
public class JBossEmbeddedJettyStarter {
  /**
   * Null until init() runs; each init() call replaces any earlier instance.
   */
  private Server server;

  /**
   * Inicializa JBossEmbedded
   *
   */
  public void startJBossEmbedded() {
    // configJBoss runs only when boot() returns true; it is protected so that subclasses can
    // change the deployed set.
    if (JBossEmbedded.boot()) {
      configJBoss();
    }
  }

  /**
   * Configura JBossEmbedded
   */
  protected void configJBoss() {
    JBossEmbedded.deployFromClasspath("aspect-deployer-beans.xml");
    JBossEmbedded.deployFromClasspath("ejb3-deployers-beans.xml");
    JBossEmbedded.deployFromClasspath("jca-deployers-beans.xml");
    JBossEmbedded.deployFromClasspath("ejb3-interceptors-aop.xml");
    JBossEmbedded.deployFromClasspath("jboss-local-jdbc.rar");
    JBossEmbedded.deployFromClasspath("jboss-xa-jdbc.rar");
    JBossEmbedded.deployFromClasspath("hsqldb-ds.xml");
    JBossEmbedded.deployFromClasspath("jms-ra.rar");
    JBossEmbedded.deployFromClasspath("remoting-service.xml");
  }

  /**
   * Inicializa servidor Jetty
   */
  public void init() {
    server = new Server();
  }

  /**
   * Inicializa servidor
   */
  public void startJetty() {
    try {
      server.start();
    } catch (Exception e) {
      throw new JBossEmbeddedException(e);
    }
  }

  /**
   * Inclui conector
   */
  public void addConnector(int port) {
    // Each call adds another connector, so calling it twice makes the server listen on two ports.
    SelectChannelConnector conn = new SelectChannelConnector();
    conn.setPort(port);
    server.addConnector(conn);
  }

  /**
   * Adiciona contexto web
   * @param path
   * @param context
   */
  public void addWepAppContext(String path, String context) {
    WebAppContext ctx = new WebAppContext(path, context);
    // setHandler replaces the current handler, so a second call drops the earlier context and only
    // one web app is served.
    server.setHandler(ctx);
  }

  /**
   * Aguarda o término do servidor
   */
  public void waitFor() {
    try {
      // Blocks the calling thread until the Jetty server stops.
      server.join();
    } catch (InterruptedException e) {
      throw new JBossEmbeddedException(e);
    }
  }

  /**
   * Encerra servidor Jetty
   */
  public void stop() {
    try {
      server.stop();
    } catch (Exception e) {
      throw new JBossEmbeddedException(e);
    }
  }

  /**
   * Main method
   * @param args Argumentos
   * @throws Exception Exceção
   */
  public static void main( String[] args ) throws Exception {
    // Exactly three arguments are required; for example, "src/main/webapp /test 8080" serves that
    // directory at /test on port 8080. A non-numeric port makes parseInt throw
    // NumberFormatException before anything is started.
    if( args.length != 3 || args[ 0 ].equals( "-h" ) || args[ 0 ].equals( "--help" ) ) {
      System.out.println( "JBossEmbeddedJettyStarter path context port" );
    } else {
      String path = args[ 0 ];
      String context = args[ 1 ];
      int port = Integer.parseInt( args[ 2 ] );

      JBossEmbeddedJettyStarter starter = new JBossEmbeddedJettyStarter();
      starter.startJBossEmbedded();
      starter.init();
      starter.addConnector( port );
      starter.addWepAppContext( path, context );
      starter.startJetty();
      starter.waitFor();
    }
  }

}
