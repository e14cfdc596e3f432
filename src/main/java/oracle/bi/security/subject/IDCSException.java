/*
 * Checked BI security exception carrying a message ID and optionally a cause, both passed
 * unchanged to BISecurityException.
 */
package oracle.bi.security.subject;

import oracle.bi.security.BISecurityException;

/**
 * IDCS specific exception.
 *
 */
public class IDCSException extends BISecurityException {
  private static final long serialVersionUID = 9026609578832534269L;

  public IDCSException(String messageID) {
    super(messageID);
  }

  public IDCSException(String messageID, Throwable throwable) {
    super(messageID, throwable);
  }  
}
