package oracle.bi.security.subject;

import oracle.bi.security.BISecurityException;

/**
 * Exception to be thrown from SubjectEnhancer when there are any exceptions while enhancing the Subject.
 *
 */
public final class BISubjectEnhancerException extends BISecurityException {

  private static final long serialVersionUID = 1L;

  public BISubjectEnhancerException(String messageID ) {
    super(messageID);
  }
  
  /**
   * Extra message arguments are handed to BISecurityException together with the message ID.
   */
  public BISubjectEnhancerException(String messageID, String... args) {
    super(messageID, args);
  }
  
  public BISubjectEnhancerException(String messageID, Throwable cause) {
    super(messageID, cause);
  }
  
  /**
   * Keeps both the underlying cause and the message arguments.
   */
  public BISubjectEnhancerException(String messageID, Throwable cause, String... args) {
    super(messageID, cause, args);
  }
}
