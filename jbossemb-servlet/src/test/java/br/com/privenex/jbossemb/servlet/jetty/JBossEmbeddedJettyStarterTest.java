/*
 * Checks JBossEmbeddedJettyStarter.main as run from the command line. With two arguments it prints
 * a usage line and boots nothing. With path, context and port it serves the web app at that
 * context. The class also holds helpers shared with the other Jetty tests: freePort picks a port
 * and get polls a URL until a server answers.
 */
package br.com.privenex.jbossemb.servlet.jetty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;

import br.com.privenex.jbossemb.JBossEmbedded;

public class JBossEmbeddedJettyStarterTest {

	@Test
	public void servesTheWebAppOrPrintsUsage() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output goes to a buffer so the usage line can be compared exactly; the finally
		// block restores it even if main throws.
		System.setOut(new PrintStream(printed));
		try {
			JBossEmbeddedJettyStarter.main(new String[] { "src/main/webapp", "/web" });
		} finally {
			System.setOut(out);
		}
		assertEquals("JBossEmbeddedJettyStarter path context port", printed.toString().trim());
		assertFalse(JBossEmbedded.isStarted());

		final String port = String.valueOf(freePort());
		Thread main = new Thread() {
			public void run() {
				try {
					JBossEmbeddedJettyStarter.main(new String[] { "src/main/webapp", "/web", port });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// A daemon thread, so a main that never returns does not keep the JVM alive after the
		// test.
		main.setDaemon(true);
		main.start();
		assertEquals(200, get("http://127.0.0.1:" + port + "/web/"));
	}

	static int freePort() throws Exception {
		// Port 0 makes the operating system choose a free port; the socket is closed before
		// returning so that Jetty can bind the same port.
		ServerSocket socket = new ServerSocket(0);
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}

	/** Answers the HTTP status, waiting up to 30 seconds for the server to listen. */
	static int get(String url) throws Exception {
		for (int i = 0;; i++) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					return conn.getResponseCode();
				} finally {
					conn.disconnect();
				}
			} catch (ConnectException e) {
				// Only refused connections are retried. Attempts 0 to 300 with 300 sleeps of 100
				// ms give the 30 seconds of the doc comment, and the refusal of attempt 300 is
				// rethrown.
				if (i == 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
}
