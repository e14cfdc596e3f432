/*
 * Signals authentication validation failures by passing a log message ID, and optionally a cause
 * with message arguments, straight to BISecurityException.
 */
package oracle.bi.security.idcs;

import oracle.bi.security.BISecurityException;

public final class AuthenticationValidationException extends BISecurityException {

  private static final long serialVersionUID = 1L;

  public AuthenticationValidationException(String logMessageID) {
    super(logMessageID);
  }

  public AuthenticationValidationException(String logMessageID, Exception ex, String... args) {
    super(logMessageID, ex, args);
  }
}
