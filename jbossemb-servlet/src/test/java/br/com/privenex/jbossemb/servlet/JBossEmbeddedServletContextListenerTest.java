/*
 * Runs the web app under src/main/webapp in an in-process Jetty server and checks that starting
 * its context boots the embedded server with java:/DefaultDS usable, and that stopping the context
 * alone shuts that server down. Stopping just the context, not Jetty, is what shows that the web
 * app's own shutdown stops the embedded server. The finally block stops Jetty even when an
 * assertion fails.
 */
package br.com.privenex.jbossemb.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;

import br.com.privenex.jbossemb.JBossEmbedded;

public class JBossEmbeddedServletContextListenerTest {

	@Test
	public void webAppBootsAndShutsDownTheServer() throws Exception {
		Server server = new Server();
		SelectChannelConnector connector = new SelectChannelConnector();
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		server.setHandler(context);
		server.start();
		try {
			// A null unavailable exception is how the test sees that the context started without a
			// startup failure.
			assertNull(context.getUnavailableException());
			assertTrue(JBossEmbedded.isStarted());
			((DataSource) new InitialContext().lookup("java:/DefaultDS")).getConnection().close();
			context.stop();
			assertFalse(JBossEmbedded.isStarted());
			// a web app started again in the same JVM boots the server again
			context.start();
			assertNull(context.getUnavailableException());
			assertTrue(JBossEmbedded.isStarted());
			context.stop();
		} finally {
			server.stop();
		}
	}
}
