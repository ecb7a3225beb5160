/*
 * Checks that an anonymous ComponentJettyStarter subclass that overrides getPort serves /test/ on
 * that port and boots the embedded server. start() runs on its own thread because the test stops
 * it from the finally block and then waits for that thread.
 */
package br.com.privenex.jbossemb.servlet.jetty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import br.com.privenex.jbossemb.JBossEmbedded;

public class ComponentJettyStarterTest {

	@Test
	public void subclassServesOnItsOwnPort() throws Exception {
		final int port = JBossEmbeddedJettyStarterTest.freePort();
		final ComponentJettyStarter starter = new ComponentJettyStarter() {
			protected int getPort() {
				return port;
			}
		};
		Thread thread = new Thread() {
			public void run() {
				starter.start();
			}
		};
		thread.start();
		try {
			assertEquals(200, JBossEmbeddedJettyStarterTest.get("http://127.0.0.1:" + port + "/test/"));
			assertTrue(JBossEmbedded.isStarted());
		} finally {
			starter.stop();
			// The join waits at most 30 seconds, so a starter that does not return after stop
			// cannot hang the build.
			thread.join(30000);
		}
	}
}
