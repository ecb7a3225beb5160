/*
 * Exercises JBossEmbeddedTestCase through a subclass: the inherited transaction manager tm and
 * lookup, and openDatabaseManager, which shows a Swing window for a bound data source and throws
 * JBossEmbeddedException for an unbound one. The static boots counter, raised by the
 * afterJBossBoot hook, outlives each test instance, so the tests can assert that the server booted
 * once for the whole class.
 */
package br.com.privenex.jbossemb.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.transaction.Status;

import org.junit.Test;

import br.com.privenex.jbossemb.JBossEmbeddedException;

public class JBossEmbeddedTestCaseTest extends JBossEmbeddedTestCase {

	private static int boots;

	@Override
	protected void afterJBossBoot() {
		boots++;
	}

	@Test
	public void givesATransactionManager() throws Exception {
		tm.begin();
		assertEquals(Status.STATUS_ACTIVE, tm.getStatus());
		tm.commit();
		assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
		assertEquals(1, boots);
	}

	@Test(expected = JBossEmbeddedException.class)
	public void lookupOfAnUnboundNameFails() {
		assertEquals(1, boots);
		lookup("java:/NoSuchName");
	}

	@Test
	public void opensTheDatabaseManager() {
		openDatabaseManager("java:/DefaultDS");
		boolean shown = false;
		for (Frame frame : Frame.getFrames()) {
			// Every frame is disposed so that no window from this test outlives it; the assertion
			// needs only one of them to have been showing.
			shown |= frame.isShowing();
			frame.dispose();
		}
		assertTrue(shown);
		try {
			openDatabaseManager("java:/NoSuchDS");
			throw new AssertionError("no error for an unbound data source");
		} catch (JBossEmbeddedException e) {
			// expected
		}
	}
}
