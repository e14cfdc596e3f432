package oracle.bi.security.policy;

/**
 * 
 * Thrown when a Policy Store operation fails because the requested role member
 * cannot be found.
 * <p>
 *
 */
public class RoleMemberNotFoundException extends BIPolicyStoreException {

    /**
     * The single argument is passed as the message argument, not as the id; this constructor
     * always uses OBI-SEC-00046.
     */
    public RoleMemberNotFoundException(String messageId) {
        this("OBI-SEC-00046", messageId);
    }

    public RoleMemberNotFoundException(String messageId, String... args) {
        super(messageId, args);
    }

    public RoleMemberNotFoundException(String messageId, Throwable cause){
        super(messageId, cause);
    }

    public RoleMemberNotFoundException(String messageId, Throwable cause,
            String... args ){
        super(messageId, cause, args);
    }

    @Override
    protected String getMessagePrefix() {
        return "BIPolicyStore";
    }

}
