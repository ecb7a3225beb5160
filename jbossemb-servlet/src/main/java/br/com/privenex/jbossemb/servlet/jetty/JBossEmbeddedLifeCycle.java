/*
 * Boots embedded JBoss from a Jetty AbstractLifeCycle subclass and keeps a reference to a Jetty
 * Server. startJBossEmbedded installs the JBoss URL stream handler factory and, when boot()
 * returns true, deploys the core set of classpath descriptors. configJMS deploys a further
 * messaging set of descriptors. configure stores the server and logs the context class loader and
 * thread pool. doStart and doStop are empty, so starting or stopping this component as a lifecycle
 * does not touch JBoss.
 */
package br.com.privenex.jbossemb.servlet.jetty;

import br.com.privenex.jbossemb.JBossEmbedded;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.net.protocol.URLStreamHandlerFactory;
import org.mortbay.component.AbstractLifeCycle;
import org.mortbay.jetty.Server;
import org.mortbay.resource.Resource;

/**
 * @see JBossEmbeddedServletContextListener
 */
public class JBossEmbeddedLifeCycle extends AbstractLifeCycle {
	private static final Log LOG = LogFactory.getLog(JBossEmbeddedLifeCycle.class);
	
	/**
	 * Null until configure() is called, so getServer() returns null before then.
	 */
	private Server server;
	
	public void startJBossEmbedded() {
		// Only one factory may be set per JVM; a second call throws an Error, which means the
		// factory is already set, for instance by the servlet listener.
		try {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory());
		} catch (Error e) {
		}

		if (JBossEmbedded.boot()) {
			configJBoss();
		}
	}

	
	public void configJBoss() {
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

	public void configJMS() {
		// configJBoss also deploys jms-ra.rar, so calling both methods passes it to
		// deployFromClasspath twice.
		JBossEmbedded.deployFromClasspath("jms-ra.rar");
		JBossEmbedded.deployFromClasspath("jms-remoting-service.xml");
	    JBossEmbedded.deployFromClasspath("hsqldb-persistence-service.xml");
		JBossEmbedded.deployFromClasspath("messaging-service.xml");
		JBossEmbedded.deployFromClasspath("jms-ds.xml");
	    JBossEmbedded.deployFromClasspath("destinations-service.xml");
	    JBossEmbedded.deployFromClasspath("connection-factories-service.xml");		
	}
	
	public void configure(Server server) {
		this.server = server;
		LOG.info("ClassLoader: " + Thread.currentThread().getContextClassLoader());
		LOG.info("Thread Pool: " + server.getThreadPool());
	}	
	
	protected void doStart() throws Exception {
	}

	protected void doStop() throws Exception {
	}
	
	public static void main(String in[]) {
		Server server = new Server();
		// Sets Jetty's static default for resource caching before JBoss boots.
		Resource.setDefaultUseCaches(true);
		
		JBossEmbeddedLifeCycle jbossEmb = new JBossEmbeddedLifeCycle();    
		jbossEmb.startJBossEmbedded();
		// The server is only handed to configure and never started here, so main returns once
		// JBoss has booted and the values are logged.
		jbossEmb.configure( server );
	}
	
	public Server getServer() {
		return server;
	}
}
