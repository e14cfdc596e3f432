package oracle.bi.security.system;

import oracle.bi.security.BISecurityException;

class SystemUserException extends BISecurityException
{
  /**
   * SystemUserException This constructor instantiates a new exception object with the specified message id
   * and no replaceable token values.
   *
   * @param messageID - java.lang.String
   * @see oracle.bi.security.BISecurityException#BISecurityException(String)
   */
  public SystemUserException( String messageID)
  {
    super( messageID);
  }

  /**
   * SystemUserException This constructor initializes a new SystemUserException object with the specified message id and set of replaceable token
   * values.
   *
   * @param messageID -
   *                java.lang.String
   * @param replaceableTokens -
   *                java.lang.String[]
   * @see oracle.bi.security.BISecurityException#BISecurityException(String, String[])
   */
  public SystemUserException( String messageID, String... replaceableTokens)
  {
    super( messageID, replaceableTokens);
  }

  /**
   * SystemUserException This constructor initializes a new SystemUserException object from a previous exception that was raised in the
   * context where the SystemUserException was thrown
   *
   * @param messageID -
   *                java.lang.String
   * @param cause -
   *                java.lang.Throwable
   * @see oracle.bi.security.BISecurityException#BISecurityException(String, Throwable)
   */
  public SystemUserException( String messageID, Throwable cause)
  {
    super( messageID, cause);
  }

  /**
   * SystemUserException This constructor initializes a new SystemUserException object from a previous exception that was raised in the
   * context where the SystemUserException was thrown
   *
   * @param messageID -
   *                java.lang.String
   * @param cause -
   *                java.lang.Throwable
   * @param replaceableTokens -
   *                java.lang.String[]
   * @see oracle.bi.security.BISecurityException#BISecurityException(String, java.lang.Throwable, String[])
   */
  public SystemUserException( String messageID, Throwable cause, String... replaceableTokens)
  {
    super( messageID, cause, replaceableTokens);
  }
}
