/*
 * Builds a deployment as a JBoss virtual assembled directory in memory and hands it to
 * JBossEmbedded for deploy and undeploy. A wrapper owns one directory plus include and exclude
 * pattern lists. addResources passes those patterns when it pulls classpath content found next to
 * a class into the directory. Child wrappers over subdirectories each start with their own default
 * patterns.
 */
package br.com.privenex.jbossemb;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.jboss.virtual.VirtualFile;
import org.jboss.virtual.plugins.context.vfs.AssembledContextFactory;
import org.jboss.virtual.plugins.context.vfs.AssembledDirectory;

public class DeployWrapper implements Serializable {

    private static final long serialVersionUID = 1243208057554791985L;

    /**
     * Every add, mkdir and lookup acts on this directory; child wrappers hold subdirectories of
     * it.
     */
    private final AssembledDirectory directory;

    /**
     * Starts with class, properties and xml patterns; getIncludes returns this live list, so
     * callers edit it in place before calling addResources.
     */
    private final Collection<String> includes = new ArrayList<String>();

    /**
     * Empty by default; patterns added through getExcludes apply to later addResources calls.
     */
    private final Collection<String> excludes = new ArrayList<String>();

    public DeployWrapper(final String name) {
        final AssembledContextFactory ctx = AssembledContextFactory.getInstance();
        directory = ctx.create(name);

        includes.add("**/*.class");
        includes.add("**/*.properties");
        includes.add("**/*.xml");
    }

    /**
     * Used for subdirectories; the new wrapper gets the default includes and empty excludes, not
     * the parent's edited lists.
     */
    protected DeployWrapper(final AssembledDirectory directory) {
        this.directory = directory;
        includes.add("**/*.class");
        includes.add("**/*.properties");
        includes.add("**/*.xml");

    }

    public void addResources(final Class<?> clazz) {
        // Patterns are copied into arrays on each call, so list edits made afterwards do not
        // affect resources already added.
        final String[] inc = includes.toArray(new String[includes.size()]);
        final String[] exc = excludes.toArray(new String[excludes.size()]);
        directory.addResources(clazz, inc, exc);
    }

    public Collection<String> getIncludes() {
        return includes;
    }

    public Collection<String> getExcludes() {
        return excludes;
    }

    /**
     * Find-or-create: reuses an existing child with exactly this name, otherwise makes a new
     * subdirectory.
     */
    public DeployWrapper getChildDirectory(final String childName) {
        AssembledDirectory child = (AssembledDirectory) VirtualFileUtil.findChild(getDirectory(), childName);

        if (child == null) {
            child = getDirectory().mkdir(childName);
        }

        return new DeployWrapper(child);
    }

    /**
     * Unlike getChildDirectory, returns null instead of creating the child when it is absent.
     */
    public DeployWrapper findChildDirectory(final String childName) {
        final AssembledDirectory child = (AssembledDirectory) VirtualFileUtil.findChild(getDirectory(), childName);

        if (child == null) {
            return null;
        }

        return new DeployWrapper(child);
    }

    public VirtualFile findChild(final String childName) {
        return VirtualFileUtil.findChild(getDirectory(), childName);
    }

    public VirtualFile findChildRecursively(final String childName) {
        return VirtualFileUtil.findChildRecursively(getDirectory(), childName);
    }

    public void addResource(final String resource, final String newName) {
        directory.addResource(resource, newName);
    }

    public void addResource(final VirtualFile file, final String newName) {
        directory.addChild(file, newName);
    }

    public void deploy() {
        JBossEmbedded.deploy(directory);
    }

    public void undeploy() {
        JBossEmbedded.undeploy(directory);
    }

    protected AssembledDirectory getDirectory() {
        return directory;
    }

    public void addChild(final byte[] buffer, final String name) {
        directory.addBytes(buffer, name);
    }

    public String getName() {
        return directory.getName();
    }

    public void addChild(final URL url) {
        directory.addResource(url);
    }

    /**
     * Calls mkdir without first looking for an existing child of the same name.
     */
    public DeployWrapper createDirectory(String name) {
        return new DeployWrapper(directory.mkdir(name));
    }
}
