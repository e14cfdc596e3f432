package oracle.bi.security.centaurus;

/**
 * Exception class which is thrown whenever an attempt to access 
 * a security-protected resource in Centaurus services
 * fails.
 * This usually means that either the session was not
 * authenticated or the user has insufficient
 * permissions to invoke an operation.
 */
public final class UnauthorisedAccessException extends CentaurusException
{

	/**
	 * Thrown when a user does not have the permissions to do or access something.
	 * @param loggingMessageID the ID of the log message
	 */
	UnauthorisedAccessException(String loggingMessageID)
	{
		// This constructor is package-private, so only this package can throw the form without
		// message parameters.
		super(loggingMessageID);
	}

   /**
    * Thrown when a user does not have the permissions to do or access something.
    * @param loggingMessageID the ID of the log message
    * @param loggingMessageParams optional list of parameters corresponding to the message format
    */
   public UnauthorisedAccessException(String loggingMessageID, String ... loggingMessageParams)
   {
      // The parameters fill the placeholders of the message format named by loggingMessageID.
      super(loggingMessageID, loggingMessageParams);
   }
}
