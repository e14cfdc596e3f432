package oracle.bi.security;

import java.util.ArrayList;
import java.util.Arrays;

import oracle.bi.security.exception.BISecurityInvalidInputException;

public class ExecutionOptions {
	
	
	/**
	 * Whether indirect members are included
	 */
	private boolean includeIndirects;
	
	/**
	 * The principal types to include
	 */
	private ArrayList<BIMemberType> principalTypes = new ArrayList<BIMemberType>();

	/**
	 * Get IncludeIndirects
	 * @return IncludeIndirects
	 */
	public boolean isIncludeIndirects() {
		return includeIndirects;
	}

	/**
	 * Set IncludeIndirects
	 * @param includeIndirects whether indirect members are included
	 */
	public void setIncludeIndirects(boolean includeIndirects) {
		this.includeIndirects = includeIndirects;
	}

	/**
	 * Get principalTypes
	 * @return principalTypes
	 */
	public ArrayList<BIMemberType> getPrincipalTypes() {
		// Returns the live list, so changes to it change these options.
		return principalTypes;
	}
	
	/**
	 * Get Included Member Types
	 * @return principalTypes
	 * @deprecated use {@link #getPrincipalTypes()}
	 */
	@Deprecated
    public ArrayList<BIMemberType> getIncludedMemberTypes() {
        return principalTypes;
    }
	
	/**
	 * Include Member Types
	 * @param principalTypes the principal types to include
	 * @deprecated use {@link #includePrincipalType(BIMemberType)}/{@link #includePrincipalTypes(String[])}
	 */
	@Deprecated
    public void includeMemberTypes(ArrayList<BIMemberType> principalTypes) {
        // Keeps the caller's list itself rather than a copy, so later includePrincipalType calls
        // add to that list.
        this.principalTypes = principalTypes;
    }

	/**
	 * IncludePrincipalType
	 * @param type the principal type to include
	 */
	public void includePrincipalType(BIMemberType type) {
	    // Duplicates are not filtered, so the same type can appear more than once.
	    principalTypes.add(type);
	}

    /**
     * Include Principal Types by name
     * @param principalTypes the names of the principal types to include
     * @throws BISecurityInvalidInputException - If the String input is null  or unknown for any value.
     */
    public void includePrincipalTypes(String [] principalTypes) throws BISecurityInvalidInputException {
        // A null array is ignored and leaves the list unchanged.
        if(principalTypes != null) {
            ArrayList<String> pTypes = new ArrayList<String>(Arrays.asList(principalTypes));
            for (String pType : pTypes) {
                // A null or unknown name throws, but names before it are already added. For
                // example, {"UserEntry", "x"} adds UserEntry, then throws.
                if ((pType != null) && (BIMemberType.getMemberType(pType.toLowerCase()) != null) ) {
                    includePrincipalType(BIMemberType.getMemberType(pType.toLowerCase()));
                } else {
                    // Given string is not known. For legal set of known strings look into BIMemberType enums
                    throw new oracle.bi.security.exception.BISecurityInvalidInputException("OBI-SEC-09101", "memberType.");
                }
            }
        }
    }
}
