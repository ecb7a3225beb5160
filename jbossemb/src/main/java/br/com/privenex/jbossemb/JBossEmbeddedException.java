/*
 * Unchecked wrapper this package throws for boot, deploy, lookup and temp-copy failures, holding
 * either a cause or a message.
 */
package br.com.privenex.jbossemb;

public class JBossEmbeddedException extends RuntimeException {

    private static final long serialVersionUID = 5345979214631179650L;

    public JBossEmbeddedException(final Throwable e) {
        super(e);
    }

    public JBossEmbeddedException(final String message) {
        super(message);
    }
}
