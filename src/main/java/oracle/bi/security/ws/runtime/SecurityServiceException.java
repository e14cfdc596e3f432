package oracle.bi.security.ws.runtime;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.resource.SecurityLogMessageBundle;

/**
 * A security service specific exception providing messages from the shared bundle {@link SecurityLogMessageBundle}.
 *
 */
public class SecurityServiceException extends BISecurityException
{

  // --------------------------------------------------------------------------------------------------------------------------------------------
  // Public Constructors
  // --------------------------------------------------------------------------------------------------------------------------------------------

  /******************************************************************
   * Constructs an object with the given <i>messageID</i> which identifies an appropriate message within the security logging bundle.
   *
   * @param messageID   Identifies a message in the log bundle.
   */
  public SecurityServiceException(String messageID)
  {
     // With a single argument, overload resolution picks this constructor over the varargs one.
     super(messageID);
  }

  /******************************************************************
   * Constructs an object with the given <i>messageID</i> which identifies an appropriate message within the security logging bundle and associated arguments.
   *
   * @param messageID   Identifies a message in the log bundle.
   * @param args        Arguments that correspond to parameters within the message.
   */
  public SecurityServiceException(String messageID, String... args)
  {
     // Chosen when at least one String argument follows the message ID. The arguments fill the
     // message parameters in order.
     super(messageID, args);
  }

  /******************************************************************
   * Constructs an object with the given <i>messageID</i> which identifies an appropriate message within the security logging bundle and associated <i>cause</i>.
   *
   * @param messageID   Identifies a message in the log bundle.
   * @param cause       The underlying cause of this exception.
   */
  public SecurityServiceException(String messageID, Throwable cause)
  {
     // A Throwable second argument selects this constructor, not the varargs one.
     super(messageID, cause);
  }

  /******************************************************************
   * Constructs an object with the given <i>messageID</i> which identifies an appropriate message within the security logging bundle and associated <i>cause</i> and arguments.
   *
   * @param messageID   Identifies a message in the log bundle.
   * @param cause       The underlying cause of this exception.
   * @param args        Arguments that correspond to parameters within the message.
   */
  public SecurityServiceException(String messageID, Throwable cause, String... args)
  {
     // Cause first, then message arguments.
     super(messageID, cause, args);
  }

  // --------------------------------------------------------------------------------------------------------------------------------------------
  // Protected Methods
  // --------------------------------------------------------------------------------------------------------------------------------------------

  /******************************************************************
   * Get the message string prefix that is identified with this exception.
   *
   * @return         The message string prefix that is identified with this exception.
   */
  @Override
  protected String getMessagePrefix()
  {
     // Prefix identifying messages raised by this service.
     return "SecurityService";
  }

  /******************************************************************
   * Get the fully qualified class name of the resource bundle as a string.
   *
   * @return       The fully qualified class name as a string.
   */
  @Override
  protected String getResourceBundleClassName()
  {
     // Tells BISecurityException to resolve message IDs in SecurityLogMessageBundle, the bundle
     // shared with the service's log messages.
     return SecurityLogMessageBundle.class.getName();
  }


}
