/*
 * Session-token failure carrying a message ID and cause; the protected constructor limits creation
 * to this package and subclasses.
 */
package oracle.bi.security.login;

import oracle.bi.security.BISecurityException;

public class SessionTokenException extends BISecurityException
{
  private static final long serialVersionUID = 600021194574737886L;

  protected SessionTokenException(String messageID, Throwable cause)
  {
    super(messageID, cause);
  }
}
