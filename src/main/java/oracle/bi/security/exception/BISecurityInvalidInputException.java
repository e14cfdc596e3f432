package oracle.bi.security.exception;

import oracle.bi.security.BISecurityException;

/**
 * An exception that indicates the input values are invalid.
 *
 */
public class BISecurityInvalidInputException extends BISecurityException
{
	private static final long serialVersionUID = 1L;

	public BISecurityInvalidInputException(String messageID)
	{
		super(messageID);
	}

	public BISecurityInvalidInputException(String messageID, String... args)
	{
		// Passes a null cause so the varargs reach the superclass (ID, cause, args) constructor.
		super(messageID,null, args);
	}
}
