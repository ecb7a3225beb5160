/*
 * Assembles and deploys an EAR through a DeployWrapper directory. Each add call creates a child
 * directory under the EAR named after the module, fills it with resources tied to the given class,
 * and records a module descriptor. deploy then writes META-INF/application.xml listing those
 * modules in the order they were added and deploys the whole directory, so every module must be
 * added before deploy is called.
 */
package br.com.privenex.jbossemb.ear;

import br.com.privenex.jbossemb.DeployWrapper;
import br.com.privenex.jbossemb.JBossEmbeddedException;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EARWrapper implements Serializable{

	private static final long serialVersionUID = 1323657382162707954L;
	protected DeployWrapper directory;
	/**
	 * Kept in insertion order; deploy emits one module element per entry.
	 */
	protected final List<EARChildDescriptor> descritors = new ArrayList<EARChildDescriptor>();

	public EARWrapper(String name) {
		directory = new DeployWrapper(name);
	}
	
	protected EARWrapper(DeployWrapper wrapper) {
		directory = wrapper;
	}

	public DeployWrapper addEjbJar(String className, String name) {
		try {
			// A failed class lookup is rethrown wrapped in JBossEmbeddedException, so callers
			// handle no checked exception.
			Class<?> clazz = Class.forName(className);
			return addEjbJar(clazz, name);
		} catch (ClassNotFoundException e) {
			throw new JBossEmbeddedException(e);
		}
	}

	public DeployWrapper addEjbJar(Class<?> clazz, String name) {
		DeployWrapper child = directory.getChildDirectory(name);
		child.addResources(clazz);
		descritors.add(new EAREjbJarDescriptor(name));
		return child;
	}

	public DeployWrapper addJavaJar(String className, String name) {
		try {
			Class<?> clazz = Class.forName(className);
			return addJavaJar(clazz, name);
		} catch (ClassNotFoundException e) {
			throw new JBossEmbeddedException(e);
		}
	}

	public DeployWrapper addJavaJar(Class<?> clazz, String name) {
		DeployWrapper child = directory.getChildDirectory(name);
		child.addResources(clazz);
		descritors.add(new EARJavaJarDescriptor(name));
		return child;
	}
	
	public void deploy() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
			.append("<!DOCTYPE application PUBLIC \n")
			.append("\"-//Sun Microsystems, Inc.//")
			.append("DTD J2EE Application 1.3//EN\"\n")
			.append("\"http://java.sun.com/dtd/application_1_3.dtd\">\n")
			.append("<application>\n<display-name>jbossemb-ear</display-name>\n");
		// Example: addEjbJar(A, "a.jar") then addJavaJar(B, "b.jar") gives an ejb entry for a.jar
		// followed by a java entry for b.jar.
		for (EARChildDescriptor desc : descritors) {
			desc.desc(sb);
		}
		DeployWrapper metainf = directory.getChildDirectory("META-INF");
		sb.append("</application>\n");
		// Encoded as UTF-8 to match the encoding declared in the XML header.
		metainf.addChild(sb.toString().getBytes(StandardCharsets.UTF_8), "application.xml");
		directory.deploy();
	}
	
	public void undeploy() {
		directory.undeploy();
	}
	
}
