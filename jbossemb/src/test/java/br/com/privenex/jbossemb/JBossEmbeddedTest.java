/*
 * Tests the static lifecycle of JBossEmbedded. boot returns true only when it actually starts the
 * server. A boot from a resource path that is not on the class path throws and leaves the server
 * stopped. The deployment tests check that deployFromClasspath works through copies in the system
 * temp directory, and that data sources and JMS queues stay bound in JNDI until undeployed.
 * Deploying something that does not exist is expected to fail only once the server is booted.
 */
package br.com.privenex.jbossemb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;

public class JBossEmbeddedTest {

    private final File temp = new File(System.getProperty("java.io.tmpdir"));

    /**
     * Runs after every test, failed ones included, because several tests boot the server and leave
     * it running.
     */
    @After
    public void shutdown() {
        JBossEmbedded.shutdown();
    }

    @Test
    public void bootsOnceAndShutsDown() {
        assertTrue(JBossEmbedded.boot());
        assertTrue(JBossEmbedded.isStarted());
        assertFalse(JBossEmbedded.boot());
        JBossEmbedded.shutdown();
        assertFalse(JBossEmbedded.isStarted());
        try {
            JBossEmbedded.boot("no/such/resource");
            fail();
        } catch (final JBossEmbeddedException e) {
            assertFalse(JBossEmbedded.isStarted());
        }
        assertTrue(JBossEmbedded.boot("br/com/privenex/jbossemb"));
    }

    @Test
    public void deploysThroughTempCopies() throws Exception {
        // The temp copies are deleted first so that the isFile checks prove this run created them.
        new File(temp, "jms-ra.rar").delete();
        new File(temp, "sample-service.xml").delete();
        JBossEmbedded.boot();
        JBossEmbedded.deployFromClasspath("jms-ra.rar");
        assertTrue(new File(temp, "jms-ra.rar").isFile());
        // After sample-jboss.xml is deployed, the test expects a file named sample-service.xml in
        // the temp directory and its queue bound at queue/SampleQueue.
        JBossEmbedded.deployFromClasspath(getClass(), "sample-jboss.xml");
        assertTrue(new File(temp, "sample-service.xml").isFile());
        new InitialContext().lookup("queue/SampleQueue");
        JBossEmbedded.undeployFromClasspath(getClass(), "sample-jboss.xml");
        assertUnbound("queue/SampleQueue");
    }

    @Test
    public void bindsTheDataSourceUntilUndeployed() throws Exception {
        JBossEmbedded.boot();
        JBossEmbedded.deployFromClasspath("hsqldb-ds.xml");
        ((DataSource) new InitialContext().lookup("java:/DefaultDS")).getConnection().close();
        JBossEmbedded.undeployFromClasspath("hsqldb-ds.xml");
        assertUnbound("java:/DefaultDS");
    }

    @Test
    public void missingDeploymentsFail() throws Exception {
        // Before boot, deploying a missing resource or file must return without throwing; after
        // boot the same two calls must throw JBossEmbeddedException.
        JBossEmbedded.deployFromClasspath("no-such-ds.xml");
        JBossEmbedded.deploy(new File("no-such-ds.xml"));
        JBossEmbedded.boot();
        try {
            JBossEmbedded.deployFromClasspath("no-such-ds.xml");
            fail();
        } catch (final JBossEmbeddedException e) {
            // expected
        }
        try {
            JBossEmbedded.deploy(new File("no-such-ds.xml"));
            fail();
        } catch (final JBossEmbeddedException e) {
            // expected
        }
    }

    private static void assertUnbound(final String name) {
        try {
            new InitialContext().lookup(name);
            fail(name + " is still bound");
        } catch (final NamingException e) {
            // expected
        }
    }
}
