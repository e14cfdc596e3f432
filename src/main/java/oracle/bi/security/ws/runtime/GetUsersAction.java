/*
 * Searches users by one or more filters, which may use patterns and several values. The system
 * user is taken from SystemUser at most once, however many filters name it. Other values are
 * searched in the local Centaurus using each filter's predicate. For name-pattern filters, a
 * second search by display name also runs when configuration supports it. The results are merged
 * so that each store user name appears once, in first-found order.
 */
package oracle.bi.security.ws.runtime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.basic.BasicSearchDescriptor;
import oracle.bi.security.system.SystemUser;
import oracle.bi.security.ws.BISearchFilter;
import oracle.bi.security.ws.BIUser;

final class GetUsersAction
extends AbstractSecurityServiceAction<List<BIUser>>
{
	GetUsersAction(
			List<BISearchFilter> searchFilters,
			List<String>         requiredProperties)
	{
		_searchFilters = super.getValidatedSearches(
					searchFilters, 
					Patterns.ALLOWED, 
					MultipleValues.ALLOWED);
		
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
		List<BIUser> results = new ArrayList<BIUser>();
    	// Spans all filters and both the name and display-name searches, so a user matched more
    	// than once keeps its first position.
    	Set<String> userNameSet = new HashSet<String>();
        boolean systemUserIncluded = false;
		for (PrincipalSearchFilter _searchFilter : _searchFilters)
		{
			// This is the filter's own list, so removing the system user's name below changes the
			// filter itself.
			List<String> values = _searchFilter.getValues();
		    SystemUser systemUser = SystemUser.getInstance();
		    boolean includesSystemUser = systemUser.containsSystemUserName(values);
		    if ( includesSystemUser )
		    {
		    	if (!systemUserIncluded)
		    	{
		    		results.add(systemUser.getSystemUser());
		    		systemUserIncluded = true;
		    	}
		        // Removed so the store search does not also look up the system user; the flag
		        // above limits the system user to one entry across filters.
		        systemUser.removeSystemUserName(values);
		    }
		    
		    // A filter that named only the system user ends up empty and skips both searches.
		    if (values.size() > 0)
		    {
				Centaurus centaurus = CentaurusFactory.getLocalCentaurus(super.getValidatedSecurityContext());
		
				BISearchAttribute attribute = _searchFilter.getPredicate().toSearchAttribute();
				BISearchDescriptor descriptor = new BasicSearchDescriptor(attribute, values, _requiredProperties);
				List<BIUserEntry> users = centaurus.searchUsers(descriptor);
		
				users.forEach(user -> {
					if (user != null && !userNameSet.contains(user.getName())) {
						results.add(new BIUser(user));
						userNameSet.add(user.getName());
					}
				});
				
				SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
				// For example, a name-pattern filter first adds users whose names match its
				// values. Then it adds users whose display names match the same values, keeping
				// only those not already listed.
				if(config.isDisplayNameSearchSupported() && _searchFilter.getPredicate() == SearchPredicate.NAME_PATTERN)
				{
					// The attribute is looked up by its string value rather than by a constant.
					BISearchAttribute displayNameAttribute = BISearchAttribute.fromValue("DISPLAY_NAME");
					BISearchDescriptor displayNameDescriptor = new BasicSearchDescriptor(displayNameAttribute, values, _requiredProperties);
					List<BIUserEntry> usersByDisplayname = centaurus.searchUsers(displayNameDescriptor);
					usersByDisplayname.forEach(user -> {
						if (user != null && !userNameSet.contains(user.getName())) {
							results.add(new BIUser(user));
							userNameSet.add(user.getName());
						}
					});
				}
		    }
		}
		
		return results;
	}
	
	private final List<PrincipalSearchFilter>  _searchFilters;
	private final List<String>                 _requiredProperties;
}
