/*
 * Checks DeployWrapper, which builds a deployment as a tree of virtual files from class-path
 * resources filtered by exclude patterns, from byte contents and from directories created on
 * demand, and which can be deployed and undeployed while the embedded server is up. The second
 * test checks that VirtualFileUtil.findChild looks only at direct children, while
 * findChildRecursively searches the whole tree, and that both give null on a miss.
 */
package br.com.privenex.jbossemb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DeployWrapperTest {

    @Test
    public void assemblesADeployment() {
        final DeployWrapper wrapper = new DeployWrapper("assembled.jar");
        wrapper.getExcludes().add("**/sample-jboss.xml");
        wrapper.addResources(DeployWrapperTest.class);
        wrapper.addChild("bytes".getBytes(), "bytes.txt");
        assertNotNull(wrapper.findChildRecursively("DeployWrapperTest.class"));
        assertNull(wrapper.findChildRecursively("sample-jboss.xml"));
        assertNotNull(wrapper.findChild("bytes.txt"));

        // findChildDirectory only looks and gives null for a missing directory, while
        // getChildDirectory creates it; the next assertion shows that the created directory is the
        // one found afterwards.
        assertNull(wrapper.findChildDirectory("META-INF"));
        wrapper.getChildDirectory("META-INF").addChild("x".getBytes(), "x.txt");
        assertNotNull(wrapper.findChildDirectory("META-INF").findChild("x.txt"));

        // The server is shut down in the finally block, so a failed deploy does not leave it
        // running for later tests.
        JBossEmbedded.boot();
        try {
            wrapper.deploy();
            wrapper.undeploy();
        } finally {
            JBossEmbedded.shutdown();
        }
    }

    @Test
    public void findsDirectAndNestedChildren() {
        final DeployWrapper wrapper = new DeployWrapper("tree.jar");
        wrapper.createDirectory("a").createDirectory("b").addChild(new byte[0], "nested.txt");
        assertEquals("a", VirtualFileUtil.findChild(wrapper.getDirectory(), "a").getName());
        assertNull(VirtualFileUtil.findChild(wrapper.getDirectory(), "nested.txt"));
        assertEquals("nested.txt", VirtualFileUtil.findChildRecursively(wrapper.getDirectory(), "nested.txt").getName());
        assertNull(VirtualFileUtil.findChildRecursively(wrapper.getDirectory(), "none.txt"));
    }
}
