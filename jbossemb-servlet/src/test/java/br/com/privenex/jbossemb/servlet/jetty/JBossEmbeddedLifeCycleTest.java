/*
 * Checks that JBossEmbeddedLifeCycle.main with no arguments boots the embedded server and binds
 * java:/DefaultDS, where a bare lookup fails the test by throwing, and that configJMS, called
 * later on a fresh instance, binds a JMS ConnectionFactory.
 */
package br.com.privenex.jbossemb.servlet.jetty;

import static org.junit.Assert.assertTrue;

import javax.jms.ConnectionFactory;
import javax.naming.InitialContext;

import org.junit.Test;

import br.com.privenex.jbossemb.JBossEmbedded;

public class JBossEmbeddedLifeCycleTest {

	@Test
	public void mainBootsAndConfigJMSBindsTheConnectionFactory() throws Exception {
		JBossEmbeddedLifeCycle.main(new String[0]);
		assertTrue(JBossEmbedded.isStarted());
		new InitialContext().lookup("java:/DefaultDS");
		new JBossEmbeddedLifeCycle().configJMS();
		assertTrue(new InitialContext().lookup("ConnectionFactory") instanceof ConnectionFactory);
	}
}
