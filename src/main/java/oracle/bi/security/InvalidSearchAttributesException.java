/*
 * Signals invalid search attributes. It keeps the base prefix and resource bundle, and the three
 * shorter constructors fill in a null cause or null arguments before calling the full one.
 */
package oracle.bi.security;

/**
 * Invalid search attributes exception.
 * 
 */
public class InvalidSearchAttributesException extends BISecurityException {

	public InvalidSearchAttributesException(String messageID) {
		// With a null argument array, format returns the bundle text without applying
		// MessageFormat.
		this(messageID, (Throwable) null, (String[]) null);
	}

	public InvalidSearchAttributesException(String messageID, Throwable cause) {
		this(messageID, cause, (String[]) null);
	}

	public InvalidSearchAttributesException(String messageID, String... args) {
		this(messageID, null, args);
	}

	public InvalidSearchAttributesException(String messageID, Throwable cause, String... args) {
		super(messageID, cause, args);
	}
}
