/*
 * Each call creates a new service implementation bound to the given security context; nothing is
 * cached or shared between calls.
 */
package oracle.bi.security.auth;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.model.BISecurityContext;

public class AuthNandAuthZServiceFactory {

	public AuthNandAuthZService getAuthNandAuthZService(BISecurityContext securityContext) throws BISecurityException {

		return new AuthNandAuthZServiceImpl(securityContext);
	}
}
