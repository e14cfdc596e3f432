package oracle.bi.security.model;

import java.security.Principal;
import java.util.Collection;
import java.util.Map;

/**
 * Interface indicating this is an Application role.
 *
 * There is the notion of role categories that can be used to sub-categorize application roles.
 */
public interface BIApplicationRoleEntry extends BIEntry, Principal {

	/**
	 * Same key string as on BIGroupEntry and BIUserEntry. Interface fields are implicitly public
	 * static final.
	 */
	String IS_INDIRECT_MEMBER = "isIndirectMember";
	
	/**
	 *
	 * @return A map of the extended attributes of this application role.
	 */
	public Map<String,String> getAppRoleExtendedAttributes();
	
	
	/**
	 *
	 * @return A list of role categories that this role belongs to, or null if no role categories applies.
	 */
	public Collection<BIRoleCategory> getRoleCategories();
}
