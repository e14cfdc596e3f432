package oracle.bi.security.credential;

/**
 * This class is the exception that should be thrown when a wrapped password object that has already been cleared is requested again.
 *
 */

public class PasswordAlreadyClearedException extends BICredentialStoreException
{
	public PasswordAlreadyClearedException()
	{
		// The message ID is fixed and no args are taken, so every instance reports the same
		// message.
		super("OBI-SEC-01503");
	}
}
