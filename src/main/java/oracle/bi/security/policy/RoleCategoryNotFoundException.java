package oracle.bi.security.policy;

/**
 * 
 * Thrown when a Policy Store operation fails because the requested Role category
 * cannot be found.
 * <p>
 *
 */
public class RoleCategoryNotFoundException extends BIPolicyStoreException {
  /**
   * Subclass of BIPolicyStoreException, so catch blocks for the base type also receive a missing
   * role category.
   */
  public RoleCategoryNotFoundException(String messageId) {
    super(messageId);
  }

  public RoleCategoryNotFoundException(String messageId, String... args) {
    super(messageId, args); 
  }

  public RoleCategoryNotFoundException(String messageId, Throwable cause){
    super(messageId, cause);
  }

  public RoleCategoryNotFoundException(String messageId, Throwable cause, String... args ){
    super(messageId, cause, args);
  }

  @Override
  protected String getMessagePrefix() {
    return "BIPolicyStore";
  }
}
