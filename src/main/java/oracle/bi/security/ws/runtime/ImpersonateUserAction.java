/*
 * Builds an impersonation response that pairs the caller's original identity with the identity of
 * a target user. The constructor reduces the filter to one non-pattern name, and the authorisation
 * check requires that the caller may impersonate it. execute sets the original user, then asserts
 * the target through the local Centaurus. A failed assertion leaves the run-as user empty rather
 * than failing the call. A metric is added only when a run-as user was set.
 */
package oracle.bi.security.ws.runtime;

import java.util.List;

import javax.xml.bind.JAXBElement;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.metrics.MetricsCollector;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.system.SystemUser;
import oracle.bi.security.ws.BIAuthenticatedUser;
import oracle.bi.security.ws.BIImpersonation;
import oracle.bi.security.ws.BIPrincipal;
import oracle.bi.security.ws.BISearchFilter;
import oracle.bi.security.ws.ObjectFactory;

final class ImpersonateUserAction
	extends AbstractSecurityServiceAction<BIImpersonation>
{
	ImpersonateUserAction(
			BISearchFilter         biSearch, 
			String                 language,
			List<String>           requiredProperties,
			MetricsCollector       metricsCollector)
	{
		_language           = language;
		_requiredProperties = requiredProperties;
		
		PrincipalSearchFilter search = getValidatedSearch(
				biSearch,
				Patterns.NOT_ALLOWED,
				MultipleValues.NOT_ALLOWED);
		// The only value the validated filter may hold.
		_username           = search.getFirstValue();
		_metricsCollector = metricsCollector;
	}

	@Override
	protected void performAuthorisationChecks()
	throws UnauthorisedAccessException
	{
		super.enforceImpersonation(_username);
	}
	
	@Override
	public BIImpersonation execute()
	throws BISecurityException
	{
		BIImpersonation result = new BIImpersonation();
		ObjectFactory factory = new ObjectFactory();
		
		// Get the 'original' user.
		BIPrincipal originalUser = null;
		// The original user comes from the system-user principal, or else from the current
		// subject. When neither applies, the original user is left unset in the response.
		if ( _isSystemUser )
		{
			SystemUser systemUser = SystemUser.getInstance();
			originalUser = systemUser.getSystemUserPrincipal();
		}
		else if(getSubject() != null)
		{
			originalUser = new BIPrincipal(getSubject());
			_authenticationLog.fine(originalUser.getName() + " was successfully authenticated.");
		}
		
		if ( originalUser != null )
		{
			// ObjectFactory wraps each value in the JAXBElement that the response's setters take.
			JAXBElement<BIPrincipal> originalUserElement = factory.createBIImpersonationOriginalUser(originalUser);
			result.setOriginalUser(originalUserElement);
		}
		
		try
		{
			// Change to this user, if possible.
			Centaurus centaurus = CentaurusFactory.getLocalCentaurus(super.getValidatedSecurityContext());
						
			BISubject subject = centaurus.assertUser(_username, _language);
			BIAuthenticatedUser runAsUser = new BIAuthenticatedUser(subject);
			
			JAXBElement<BIAuthenticatedUser> runAsUserElement = factory.createBIImpersonationRunAsUser(runAsUser);
			result.setRunAsUser(runAsUserElement);
		}
		catch (SecurityServiceException ex) 
		{
			// If we catch the exception here the action will still present a successful task, but an empty user in the return.  
			ex.printStackTrace();
			_authenticationLog.warning("Error asserting impersonated user identity, returning empty result to enable caller to attempt alternative retry. Underlying exception message was " + ex.getMessage());
		}
		finally
		{
			// close runs on success, on the caught failure and on any other exception, before the
			// measure is added.
			super.close();
		}
		
		// The measure is skipped when the assertion failed, since the run-as user is then unset.
		if(result!=null&&result.getRunAsUser()!=null)
		{
			super.addMeasure(result.getRunAsUser().getValue());
		}

		return result;
	}

	private final String                  _username;
	private final String                  _language;
	private final List<String>            _requiredProperties;
}
