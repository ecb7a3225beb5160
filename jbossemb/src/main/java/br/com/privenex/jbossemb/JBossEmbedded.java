/*
 * Static front over the JBoss embedded Bootstrap singleton: it boots and shuts down the server and
 * deploys or undeploys files, URLs, classpath resources and virtual files. Each deploy and
 * undeploy method does nothing unless isStarted() is true, so boot must come first. URL and
 * classpath paths go through copyToTempDir, which copies ".rar" and "-jboss.xml" resources to the
 * temp directory before the URL reaches Bootstrap. Failures are rethrown as the unchecked
 * JBossEmbeddedException.
 */
package br.com.privenex.jbossemb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.deployers.spi.DeploymentException;
import org.jboss.embedded.Bootstrap;
import org.jboss.virtual.VirtualFile;

public class JBossEmbedded {
    private static final Log LOG = LogFactory.getLog(JBossEmbedded.class);

    public static boolean isStarted() {
        return Bootstrap.getInstance().isStarted();
    }

    /**
     * Returns true when this call started the server and false, with a warning, when it was
     * already running; any Throwable from bootstrap, errors included, is wrapped in
     * JBossEmbeddedException.
     */
    public static boolean boot() {
        if (!isStarted()) {
            try {
                LOG.info("Booting jboss embedded...");
                Bootstrap.getInstance().bootstrap();
                return true;
            } catch (final DeploymentException e) {
                throw new JBossEmbeddedException(e);
            } catch (final Throwable e) {
                throw new JBossEmbeddedException(e);
            }
        } else {
            LOG.warn("JBoss embedded already started...");
            return false;
        }
    }

    /**
     * Same as boot() but passes the resources argument to Bootstrap; only DeploymentException is
     * wrapped here, and other exceptions propagate as thrown.
     */
    public static boolean boot(final String resources) {
        if (!isStarted()) {
            try {
                LOG.info("Booting jboss embedded: " + resources);
                Bootstrap.getInstance().bootstrap(resources);
                return true;
            } catch (final DeploymentException e) {
                throw new JBossEmbeddedException(e);
            }
        } else {
            LOG.warn("JBoss embedded already started...");
            return false;
        }
    }

    /**
     * When the server is not running this only logs a warning, so a repeated shutdown call does
     * not throw from here.
     */
    public static void shutdown() {
        if (isStarted()) {
            LOG.info("JBoss embedded shutting down...");
            Bootstrap.getInstance().shutdown();
        } else {
            LOG.warn("JBoss embedded is not started...");
        }
    }

    public static void deploy(final File file) {
        try {
            // Converts the file to a URL and takes the URL path, including the temp-copy step.
            deploy(file.toURL());
        } catch (final MalformedURLException e) {
            throw new JBossEmbeddedException(e);
        }
    }

    /**
     * The URL may be replaced by a temp-file copy before deploying; see copyToTempDir.
     */
    public static void deploy(URL url) {
        // When the server is not started, the call returns without deploying and without any
        // error.
        if (isStarted()) {
            try {
                // Reassigns the parameter so Bootstrap receives the temp copy's URL for matching
                // names, or the original URL otherwise.
                url = copyToTempDir(url);

                Bootstrap.getInstance().deploy(url);
            } catch (final DeploymentException e) {
                throw new JBossEmbeddedException(e);
            }
        }
    }

    /**
     * Virtual files skip copyToTempDir and are deployed as given.
     */
    public static void deploy(final VirtualFile file) {
        if (isStarted()) {
            try {
                Bootstrap.getInstance().deploy(file);
            } catch (final DeploymentException e) {
                throw new JBossEmbeddedException(e);
            }
        }
    }

    public static void undeploy(final VirtualFile file) {
        if (isStarted()) {
            try {
                Bootstrap.getInstance().undeploy(file);
            } catch (final DeploymentException e) {
                throw new JBossEmbeddedException(e);
            }
        }
    }

