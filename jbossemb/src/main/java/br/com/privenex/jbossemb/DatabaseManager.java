package br.com.privenex.jbossemb;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.swing.JFrame;

import org.hsqldb.util.DatabaseManagerSwing;

/**
 * Opens HSQLDB's Swing database manager on a data source bound in JNDI; closing its window does
 * not end the JVM.
 */
public class DatabaseManager {

    /**
     * Unbound names and connection failures are both rethrown as JBossEmbeddedException.
     */
    public static void runManager(final String ds) {
        try {
            // The connection is handed to the manager and is not closed in this method.
            final Connection connection = ((DataSource) new InitialContext().lookup(ds)).getConnection();
            final DatabaseManagerSwing manager = new DatabaseManagerSwing(new JFrame("Database Manager: " + ds));
            manager.setMustExit(false);
            manager.main();
            manager.connect(connection);
            manager.start();
        } catch (final NamingException e) {
            throw new JBossEmbeddedException(e);
        } catch (final SQLException e) {
            throw new JBossEmbeddedException(e);
        }
    }
}
