package oracle.bi.security.policy;

/**
 * 
 * Thrown when a Policy Store operation fails because the requested role
 * cannot be found.
 * <p>
 *
 */
public class RoleNotFoundException extends BIPolicyStoreException {
  /**
   * Subclass of BIPolicyStoreException, so catch blocks for the base type also receive a missing
   * role.
   */
  public RoleNotFoundException(String messageId) {
      super(messageId);
  }

  public RoleNotFoundException(String messageId, String... args) {
      super(messageId, args);
  }

  public RoleNotFoundException(String messageId, Throwable cause){
      super(messageId, cause);
  }

  public RoleNotFoundException(String messageId, Throwable cause, String... args ){
      super(messageId, cause, args);
  }

  @Override
  protected String getMessagePrefix() {
      return "BIPolicyStore";
  }
}