    /**
     * Copies ".rar" and "-jboss.xml" resources into the temp directory
     * (renaming "-jboss.xml" to "-service.xml") and returns the copy's URL.
     */
    private static URL copyToTempDir(URL url) {
        // Only names ending in ".rar" or "-jboss.xml" are copied; a null URL, as from a missing
        // classpath resource, and any other URL are returned unchanged.
        if (url != null && (url.toString().endsWith(".rar") || url.toString().endsWith("-jboss.xml"))) {
            OutputStream out = null;
            InputStream in = null;

            try {
                final String tempDir = System.getProperty("java.io.tmpdir");

                if (tempDir == null) {
                    throw new JBossEmbeddedException("java.io.tmpdir is null...");
                }

                String name = url.toString();

                // Keeps the text after the last '/', then renames the suffix; for example
                // "file:/cfg/app-jboss.xml" becomes "app-service.xml" under java.io.tmpdir.
                name = name.substring(name.lastIndexOf('/') + 1);
                name = name.replace("-jboss.xml", "-service.xml");

                // A file of the same name already in the temp directory is overwritten by the
                // FileOutputStream.
                final File temp = new File(tempDir + "/" + name);

                in = url.openStream();
                out = new FileOutputStream(temp);
                // 512 KiB copy buffer.
                final byte[] buffer = new byte[512 * 1024];
                int read = 0;

                // read returns -1 at end of stream, which ends the loop; a zero-length read writes
                // nothing and loops again.
                do {
                    read = in.read(buffer);

                    if (read > 0) {
                        out.write(buffer, 0, read);
                    }
                } while (read >= 0);

                final URL tempUrl = temp.toURL();
                LOG.warn("copyToTempDir: '" + url + "' to '" + tempUrl + "'");
                return tempUrl;
            } catch (final FileNotFoundException e) {
                throw new JBossEmbeddedException(e);
            } catch (final MalformedURLException e) {
                throw new JBossEmbeddedException(e);
            } catch (final IOException e) {
                throw new JBossEmbeddedException(e);
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output close; close errors are only logged.
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                        LOG.warn("Error closing", e);
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (final IOException e) {
                        LOG.warn("Error closing", e);
                    }
                }
            }
        }
        return url;
    }

    public static void deployFromClasspath(final String name) {
        if (isStarted()) {
            try {
                // A relative name resolves in this class's package and a leading '/' from the
                // classpath root; getResource returns null when nothing is found, and that null is
                // passed on to Bootstrap.deploy.
                URL url = JBossEmbedded.class.getResource(name);
                url = copyToTempDir(url);
                Bootstrap.getInstance().deploy(url);
            } catch (final DeploymentException e) {
                throw new JBossEmbeddedException(e);
            }
        }
    }

    public static void deployFromClasspath(final Class<?> clazz, final String name) {
        if (isStarted()) {
            try {
                // Resolved against the given class, so a relative name is looked up in that
                // class's package.
                URL url = clazz.getResource(name);
                url = copyToTempDir(url);
                Bootstrap.getInstance().deploy(url);
            } catch (final DeploymentException e) {
                throw new JBossEmbeddedException(e);
            }
        }
    }

    /**
     * Loads the class with Class.forName and delegates; an unknown class name becomes
     * JBossEmbeddedException.
     */
    public static void deployFromClasspath(final String className, final String name) {
        try {
            deployFromClasspath(Class.forName(className), name);
        } catch (final ClassNotFoundException e) {
            throw new JBossEmbeddedException(e);
        }
    }

    /**
     * Undeploy applies the same copyToTempDir rewrite so the URL matches the temp copy used at
     * deploy time; the file is copied again.
     */
    public static void undeployFromClasspath(final String name) {
        if (isStarted()) {
            try {
                URL url = JBossEmbedded.class.getResource(name);
                url = copyToTempDir(url);
                Bootstrap.getInstance().undeploy(url);
            } catch (final DeploymentException e) {
                throw new JBossEmbeddedException(e);
            }
        }
    }

    /**
     * Like undeployFromClasspath(String) but resolves the name against the given class; the
     * resource is copied again as at deploy time.
     */
    public static void undeployFromClasspath(final Class<?> clazz, final String name) {
        if (isStarted()) {
            try {
                URL url = clazz.getResource(name);
                url = copyToTempDir(url);
                Bootstrap.getInstance().undeploy(url);
            } catch (final DeploymentException e) {
                throw new JBossEmbeddedException(e);
            }
        }
    }
}
