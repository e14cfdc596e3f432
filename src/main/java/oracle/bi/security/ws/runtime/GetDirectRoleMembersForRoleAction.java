/*
 * Lists the application roles that are direct members of one named application role. The
 * constructor validates the filter as a single, non-pattern value and keeps it as the role name.
 * execute asks the local Centaurus for that role's direct members and wraps each entry in a
 * BIRole, keeping the returned order.
 */
package oracle.bi.security.ws.runtime;

import java.util.ArrayList;
import java.util.List;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.ws.BIRole;
import oracle.bi.security.ws.BISearchFilter;

final class GetDirectRoleMembersForRoleAction
extends AbstractSecurityServiceAction<List<BIRole>>
{
	GetDirectRoleMembersForRoleAction(
			BISearchFilter searchFilter)
	{
		PrincipalSearchFilter search = getValidatedSearch(
				searchFilter,
				Patterns.NOT_ALLOWED,
				MultipleValues.NOT_ALLOWED);
		
		// Only the first value is kept; the validation above allows no more than one.
		_roleName = search.getFirstValue();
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
		Centaurus centaurus = CentaurusFactory.getLocalCentaurus(super.getValidatedSecurityContext()); 
		List<BIApplicationRoleEntry> roleEntries = centaurus.getDirectAppRoleMembersForAppRole(_roleName);
		
		List<BIRole> results = new ArrayList<BIRole>();
		roleEntries.forEach(roleEntry -> results.add(new BIRole(roleEntry)));
		
		return results;
	}
	
	private final String _roleName;
}
