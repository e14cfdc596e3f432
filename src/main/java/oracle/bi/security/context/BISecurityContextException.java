/*
 * Signals failures in the routing table providers, carrying a message ID with an optional cause
 * and message arguments, all handed to BISecurityException. It overrides the prefix and resource
 * bundle class name hooks with "BISecurityContext" and the SecurityLogMessageBundle class.
 */
package oracle.bi.security.context;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.resource.SecurityLogMessageBundle;

public class BISecurityContextException extends BISecurityException {

	public BISecurityContextException(String messageID) {
		super(messageID);
	}
	
	public BISecurityContextException(String messageID, String... args) {
		super(messageID, args);
	}

	public BISecurityContextException(String messageID, Throwable cause) {
		super(messageID, cause);
	}

	public BISecurityContextException(String messageID, Throwable cause, String... args) {
		super(messageID, cause, args);
	}
	
	@Override
	protected String getMessagePrefix()  
	{  
	    return "BISecurityContext";  
	}  
	
	@Override
	protected String getResourceBundleClassName()  
	{  
		return SecurityLogMessageBundle.class.getName();  
	}  
}
