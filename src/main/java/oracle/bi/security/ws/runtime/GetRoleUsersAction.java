/*
 * Finds the users who hold any of a set of application roles. The constructor validates the
 * filters, allowing several values each but no patterns. execute pools every filter's values into
 * one name search, run through the local Centaurus.
 */
package oracle.bi.security.ws.runtime;

import java.util.ArrayList;
import java.util.List;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.basic.BasicSearchDescriptor;
import oracle.bi.security.ws.BISearchFilter;
import oracle.bi.security.ws.BIUser;

final class GetRoleUsersAction
extends AbstractSecurityServiceAction<List<BIUser>>
{
	GetRoleUsersAction(
			List<BISearchFilter>           searchFilters, 
			List<String>                   requiredProperties)
	{
		_searches           = getValidatedSearches(searchFilters, Patterns.NOT_ALLOWED, MultipleValues.ALLOWED);
		_requiredProperties = requiredProperties;
	}

	@Override
	protected void performAuthorisationChecks()
	throws UnauthorisedAccessException
	{
		super.enforceSecurityServiceQuery();
	}
	
	@Override
	public List<BIUser> execute()
	throws BISecurityException
	{
		List<String> values = new ArrayList<String>();
		// Predicates are ignored here. For example, filters naming roles A,B and C give a single
		// NAME search for A, B and C.
		_searches.forEach(search -> values.addAll(search.getValues()));

		Centaurus centaurus = CentaurusFactory.getLocalCentaurus(super.getValidatedSecurityContext());

		// The caller's required properties are passed to the search descriptor unchanged.
		BISearchDescriptor descriptor = new BasicSearchDescriptor(BISearchAttribute.NAME, values, _requiredProperties);
		List<BIUserEntry> users = centaurus.getUsersWithAppRole(descriptor);
			
		List<BIUser> results = new ArrayList<BIUser>();
		// Results are not deduplicated here; each returned entry becomes one BIUser, in store
		// order.
		users.forEach(user -> results.add(new BIUser(user)));
		return results;
	}
	
	private final List<PrincipalSearchFilter>  _searches;
	private final List<String>                 _requiredProperties;
}
