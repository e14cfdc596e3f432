/*
 * Searches application roles by one or more filters, which may use patterns and several values.
 * Each filter is run in turn against the local Centaurus, with its own predicate as the search
 * attribute. The results are merged into one list in which each store role name appears once. The
 * system role is taken from SystemUser rather than the store.
 */
package oracle.bi.security.ws.runtime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.basic.BasicSearchDescriptor;
import oracle.bi.security.system.SystemUser;
import oracle.bi.security.ws.BIRole;
import oracle.bi.security.ws.BISearchFilter;

final class GetRolesAction
extends AbstractSecurityServiceAction<List<BIRole>>
{
	GetRolesAction(
			List<BISearchFilter> searchFilters)
	{
		_searchFilters = super.getValidatedSearches(
				searchFilters, 
				Patterns.ALLOWED, 
				MultipleValues.ALLOWED);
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
        // Holds the names already added from the store, so a role matched by several filters is
        // kept once, at its first position.
        Set<String> roleNameSet = new HashSet<String>();
        boolean systemRoleIncluded = false;
		for (PrincipalSearchFilter _searchFilter : _searchFilters)
		{
			List<String> values = new ArrayList<String>(_searchFilter.getValues());
		    // The system role is added from SystemUser at most once, however many filters name it.
		    // Its name is removed from a copy of the filter's values before the store search, so
		    // the filter itself stays as given.
		    boolean includesSystemRole = SystemUser.containsSystemRoleName(values);
		    if ( includesSystemRole )
		    {
		    	if (!systemRoleIncluded)
		    	{
		    		results.add(SystemUser.getSystemRole());
		    		systemRoleIncluded = true;
		    	}
		        SystemUser.removeSystemRoleName(values);
		    }
		    // A filter that named only the system role has no values left here and skips the store
		    // search.
		    if (values.size() > 0)
		    {
				// A Centaurus is fetched for each filter that needs a search.
				Centaurus centaurus = CentaurusFactory.getLocalCentaurus(super.getValidatedSecurityContext());
		
				BISearchAttribute attribute = _searchFilter.getPredicate().toSearchAttribute();
				BISearchDescriptor descriptor = new BasicSearchDescriptor(attribute, values);
				List<BIApplicationRoleEntry> roleEntries = centaurus.searchAppRoles(descriptor);
		
				roleEntries.forEach(roleEntry -> {
					// Null entries from the store are dropped. The system role is tracked by its
					// flag, not by this set.
					if (roleEntry != null && !roleNameSet.contains(roleEntry.getName())) {
						results.add(new BIRole(roleEntry));
						roleNameSet.add(roleEntry.getName());
					}
				});
		    }
		}
		
		return results;
	}

	private final List<PrincipalSearchFilter>  _searchFilters;
}
