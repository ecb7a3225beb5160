/*
 * Wraps a deployable directory so that, before deployment, a META-INF/test-persistence.xml is
 * copied in under the name persistence.xml, while META-INF/persistence.xml sits on the excludes
 * list. Child directories are wrapped again in this class, so each nested wrapper carries the same
 * exclude. prepare is static, so other wrappers can apply the same swap to any DeployWrapper.
 */
package br.com.privenex.jbossemb.test;

import br.com.privenex.jbossemb.DeployWrapper;
import br.com.privenex.jbossemb.VirtualFileUtil;

import org.jboss.virtual.VirtualFile;
import org.jboss.virtual.plugins.context.vfs.AssembledDirectory;

public class TestDeployWrapper extends DeployWrapper {

	private static final long serialVersionUID = -8162994783640990155L;

	public TestDeployWrapper(String name) {
		super(name);
		getExcludes().add("META-INF/persistence.xml");
	}

	public TestDeployWrapper(AssembledDirectory child) {
		super(child);
		getExcludes().add("META-INF/persistence.xml");
	}

	@Override
	public DeployWrapper findChildDirectory(String childName) {
		AssembledDirectory child = (AssembledDirectory) VirtualFileUtil.findChild(getDirectory(), childName);
		if (child == null) {
			return null;
		}
		return new TestDeployWrapper(child);
	}

	@Override
	public DeployWrapper getChildDirectory(String childName) {
		AssembledDirectory child = (AssembledDirectory) VirtualFileUtil.findChild(getDirectory(), childName);
		if (child == null) {
			// A missing child is created with mkdir, so unlike findChildDirectory this method does
			// not return null.
			child = getDirectory().mkdir(childName);
		}
		return new TestDeployWrapper(child);
	}
	
	@Override
	public void deploy() {
		// prepare runs before super.deploy so that the copied persistence.xml is already in the
		// directory when deployment starts.
		prepare(this);
		super.deploy();
	}

	/**
	 * Prepares the artifact for deployment; swaps META-INF/test-persistence.xml
	 * (if present) for META-INF/persistence.xml.
	 * @param deployWrapper artifact to prepare
	 */
	public static void prepare(DeployWrapper deployWrapper) {
		DeployWrapper metainf = deployWrapper.findChildDirectory("META-INF");
		if (metainf != null) {
			VirtualFile testXml = metainf.findChild("test-persistence.xml");
			if (testXml != null) {
				deployWrapper.getChildDirectory("META-INF").addResource(testXml, "persistence.xml");
			}
		}
	}

}
