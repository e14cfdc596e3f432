package oracle.bi.security.filter;

import oracle.bi.security.BISecurityException;

/**
 * This exception is thrown when it has been established by analysis of the HttpServletRequest that the client is not authenticated.
 *
 */

final class AuthenticationValidationException extends BISecurityException {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructors are package-private, so only classes in this filter package can raise it.
	 */
	AuthenticationValidationException(String logMessageID) {
		super(logMessageID);
	}

	/**
	 * The cause and args are passed unchanged to BISecurityException.
	 */
	AuthenticationValidationException(String logMessageID, Exception ex, String... args) {
		super(logMessageID, ex, args);
	}
}
