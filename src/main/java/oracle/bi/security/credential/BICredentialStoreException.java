/*
 * Passes a message ID, an optional cause and optional string arguments straight to
 * BISecurityException, so credential store code can report its failures by message ID.
 */
package oracle.bi.security.credential;

import oracle.bi.security.BISecurityException;

/**
 * An exception class for reporting problems with BI credential stores.
 *
 */

public class BICredentialStoreException extends BISecurityException
{
	public BICredentialStoreException(String messageID)
	{
		super(messageID);
	}

	public BICredentialStoreException(String messageID, String... args)
	{
		super(messageID,args);
	}

	public BICredentialStoreException(String messageID, Throwable cause)
	{
		super(messageID,cause);
	}

	public BICredentialStoreException(String messageID, Throwable cause, String... args)
	{
		super(messageID,cause,args);
	}
}
