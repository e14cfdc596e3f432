/*
 * Returns the roles granted to one user, given a filter that holds a single non-pattern value.
 * execute first checks whether the value is the system user's name. If so, the authenticated
 * system user comes from SystemUser; otherwise the local Centaurus asserts the user by that value.
 * In both cases the roles are read from the resulting BIAuthenticatedUser.
 */
package oracle.bi.security.ws.runtime;

import java.util.ArrayList;
import java.util.List;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.logging.SecurityLoggerHelper;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.system.SystemUser;
import oracle.bi.security.ws.BIAuthenticatedUser;
import oracle.bi.security.ws.BIRole;
import oracle.bi.security.ws.BISearchFilter;

final class GetGrantedRolesForUserAction
	extends AbstractSecurityServiceAction<List<BIRole>>
{
	GetGrantedRolesForUserAction(
			BISearchFilter searchFilter)
	{
		PrincipalSearchFilter search = getValidatedSearch(
				searchFilter,
				Patterns.NOT_ALLOWED,
				MultipleValues.NOT_ALLOWED);
		
		// The predicate is only written to the log; the lookup in execute uses the value alone.
		_predicate = search.getPredicate();
		_value     = search.getFirstValue();
	}

	@Override
	protected void performAuthorisationChecks()
	throws UnauthorisedAccessException
	{
		super.enforceSecurityServiceQuery();
	}
	
	@Override
	public List<BIRole> execute()
	throws BISecurityException
	{
		List<BIRole> results = new ArrayList<BIRole>();
		BIAuthenticatedUser user = null;
		
		_log.finer("Get granted roles for user "+_predicate+" = "+_value);
		SystemUser systemUser = SystemUser.getInstance();
		boolean isSystemUser = systemUser.matchesSystemUserName(_value);
		
		if ( isSystemUser )
		{
			user = systemUser.getAuthenticatedSystemUser(super.getValidatedSecurityContext() );
		}
		else
		{	
			Centaurus centaurus = CentaurusFactory.getLocalCentaurus(super.getValidatedSecurityContext());  
			// No language is passed for this assertion.
			BISubject subject = centaurus.assertUser(_value, null);
			user = new BIAuthenticatedUser(subject);
		}
		
		// If the system-user path yields null, the empty list made at the start is returned.
		if ( user != null )
			results = user.getRoles();
		_log.finer("Got granted roles "+SecurityLoggerHelper.formatListAsString(results)+" for user predicate "+_predicate+" value "+_value);

		return results;
	}
	
	private final SearchPredicate _predicate;
	private final String          _value;
}
