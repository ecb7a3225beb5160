/*
 * Builds an EAR for tests whose root directory is a TestDeployWrapper. Each jar added through the
 * overridden methods goes through TestDeployWrapper.prepare, which copies its test-persistence.xml
 * into META-INF as persistence.xml. The WithoutPersistXML variants call the parent methods
 * directly and skip that step. addPersistenceXML builds a jar that holds only a persistence.xml,
 * taken from the test-persistence.xml of another entry.
 */
package br.com.privenex.jbossemb.test;

import br.com.privenex.jbossemb.DeployWrapper;
import br.com.privenex.jbossemb.JBossEmbeddedException;
import br.com.privenex.jbossemb.ear.EARJavaJarDescriptor;
import br.com.privenex.jbossemb.ear.EARWrapper;

import org.jboss.virtual.VirtualFile;

public class TestEARWrapper extends EARWrapper {
	
	private static final long serialVersionUID = 5987102243870060782L;

	public TestEARWrapper(String name) {
		super(new TestDeployWrapper(name));
	}
	
	@Override
	public DeployWrapper addEjbJar(Class<?> clazz, String name) {
		DeployWrapper ret = super.addEjbJar(clazz, name);
		TestDeployWrapper.prepare(ret);
		return ret;
	}
	
	@Override
	public DeployWrapper addJavaJar(Class<?> clazz, String name) {
		DeployWrapper ret = super.addJavaJar(clazz, name);
		TestDeployWrapper.prepare(ret);
		return ret;
	}
	
	public DeployWrapper addEjbJarWithoutPersistXML(Class<?> clazz, String name) {
		return super.addEjbJar(clazz, name);
	}
	
	public DeployWrapper addJavaJarWithoutPersistXML(Class<?> clazz, String name) {
		return super.addJavaJar(clazz, name);
	}
	
	public DeployWrapper addPersistenceXML(String from, String name) {
		DeployWrapper fromDir = directory.getChildDirectory(from);
		// The search covers the whole from entry, not only its META-INF.
		VirtualFile file = fromDir.findChildRecursively("test-persistence.xml");
		DeployWrapper jar = directory.getChildDirectory(name);
		DeployWrapper metainf = jar.getChildDirectory("META-INF");
		metainf.addResource(file, "persistence.xml");
		
		// The new jar is registered as a plain Java jar, and the wrapper returned is its META-INF
		// directory, not the jar itself.
		descritors.add(new EARJavaJarDescriptor(name));
		
		return metainf;
	}
	
	public DeployWrapper addEjbJarWithoutPersistXML(String className, String name) {
		try {
			// The class is loaded by name, and a missing class is rethrown as
			// JBossEmbeddedException.
			Class<?> clazz = Class.forName(className);
			return addEjbJarWithoutPersistXML(clazz, name);
		} catch (ClassNotFoundException e) {
			throw new JBossEmbeddedException(e);
		}
	}

}
