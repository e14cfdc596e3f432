/*
 * An exception for the LCM security service. Each constructor passes its arguments unchanged to
 * BISecurityException, which looks up and formats the message, so only the prefix shown by
 * getMessage differs.
 */
package oracle.bi.security;

/**
 *  BISecurityServiceLCM exception. 
 */
public class BISecurityServiceLCMException extends BISecurityException
{
	private static final long serialVersionUID = 1L;

	public BISecurityServiceLCMException(String messageID)
	{
		super(messageID);
	}

	public BISecurityServiceLCMException(String messageID, String ...args)
	{
		super(messageID, args);
	}

	public BISecurityServiceLCMException(String messageID, Throwable cause)
	{
		super(messageID, cause);
	}

	public BISecurityServiceLCMException(String messageID, Throwable cause, String ...args)
	{
		super(messageID, cause, args);
	}

	/**
	 * Get the message prefix. 
	 * @return The message prefix "BISecurityServiceLCM".
	 */
	@Override
	protected String getMessagePrefix() { 
		// Replaces the default prefix, so getMessage gives text shaped like
		// "[BISecurityServiceLCM] [class::method] [id] text".
		return "BISecurityServiceLCM";
	}
}
