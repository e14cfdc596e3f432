/*
 * Checked security exception for token request failures; each constructor passes its message ID,
 * optional cause and optional string arguments unchanged to the matching BISecurityException
 * constructor.
 */
package oracle.bi.security.authtoken;

import oracle.bi.security.BISecurityException;

public class BIAuthTokenServiceException extends BISecurityException
{

  private static final long serialVersionUID = 9026609578832534268L;

  public BIAuthTokenServiceException(String messageID)
  {
    super(messageID);
  }
  
  public BIAuthTokenServiceException(String messageID, String ... args)
  {
    super(messageID, args);
  }

  public BIAuthTokenServiceException(String messageID, Throwable cause)
  {
    super(messageID, cause);
  }

  public BIAuthTokenServiceException(String messageID, Throwable cause, String... args)
  {
    super(messageID, cause, args);
  }

}
