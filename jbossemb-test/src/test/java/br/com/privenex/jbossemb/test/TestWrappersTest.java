/*
 * Checks that the test-module wrappers supply a persistence.xml that declares the persistence unit
 * named test. TestDeployWrapper's META-INF has no persistence.xml before deploy and the test one
 * after. TestEARWrapper's addEjbJar and addJavaJar supply it as each jar is added, and
 * addEjbJarWithoutPersistXML supplies none. addPersistenceXML returns a directory that holds the
 * test file.
 */
package br.com.privenex.jbossemb.test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Scanner;

import org.jboss.virtual.VirtualFile;
import org.junit.Test;

import br.com.privenex.jbossemb.DeployWrapper;

public class TestWrappersTest {

	private static final String TEST_UNIT = "<persistence-unit name=\"test\"/>";

	@Test
	public void deployWrapperSwapsInTheTestPersistenceXml() throws Exception {
		TestDeployWrapper wrapper = new TestDeployWrapper("test.jar");
		wrapper.addResources(TestWrappersTest.class);
		assertNull(wrapper.findChildDirectory("META-INF").findChild("persistence.xml"));
		wrapper.deploy();
		assertPersistenceUnit(wrapper.findChildDirectory("META-INF"));
	}

	@Test
	public void earWrapperSwapsInTheTestPersistenceXml() throws Exception {
		TestEARWrapper ear = new TestEARWrapper("test.ear");
		assertPersistenceUnit(ear.addEjbJar(TestWrappersTest.class, "ejb.jar").findChildDirectory("META-INF"));
		assertPersistenceUnit(ear.addJavaJar(TestWrappersTest.class, "lib.jar").findChildDirectory("META-INF"));
		assertNull(ear.addEjbJarWithoutPersistXML(TestWrappersTest.class, "plain.jar")
				.findChildDirectory("META-INF").findChild("persistence.xml"));
		assertPersistenceUnit(ear.addPersistenceXML("plain.jar", "persistence.jar"));
	}

	private static void assertPersistenceUnit(DeployWrapper metainf) throws Exception {
		VirtualFile file = metainf.findChild("persistence.xml");
		InputStream in = file.openStream();
		try {
			// The \A delimiter makes the Scanner return the whole stream as one token, so contains
			// looks at the entire file.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(TEST_UNIT));
		} finally {
			in.close();
		}
	}
}
