/*
 * Carries a message ID with an optional cause and optional message arguments, passing each
 * unchanged to BISecurityException; its constructors are package-private, so only this package
 * creates it.
 */
package oracle.bi.security.filter;

import oracle.bi.security.BISecurityException;

class BISecurityFilterException extends BISecurityException {
  
  private static final long serialVersionUID = 1L;

  BISecurityFilterException(String messageID) {
    super(messageID);
  }
  BISecurityFilterException(String messageID, String... args) {
    super(messageID, args);
  }
  BISecurityFilterException(String messageID, Throwable cause) {
    super(messageID, cause);
  }
  BISecurityFilterException(String messageID, Throwable cause, String... args) {
    super(messageID, cause, args);
  }
}
