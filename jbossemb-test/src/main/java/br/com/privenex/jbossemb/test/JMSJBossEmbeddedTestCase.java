package br.com.privenex.jbossemb.test;

import br.com.privenex.jbossemb.JBossEmbedded;
import br.com.privenex.jbossemb.JBossEmbeddedException;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This testcase will deploy the JMS infrastructure: message and
 * persistence services, destinations, connection factories and remoting.
 */
public abstract class JMSJBossEmbeddedTestCase extends JBossEmbeddedTestCase {
	
	private static final Log LOG = LogFactory.getLog(JMSJBossEmbeddedTestCase.class);

	@Override
	protected void afterJBossBoot() {
		super.afterJBossBoot();
		// Runs only on the boot that starts the server, after the base deployments.
		bootJMS();
	}
	
	protected void bootJMS() {
		// jms-ra.rar is also deployed by the base boot sequence, so it is deployed twice here.
		JBossEmbedded.deployFromClasspath("jms-ra.rar");
		JBossEmbedded.deployFromClasspath("jms-remoting-service.xml");
		// Order matters here: the persistence service and messaging service come before the
		// destinations and connection factories that use them.
		JBossEmbedded.deployFromClasspath("hsqldb-persistence-service.xml");
		JBossEmbedded.deployFromClasspath("messaging-service.xml");
		JBossEmbedded.deployFromClasspath("jms-ds.xml");
		JBossEmbedded.deployFromClasspath("destinations-service.xml");
		JBossEmbedded.deployFromClasspath("connection-factories-service.xml");
	}
	
	/**
	 * Sends a JMS message
	 * 
	 * @param connectionFactoryName JNDI connection factory name
	 * @param queueName JNDI queue name
	 * @param msg message to be sent
	 */
	protected void sendMessage(String connectionFactoryName, String queueName, Serializable msg) {
		sendMessage(connectionFactoryName, queueName, msg, false, Session.AUTO_ACKNOWLEDGE);
	}
	
	/**
	 * Sends a JMS message
	 * 
	 * @param connectionFactoryName JNDI connection factory name
	 * @param queueName JNDI queue name
	 * @param msg message to be sent
	 * @param transacted whether this is a JMS transacted message or not
	 * @param sessionType session type (e.g. {@link Session#AUTO_ACKNOWLEDGE}) 
	 */
	protected void sendMessage(String connectionFactoryName, String queueName, Serializable msg,
			boolean transacted, int sessionType) {
		// Kept null until created so the finally block closes only what was opened.
		Connection conn = null;
		Session session = null;
		MessageProducer producer = null;
		try {
			InitialContext ctx = new InitialContext();
			ConnectionFactory connectionFactory = (ConnectionFactory) ctx.lookup(connectionFactoryName);
			Queue queue = (Queue) ctx.lookup(queueName);
			conn = connectionFactory.createConnection();
			session = conn.createSession(transacted, sessionType);
			producer = session.createProducer(queue);
			ObjectMessage message = session.createObjectMessage(msg);
			producer.send(message);
			if (transacted) {
				session.commit();
			}
		} catch (JMSException e) {
			throw new JBossEmbeddedException(e);
		} catch (NamingException e) {
			throw new JBossEmbeddedException(e);
		} finally {
			// Closed in reverse order of creation; each close logs its own failure so the rest
			// still run.
			close(producer);
			close(session);
			close(conn);
		}
	}

	private void close(final MessageProducer producer) {
		if (producer != null) {
			try {
				producer.close();
			} catch (JMSException e) {
				// Failures on close are logged and swallowed so they do not hide an exception from
				// the send.
				LOG.error("Error closing...", e);
			}
		}
	}

	private void close(final Session session) {
		if (session != null) {
			try {
				session.close();
			} catch (JMSException e) {
				LOG.error("Error closing...", e);
			}
		}
	}

	private void close(final Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (JMSException e) {
				LOG.error("Error closing...", e);
			}
		}
	}

	/**
	 * Convenience method to sleep
	 * 
	 * @param millis sleep the given number of milliseconds
	 */
	protected void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt is rethrown unchecked; the thread's interrupt flag is not restored.
			throw new JBossEmbeddedException(e);
		}
	}

}
