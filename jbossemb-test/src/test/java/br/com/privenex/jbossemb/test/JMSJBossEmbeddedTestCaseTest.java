/*
 * Sends one plain and one transacted object message to queue/DLQ through the inherited sendMessage
 * helpers, then reads both back with a separate consumer. Receipt order is not checked because the
 * payloads are gathered in a set. A receive that times out after 5 seconds adds nothing, so a lost
 * message shows up as a mismatch between the sets.
 */
package br.com.privenex.jbossemb.test;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;

import org.junit.Test;

public class JMSJBossEmbeddedTestCaseTest extends JMSJBossEmbeddedTestCase {

	@Test
	public void sendsPlainAndTransactedMessages() throws Exception {
		sendMessage("ConnectionFactory", "queue/DLQ", "plain");
		sendMessage("ConnectionFactory", "queue/DLQ", "transacted", true, Session.SESSION_TRANSACTED);
		sleep(100);
		Connection conn = ((ConnectionFactory) lookup("ConnectionFactory")).createConnection();
		try {
			// A JMS connection delivers nothing to consumers until it is started, so without this
			// each receive would only time out.
			conn.start();
			Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer((Queue) lookup("queue/DLQ"));
			Set<Object> received = new HashSet<Object>();
			for (int i = 0; i < 2; i++) {
				ObjectMessage message = (ObjectMessage) consumer.receive(5000);
				if (message != null) {
					received.add(message.getObject());
				}
			}
			assertEquals(new HashSet<Object>(Arrays.asList("plain", "transacted")), received);
		} finally {
			conn.close();
		}
	}
}
