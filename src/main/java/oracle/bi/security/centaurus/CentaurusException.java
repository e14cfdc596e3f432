/*
 * Centaurus-specific subtype of BISecurityException whose four constructors pass a message ID,
 * optional string arguments and an optional cause straight to the matching superclass constructor.
 */
package oracle.bi.security.centaurus;

import oracle.bi.security.BISecurityException;

public class CentaurusException
    extends BISecurityException
{
  private static final long serialVersionUID = 9026609578832534268L;

  public CentaurusException (final String messageID)
  {
    super (messageID);
  }

  public CentaurusException (String messageID, String... args)
  {
    super (messageID, args);
  }

  public CentaurusException(String messageID, Throwable cause) 
  {
    super(messageID, cause);
  }

  public CentaurusException(String messageID, Throwable cause, String ... args)
  {
    super(messageID, cause, args);
  }
}
