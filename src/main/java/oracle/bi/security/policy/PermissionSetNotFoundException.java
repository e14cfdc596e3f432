package oracle.bi.security.policy;

/**
 * {@link BIPolicyStoreException} wrapping a more specific exception if the
 * permission set could not be found.
 * 
 *
 */
public class PermissionSetNotFoundException extends BIPolicyStoreException{
    /**
     * Subclass of BIPolicyStoreException, so callers can catch a missing permission set on its own
     * or together with all store errors.
     */
    public PermissionSetNotFoundException(String messageId){
        super(messageId);
    }

    public PermissionSetNotFoundException(String messageId, String... args){
        super(messageId, args);
    }

    public PermissionSetNotFoundException(String messageId, Throwable cause){
        super(messageId, cause);
    }

    public PermissionSetNotFoundException(String messageId, Throwable cause, String... args){
        super(messageId, cause, args);
    }

    /**
     * Keeps the parent's prefix.
     */
    @Override
    protected String getMessagePrefix() {
        return "BIPolicyStore";
    }
}
