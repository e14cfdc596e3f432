/*
 * Exception for invalid JSON in the security model. Each constructor passes a message ID, and
 * optionally a cause and message arguments, straight to BISecurityException.
 */
package oracle.bi.security.model.json;

import oracle.bi.security.BISecurityException;

public class InvalidJSONException extends BISecurityException {
	
	private static final long serialVersionUID = 1L;

	public InvalidJSONException(String messageID) {
		super(messageID);
	}
	
	public InvalidJSONException(String messageID, String... args) {
		super(messageID, args);
	}
	
	public InvalidJSONException(String messageID, Throwable cause) {
		super(messageID, cause);
	}
	
	public InvalidJSONException(String messageID, Throwable cause, String... args) {
		super(messageID, cause, args);
	}

}
