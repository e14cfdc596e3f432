/*
 * Resolves a run-as user, given by name, into a BIAuthenticatedUser. The authorisation check
 * requires that the caller may impersonate that name. execute then asserts the user through the
 * local Centaurus in the requested language.
 */
package oracle.bi.security.ws.runtime;

import java.util.List;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.ws.BIAuthenticatedUser;

final class GetRunAsUserAction
	extends AbstractSecurityServiceAction<BIAuthenticatedUser>
{
	GetRunAsUserAction(String runAsUsername,
			           String language,
			           List<String> requiredProperties)
	{
		// Stored as given; the name is checked only by the impersonation check and the assertion.
		_runAsUsername = runAsUsername;
		_language = language;
		_requiredProperties = requiredProperties;
	}

	@Override
	protected void performAuthorisationChecks()
	throws UnauthorisedAccessException
	{
		super.enforceImpersonation(_runAsUsername);
	}
	
	@Override
	public BIAuthenticatedUser execute()
	throws BISecurityException
	{
		try
		{
			Centaurus centaurus = CentaurusFactory.getLocalCentaurus(super.getValidatedSecurityContext());
			
			BISubject subject = centaurus.assertUser(_runAsUsername, _language);
			BIAuthenticatedUser result = new BIAuthenticatedUser(subject);
			
			return result;
		}
		finally
		{
			// close runs whether the assertion returns or throws, and only after the result has
			// been built.
			super.close();
		}
		
	}
	
	private final String       _runAsUsername;
	private final String       _language;
	private final List<String> _requiredProperties;
}
