/*
 * Signals token conversion failures; each constructor passes a plain message, or a log message ID
 * with its arguments and an optional cause, straight to BISecurityException.
 */
package oracle.bi.security.token;

import oracle.bi.security.BISecurityException;

public final class TokenConverterException extends BISecurityException 
{
  public TokenConverterException(String msg)
  {
    super(msg);
  }
  
  public TokenConverterException(String logMessageID, String ... args)
  {
    super(logMessageID, args);
  }
  
  public TokenConverterException(String logMessageID, Throwable t, String ... args)
  {
    super(logMessageID, t, args);
  }
}
