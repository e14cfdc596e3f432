package oracle.bi.security.context;

import oracle.bi.security.BISecurityException;

/**
 * Exception raised when the service instance key is invalid.<br>
 * This is used in SecurityContextFactory.
 */
public class InvalidServiceInstanceKeyException extends BISecurityException {

    private static final long serialVersionUID = 1L;

    /**
     * Takes a message ID with optional message arguments, or, in the constructor below, a message
     * ID with the underlying cause.
     */
    public InvalidServiceInstanceKeyException(String messageID, String ...args) {
        super(messageID, args);
    } // constructor

    public InvalidServiceInstanceKeyException(String messageID, Throwable cause) {
        super(messageID, cause);
    } // constructor
} // class InvalidServiceInstanceKeyException
