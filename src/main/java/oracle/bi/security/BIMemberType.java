package oracle.bi.security;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.bi.security.idcs.model.IDCSApplicationRoleEntry;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BIUserEntry;

/**
 * The public Business Intelligence BIMember kinds.
 *  
 */
public enum BIMemberType
{
	/** A kind of BIMember that represents an application role. */
	AppRoleEntry,

	/** A kind of BIMember that represents a catalog group. */
	GroupEntry,

	/** A kind of BIMember that represents a catalog user. */
	UserEntry,

    /** A kind of BIMember that represents IDCS ApplicationRole. */
    IDCSAppRoleEntry;

	/**
	 * Filled once in the static block below and returned directly by toValueSet, so every caller
	 * shares this one set.
	 */
	static Set<BIMemberType> types = new HashSet<BIMemberType>();
	
	static Map<String, BIMemberType> enumMap = new HashMap<String,BIMemberType>();
	
	static{
		for(BIMemberType type:values())
		{
			types.add(type);
			// Keys are lower-cased constant names. For example, "AppRoleEntry" is stored as
			// "approleentry", so every lookup must lower-case its input too.
			enumMap.put(type.toString().toLowerCase(), type);
		}
	}
	
	/**
	 * Converts to set of values.
	 * @return Value set
	 */
	public static Set<BIMemberType> toValueSet(){
		return types;
	}
	
	/**
	 * Get the member type for the given member object.
	 * @param member the member
	 * @return the member type, or null if the member is of no known kind
	 */
	public static BIMemberType getMemberType(BIEntry member){
		// Checks run in this order. A null member fails every instanceof test, so it yields null,
		// as does a member of any other kind.
		BIMemberType memberType = null;
       if (member instanceof BIUserEntry) {
            memberType = UserEntry;
        } 
        else if (member instanceof BIGroupEntry) {
            memberType = GroupEntry;
        } 
        else if (member instanceof BIApplicationRoleEntry) {
            memberType = AppRoleEntry;
        } else if(member instanceof IDCSApplicationRoleEntry){
            memberType = IDCSAppRoleEntry;
        }      
        
		
		return memberType;
		
	}
	
	/**
	 * Get the type for the given String value.
	 * @param memberType the type name, matched case-insensitively
	 * @return the member type, or null if the name is unknown
	 */
	public static BIMemberType getMemberType(String memberType)
	{
		// A null name is not accepted, because toLowerCase throws NullPointerException. Any casing
		// of a constant name matches.
		return enumMap.get(memberType.toLowerCase());
	}
}
