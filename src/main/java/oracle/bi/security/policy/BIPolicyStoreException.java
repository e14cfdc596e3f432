/*
 * Exception for policy store failures. Each constructor forwards a message ID, and optionally a
 * cause and message arguments, to BISecurityException.
 */
package oracle.bi.security.policy;

import oracle.bi.security.BISecurityException;

public class BIPolicyStoreException extends BISecurityException {

    private static final long serialVersionUID = 9026609578832534268L;

    public BIPolicyStoreException(String messageID) {
        super(messageID);
    }

    public BIPolicyStoreException(String messageID, String... args) {
        super(messageID, args);
    }

    public BIPolicyStoreException(String messageID, Throwable cause) {
        super(messageID, cause);
    }

    public BIPolicyStoreException(String messageID, Throwable cause, String... args) {
        super(messageID, cause, args);
    }

    /**
     * Replaces the inherited message prefix with a fixed policy store prefix, the same value the
     * not-found subclasses return.
     */
    @Override
    protected String getMessagePrefix() {
        return "BIPolicyStore";
    }

}
