package br.com.privenex.jbossemb.test;

import br.com.privenex.jbossemb.DatabaseManager;
import br.com.privenex.jbossemb.JBossEmbedded;
import br.com.privenex.jbossemb.JBossEmbeddedException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;

import org.junit.Before;

/**
 * A helper class that inits JBoss Embedded before running the testcase.
 * Override the {@link #afterJBossBoot()} method to deploy extra artifacts.
 * 
 */
public abstract class JBossEmbeddedTestCase {

	protected TransactionManager tm;

	@Before
	public void bootJBossEmbedded() {
		// Boot and the deployments below run once per JVM; later tests see isStarted() true and
		// skip to the lookup, so afterJBossBoot() also runs once.
		if (!JBossEmbedded.isStarted()) {
			boolean boot = JBossEmbedded.boot();
			// If boot() returns false nothing is deployed, yet the lookup below still runs.
			if (boot) {
				JBossEmbedded.deployFromClasspath("aspect-deployer-beans.xml");
				JBossEmbedded.deployFromClasspath("ejb3-deployers-beans.xml");
				JBossEmbedded.deployFromClasspath("jca-deployers-beans.xml");
				JBossEmbedded.deployFromClasspath("ejb3-interceptors-aop.xml");
				JBossEmbedded.deployFromClasspath("jboss-local-jdbc.rar");
				JBossEmbedded.deployFromClasspath("jboss-xa-jdbc.rar");
				JBossEmbedded.deployFromClasspath("hsqldb-ds.xml");
				JBossEmbedded.deployFromClasspath("jms-ra.rar");
				JBossEmbedded.deployFromClasspath("remoting-service.xml");
				afterJBossBoot();
			}
		}
		// Refreshed before every test, whether or not this call did the boot.
		tm = (TransactionManager) lookup("java:/TransactionManager");
	}

	/**
	 * A simple JNDI lookup helper. We use {@link InitialContext} without params,
	 * relying on the JNDI configuration that came with JBoss Embedded boot.
	 */
	protected static Object lookup(String name) {
		try {
			InitialContext ic = new InitialContext();
			return ic.lookup(name);
		} catch (NamingException e) {
			// Rethrown unchecked so callers and setup code need not declare NamingException.
			throw new JBossEmbeddedException(e);
		}
	}

	/**
	 * Override this to deploy extra artifacts after boot JBoss.
	 */
	protected void afterJBossBoot() {
		// By default, do nothing
	}

	/**
	 * Opens the database manager.
	 * @param ds datasource name
	 */
	protected void openDatabaseManager(String ds) {
		DatabaseManager.runManager(ds);
	}

}
