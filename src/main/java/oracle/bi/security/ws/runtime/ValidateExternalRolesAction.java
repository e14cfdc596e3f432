/*
 * Resolves a list of external role names into application roles and the permissions those roles
 * carry. Execute builds a sorted set of valid roles from three sources: the grants of
 * AuthenticatedRole, each named role the policy store finds, and the roles granted to it. Names
 * that aren't found go into the result's invalid list. Every valid role becomes a BIRole, a fixed
 * AuthenticatedUser role is appended, and the permissions for the valid role names are copied into
 * the result. Any exception is wrapped in a SecurityServiceException.
 */
package oracle.bi.security.ws.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.regex.PatternSyntaxException;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.logging.SecurityLoggerHelper;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISecuritySearchResults;
import oracle.bi.security.model.basic.BasicSearchDescriptor;
import oracle.bi.security.policy.BIPolicyStore;
import oracle.bi.security.policy.BIPolicyStoreException;
import oracle.bi.security.policy.BIPolicyStoreFactory;
import oracle.bi.security.ws.BIExternalRoleSet;
import oracle.bi.security.ws.BIPermission;
import oracle.bi.security.ws.BIRole;

final class ValidateExternalRolesAction extends AbstractSecurityServiceAction<BIExternalRoleSet> {

	//
	// constructors
	//

	ValidateExternalRolesAction( List<String> externalRoleNames ) {
		_externalRoleNames = externalRoleNames;
	}

	//
	// overrides of AbstractSecurityServiceAction
	//

	@Override
	protected void performAuthorisationChecks() throws UnauthorisedAccessException {
		 super.enforceSecurityServiceQuery();
	}

