/*
 * Checks that EARWrapper builds an EAR directory whose application.xml lists modules in the order
 * they were added, and that each module's classes are copied under a directory named after its
 * jar. addJavaJar is given a class name and addEjbJar a class; the second test expects addEjbJar
 * with a class name that cannot be found to throw JBossEmbeddedException.
 */
package br.com.privenex.jbossemb.ear;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;

import br.com.privenex.jbossemb.DeployWrapperTest;
import br.com.privenex.jbossemb.JBossEmbedded;
import br.com.privenex.jbossemb.JBossEmbeddedException;

public class EARWrapperTest {

	@Test
	public void listsModulesInOrder() throws Exception {
		EARWrapper ear = new EARWrapper("test.ear");
		ear.addJavaJar(DeployWrapperTest.class.getName(), "lib.jar");
		ear.addEjbJar(EARWrapperTest.class, "ejb.jar");
		JBossEmbedded.boot();
		try {
			ear.deploy();
			ear.undeploy();
		} finally {
			JBossEmbedded.shutdown();
		}
		// application.xml is read after undeploy and shutdown, so the test expects the generated
		// files to remain in the wrapper's directory.
		InputStream in = ear.directory.findChildRecursively("application.xml").openStream();
		String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(xml, xml.indexOf("<module><java>lib.jar</java></module>")
				< xml.indexOf("<module><ejb>ejb.jar</ejb></module>"));
		// indexOf gives -1 for a missing entry, and -1 would pass the order check above, so this
		// check makes sure the java module is actually present.
		assertTrue(xml.indexOf("<java>lib.jar") > 0);
		assertNotNull(ear.directory.findChildDirectory("ejb.jar").findChildRecursively("EARWrapperTest.class"));
		assertNotNull(ear.directory.findChildDirectory("lib.jar").findChildRecursively("DeployWrapperTest.class"));
	}

	@Test(expected = JBossEmbeddedException.class)
	public void unknownClassFails() {
		new EARWrapper("bad.ear").addEjbJar("no.such.Bean", "ejb.jar");
	}
}
