package oracle.bi.security.ws.runtime;

/**
 * An specific exception thrown when access to the service is unauthorised.
 *
 */
final class UnauthorisedAccessException extends SecurityServiceException
{

  // --------------------------------------------------------------------------------------------------------------------------------------------
  // Package Constructors
  // --------------------------------------------------------------------------------------------------------------------------------------------

  /******************************************************************
   * Constructs an object with the given <i>messageID</i> which identifies an appropriate message within the security logging bundle.
   *
   * @param logMessageID Identifies a message in the security log message bundle.
   */
  UnauthorisedAccessException(final String logMessageID)
  {
     // Resolves to the superclass's single-String constructor.
     super(logMessageID);
  }

  /******************************************************************
   * Constructs an object with the given <i>messageID</i> which identifies an appropriate message within the security logging bundle and
   * the user name for the parameterized content.
   *
   * @param logMessageID Identifies a message in the security log message bundle.
   * @param username The user name used as the message argument.
   */
  UnauthorisedAccessException(final String logMessageID, final String username)
  {
     // Resolves to the superclass's varargs constructor, because a String second argument cannot
     // match the Throwable overload. The username becomes the only message argument.
     super(logMessageID, username);
  }

}