	@Override
	public BIExternalRoleSet execute() throws BISecurityException {
		 _log.finer("Validating external application roles " + SecurityLoggerHelper.formatListAsString(_externalRoleNames));
		BIExternalRoleSet result = new BIExternalRoleSet();
		try { 
			List<String> invalidRoles = result.getInvalidRoles();
			Comparator<BIApplicationRoleEntry> appRoleEntryComparator = new AppRoleEntryComparator();
			// The TreeSet keeps roles in comparator order and drops any role the comparator ranks
			// equal to one already held, so a role reached both directly and as a grant appears
			// once.
			TreeSet<BIApplicationRoleEntry> validRoleSet = new TreeSet<BIApplicationRoleEntry>(appRoleEntryComparator);			
			//searchAppRoles with name = AuthenticatedRole
			final BIPolicyStoreFactory policyFactory = new BIPolicyStoreFactory();			
			final BIPolicyStore policyStore = policyFactory.getBIPolicyStore(_initialSecurityContext);
			List<BIApplicationRoleEntry> authenticatedAppRole = policyStore.searchAppRoles(new BasicSearchDescriptor(BISearchAttribute.NAME, "AuthenticatedRole"));
			// Grants are fetched only when AuthenticatedRole exists; a policy store failure here
			// is logged at FINEST and the action goes on without them.
			if(authenticatedAppRole != null && authenticatedAppRole.size() > 0){
				try{	
					_log.finest("Get all application role grants by app role name " + authenticatedAppRole.get(0).getName() + "...");
						//find the grants of the authenticated role
					BISecuritySearchResults<BIApplicationRoleEntry> authenticatedRoleGrants = 
						policyStore.getGrantedRolesForAppRole("AuthenticatedRole", null);
					_log.finest("Found application role grants: " + SecurityLoggerHelper.formatListAsString( authenticatedRoleGrants.getItems()));
					validRoleSet.addAll(authenticatedRoleGrants.getItems());
				} catch (BIPolicyStoreException policyStoreEx){
					_log.log(Level.FINEST, "Could not fetch application role/grants for: AuthenticatedRole", policyStoreEx);
				}
			}
			
			//searchAppRoles with specific names
			for ( String roleName : _externalRoleNames ) {
				//bypass the authenticated user role
				if(roleName.equalsIgnoreCase("AuthenticatedUser")){
					// AuthenticatedUser, in any letter case, is never looked up or reported
					// invalid; it is added as a fixed role after the loop.
					continue;
				}
				List<BIApplicationRoleEntry> appRoleResults = null	;
				BIApplicationRoleEntry roleEntry = null;
				_log.finest("Fetching application role by external role name " + roleName +  " ..");
				try {
					appRoleResults = policyStore.searchAppRoles(new BasicSearchDescriptor(BISearchAttribute.NAME, roleName));	
					// Only the first search hit is used; a null or empty result leaves roleEntry
					// null, so the name is reported invalid.
					roleEntry = (appRoleResults != null && appRoleResults.size() > 0)?appRoleResults.get(0):null;
					
					_log.finest("Found application role: " + roleEntry);
				} catch (PatternSyntaxException excBadPatternSyntax){
					// A bad pattern or a store failure also leaves roleEntry null, so the name
					// ends up in the invalid list rather than failing the whole call.
					_log.log(Level.WARNING, "OBI-SEC-00047", excBadPatternSyntax );
				} catch (BIPolicyStoreException policyStoreEx){
					_log.log(Level.FINEST, "Could not fetch application role: "+roleName , policyStoreEx);
				}
				if ( roleEntry != null ) {
					final BIApplicationRoleEntry validRole = roleEntry;
					validRoleSet.add( validRole );
					
					_log.finest("Get all application role grants by name " + validRole.getName() + " ..");
					//find the granted roles
					BISecuritySearchResults<BIApplicationRoleEntry> grantedRoles = policyStore.getGrantedRolesForAppRole(roleEntry.getName(), null);
					_log.finest("Found application role grants: " + SecurityLoggerHelper.formatListAsString( grantedRoles.getItems()));
					validRoleSet.addAll(grantedRoles.getItems());
				}
				else {
					// Example: for the names AuthenticatedUser, X and Missing, where only X
					// exists, AuthenticatedUser is skipped, X and its granted roles join the set,
					// and Missing lands here.
					invalidRoles.add( roleName );
				}
			}
			//end search
			if ( !invalidRoles.isEmpty() ) {
				_log.log(Level.WARNING, 
						 "OBI-SEC-00046", 
						 SecurityLoggerHelper.formatListAsString(invalidRoles) );
			}
			List<BIRole> biRoles = result.getRoles();
			List<String> appRoleNames = new ArrayList<>();
			final List<BIApplicationRoleEntry> validRoles = new ArrayList<>( validRoleSet );
			for (BIApplicationRoleEntry roleEntry : validRoles) {
				final BIRole biRole = createBIRoleFromAppRoleEntry(roleEntry);
				biRoles.add(biRole);
				// Permissions are later looked up by these names, which include granted roles and
				// not just the requested ones.
				appRoleNames.add(roleEntry.getName());
			}

			// add authenticated User role
			final BIRole authenticatedBIRole = new BIRole("AuthenticatedUser", "Authenticated User", "","");
			// This role isn't in appRoleNames, so it contributes no permissions.
			biRoles.add(authenticatedBIRole);

			final Collection<BIPermissionEntry> permissions =
				 policyStore.getPermissionsForAppRoles( appRoleNames );

			final List<BIPermission> biPermissions = result.getPermissions();
			for ( BIPermissionEntry permission : permissions ) {
				BIPermission biPermission = createBIPermissionFromPermission( permission );
				if ( biPermission != null ) {
					biPermissions.add( biPermission );
				}
			}
			
			_log.finer("Validated external roles " + SecurityLoggerHelper.formatListAsString( validRoles ) + " with permissions " + SecurityLoggerHelper.formatListAsString( biPermissions ));
			return result;
		}
		catch ( Exception ex ) {
			// Every failure, including runtime ones, is reported under one message code with the
			// cause attached.
			throw new SecurityServiceException( "OBI-SEC-00014" , ex); 
		}
	}
	
	/**
	 * Copies the name, and replaces a null description or display name with an empty string.
	 */
	private BIRole createBIRoleFromAppRoleEntry( BIApplicationRoleEntry applicationRole ) {
		

		BIRole biRole = new BIRole();
		biRole.setName(applicationRole.getName());

		String description = applicationRole.getDescription();
		biRole.setDescription( description != null ? description : "" );

		String displayName = applicationRole.getDisplayName();
		biRole.setDisplayName( displayName != null ? displayName : "" );

		return biRole;
	}

	/**
	 * Copies the resource name, type and actions into a new BIPermission.
	 */
	private BIPermission createBIPermissionFromPermission( BIPermissionEntry permission ) {
		 BIPermission bipermission = null;
		
		 bipermission = new BIPermission();
		 bipermission.setResourceName(permission.getResourceName());
		 bipermission.setResourceType(permission.getResourceType());
		 bipermission.setActions(permission.getActions());

		 return bipermission;
	}
	
	//
	// data
	//

	private final List<String> _externalRoleNames;
}
