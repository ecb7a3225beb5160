/*
 * Ties the embedded JBoss server's lifetime to the web application's lifetime. On startup it
 * installs the JBoss URL stream handler factory and boots the server. When boot() returns true, it
 * deploys a fixed series of classpath descriptors and archives, then an EAR built around one EJB
 * class. On shutdown it stops the server if it is running. Startup fails with
 * JBossEmbeddedException when the server is not started by the end of initialization.
 */
package br.com.privenex.jbossemb.servlet;

import br.com.privenex.jbossemb.JBossEmbedded;
import br.com.privenex.jbossemb.JBossEmbeddedException;
import br.com.privenex.jbossemb.ear.EARWrapper;

import java.net.URL;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.jboss.net.protocol.URLStreamHandlerFactory;

public class JBossEmbeddedServletContextListener implements
		ServletContextListener {

	public void contextDestroyed(ServletContextEvent evt) {
		// Guarding with isStarted() skips shutdown when boot failed or never ran.
		if (JBossEmbedded.isStarted())
			JBossEmbedded.shutdown();
	}

	public void contextInitialized(ServletContextEvent evt) {
		// URL.setURLStreamHandlerFactory may be called only once per JVM; a second call throws an
		// Error, which means the factory is already set when the web app starts again.
		try {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory());
		} catch (Error e) {
		}
		// The deployments run only when boot() returns true; in either case the isStarted() check
		// below still decides whether startup fails.
		if (JBossEmbedded.boot()) {
			JBossEmbedded.deployFromClasspath("aspect-deployer-beans.xml");
			JBossEmbedded.deployFromClasspath("ejb3-deployers-beans.xml");
			JBossEmbedded.deployFromClasspath("jca-deployers-beans.xml");
			JBossEmbedded
					.deployFromClasspath("ejb3-interceptors-aop.xml");
			JBossEmbedded.deployFromClasspath("jboss-local-jdbc.rar");
			JBossEmbedded.deployFromClasspath("jboss-xa-jdbc.rar");
			JBossEmbedded.deployFromClasspath("hsqldb-ds.xml");
			JBossEmbedded.deployFromClasspath("jms-ra.rar");
			JBossEmbedded.deployFromClasspath("remoting-service.xml");

			try {
				EARWrapper earWrapper = new EARWrapper("jbossemb.ear");
				// Loading the bean by name turns a missing class into ClassNotFoundException,
				// which is rethrown unchecked so that web app startup fails.
				Class<?> ejb = Class.forName("com.privenex.poc.jbossemb.ejb.CustomerServiceBean");
				earWrapper.addEjbJar(ejb, "jbossemb-test-ejb.jar");
				earWrapper.deploy();
			} catch (ClassNotFoundException e) {
				throw new JBossEmbeddedException(e);
			}
		}
		// This check also runs when boot() returned false, so a server that is not running always
		// aborts initialization.
		if (!JBossEmbedded.isStarted()) {
			throw new JBossEmbeddedException("Server is not active...");
		}
		System.out.println("jboss startedddddddddddd");
	}
}
