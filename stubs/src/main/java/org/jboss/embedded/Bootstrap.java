/*
 * STAND-IN for JBoss Embedded's org.jboss.embedded.Bootstrap, an application server that no
 * registry serves. It is not JBoss: no EJB container, no microcontainer, no class loading. It keeps
 * the deployments it is handed and, for the JNDI names that the project's jobs look up, hands the
 * work to served packages: Jetty's naming, Geronimo's transaction manager, a commons-dbcp pool for
 * each data source of a "-ds.xml", and an in-VM ActiveMQ broker for the connection factories and
 * queues of a "-service.xml".
 */
package org.jboss.embedded;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.geronimo.transaction.manager.GeronimoTransactionManager;
import org.jboss.deployers.spi.DeploymentException;
import org.jboss.virtual.VirtualFile;
import org.mortbay.naming.NamingUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Bootstrap {
    private static final Log LOG = LogFactory.getLog(Bootstrap.class);

    private static final String TRANSACTION_MANAGER = "java:/TransactionManager";

    private static final Bootstrap INSTANCE = new Bootstrap();

    /** Deployments by URL or VirtualFile, oldest first, each with the JNDI names it bound. */
    private final Map<Object, List<String>> deployments = new LinkedHashMap<Object, List<String>>();

    private boolean started;

    private BrokerService broker;

    public static Bootstrap getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void bootstrap() throws DeploymentException {
        try {
            bind(TRANSACTION_MANAGER, new GeronimoTransactionManager());
        } catch (final Exception e) {
            throw new DeploymentException("Cannot start the transaction manager", e);
        }
        started = true;
    }

    public synchronized void bootstrap(final String resources) throws DeploymentException {
        // The resource path is only checked for presence on the context class loader and is then
        // ignored; JBoss Embedded's bootstrap(String) loads its bootstrap configuration from that
        // path.
        if (Thread.currentThread().getContextClassLoader().getResource(resources) == null) {
            throw new DeploymentException("Not on the class path: " + resources);
        }
        bootstrap();
    }

    public synchronized void shutdown() {
        final List<Object> keys = new ArrayList<Object>(deployments.keySet());
        for (int i = keys.size() - 1; i >= 0; i--) {
            remove(keys.get(i));
        }
        unbind(TRANSACTION_MANAGER);
        if (broker != null) {
            try {
                broker.stop();
            } catch (final Exception e) {
                LOG.warn("Error stopping the JMS broker", e);
            }
            broker = null;
        }
        started = false;
    }

    public synchronized void deploy(final URL url) throws DeploymentException {
        if (url == null) {
            throw new DeploymentException("No deployment URL");
        }
        final String name = url.toExternalForm();
        remove(name);
        final List<String> bound = new ArrayList<String>();
        InputStream in = null;
        try {
            in = url.openStream();
            if (name.endsWith("-ds.xml")) {
                bindDataSources(parse(in), bound);
            } else if (name.endsWith("-service.xml")) {
                bindMBeans(parse(in), bound);
            }
        } catch (final Exception e) {
            for (final String jndiName : bound) {
                unbind(jndiName);
            }
            throw new DeploymentException("Cannot deploy " + name, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    LOG.warn("Error closing " + name, e);
                }
            }
        }
        deployments.put(name, bound);
        LOG.info("Deployed " + name);
    }

    public synchronized void undeploy(final URL url) throws DeploymentException {
        if (url != null) {
            remove(url.toExternalForm());
        }
    }

    public synchronized void deploy(final VirtualFile file) throws DeploymentException {
        try {
            // A virtual file is only checked to exist and is then recorded with no JNDI names, so
            // nothing inside the archive is deployed, whereas JBoss Embedded deploys the archive's
            // contents through its deployers.
            if (!file.exists()) {
                throw new DeploymentException("Does not exist: " + file.getName());
            }
        } catch (final IOException e) {
            throw new DeploymentException(e);
        }
        remove(file);
        deployments.put(file, new ArrayList<String>());
        LOG.info("Deployed " + file.getName());
    }

    public synchronized void undeploy(final VirtualFile file) throws DeploymentException {
        remove(file);
    }

    private void remove(final Object key) {
        final List<String> bound = deployments.remove(key);
        if (bound != null) {
            for (final String jndiName : bound) {
                unbind(jndiName);
            }
            LOG.info("Undeployed " + (key instanceof VirtualFile ? ((VirtualFile) key).getName() : key));
        }
    }

    private static Document parse(final InputStream in) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }

    private static String text(final Element parent, final String tag) {
        final NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    /** Every "*-datasource" element with a jndi-name and a connection-url becomes a pool. */
    private void bindDataSources(final Document doc, final List<String> bound) throws NamingException {
        final NodeList all = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < all.getLength(); i++) {
            if (!(all.item(i) instanceof Element) || !((Element) all.item(i)).getTagName().endsWith("-datasource")) {
                continue;
            }
            final Element element = (Element) all.item(i);
            final String jndiName = text(element, "jndi-name");
            final String url = text(element, "connection-url");
            if (jndiName != null && url != null) {
                final BasicDataSource ds = new BasicDataSource();
                ds.setDriverClassName(text(element, "driver-class"));
                ds.setUrl(url);
                ds.setUsername(text(element, "user-name"));
                ds.setPassword(text(element, "password"));
                bind("java:/" + jndiName, ds);
                bound.add("java:/" + jndiName);
            }
        }
    }

    /**
     * An mbean with a JNDIBindings attribute is a JMS connection factory bound at each binding; one
     * whose code ends in QueueService is a queue bound at "queue/" plus the name key of its mbean
     * name.
     */
    private void bindMBeans(final Document doc, final List<String> bound) throws Exception {
        final NodeList mbeans = doc.getElementsByTagName("mbean");
        for (int i = 0; i < mbeans.getLength(); i++) {
            final Element mbean = (Element) mbeans.item(i);
            final NodeList bindings = mbean.getElementsByTagName("binding");
            if (bindings.getLength() > 0) {
                final ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(brokerUrl());
                for (int j = 0; j < bindings.getLength(); j++) {
                    String jndiName = bindings.item(j).getTextContent().trim();
                    jndiName = jndiName.startsWith("/") ? jndiName.substring(1) : jndiName;
                    bind(jndiName, factory);
                    bound.add(jndiName);
                }
            }
            if (mbean.getAttribute("code").endsWith("QueueService")) {
                final String mbeanName = mbean.getAttribute("name");
                final String queue = mbeanName.substring(mbeanName.indexOf("name=") + 5).split(",")[0];
                bind("queue/" + queue, new ActiveMQQueue(queue));
                bound.add("queue/" + queue);
            }
        }
    }

    /** Starts the in-VM, non-persistent broker on first need. */
    private String brokerUrl() throws Exception {
        if (broker == null) {
            final BrokerService service = new BrokerService();
            service.setBrokerName("jbossemb");
            service.setPersistent(false);
            service.setUseJmx(false);
            service.start();
            service.waitUntilStarted();
            broker = service;
        }
        return "vm://jbossemb?create=false";
    }

    private static void bind(final String name, final Object value) throws NamingException {
        NamingUtil.bind(new InitialContext(), name, value);
    }

    private static void unbind(final String name) {
        try {
            final Context ctx = new InitialContext();
            final Object value = ctx.lookup(name);
            ctx.unbind(name);
            if (value instanceof BasicDataSource) {
                ((BasicDataSource) value).close();
            }
        } catch (final Exception e) {
            LOG.warn("Cannot unbind " + name, e);
        }
    }
}
