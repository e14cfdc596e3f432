package oracle.bi.security.model;

import java.util.Map;

/**
 * Interface describing an entity which is a group.
 * 
 * A base group has several properties, yet group sub-types may define additional attributes.
 * The group class is a constant string which represents the sub-type of Group.
 *
 * Possible group sub-types might be:
 *  BaseGroup - bigroup
 *  LDAPGroup - ldapgroup
 *  IBRGroup - ibrgroup
 *  PublicGroup - publicgroup
 *  PresentationGroup - presgroup
 *
 * This enables custom tools to render additional attributes in meaningful ways.
 *
 *  String className = myGroup.getGroupClassName();
 *  if ( className.equals("bigroup") ) {
 *    showIcon("groupIcon");
 *  } else if (className.equals("ldapgroup" ) ) {
 *    showIcon("ldapgroupIcon");
 *    groupAttr1 = myGroup.getGroupExtendedAttributes().get("ldapattr1");
 *    makeGroupAttr1Visible();
 *  } else if (className.equals("ibrgroup") ) {
 *    showIcon("ibrgroupIcon");
 *    groupAttr1 = myGroup.getGroupExtendedAttributes().get("ibrassettype");
 *    makeGroupAttr1Visible();
 *  }
 */
public interface BIGroupEntry extends BIEntry {    
   
    /*
     * Enumeration for some of the common group attributes
     */
    public enum GroupAttribute {
        /**
         * Each constant carries a lowercase attribute key that is used instead of the enum name.
         * Read it through getValue.
         */
        NAME("name"),
        DISPLAY_NAME("displayname"),
        DESCRIPTION("description"),
        TENANT_GUID("tenantguid"),
        /**
         * These are the same keys as the tenant attributes in BIUserEntry.UserAttribute.
         */
        TENANT_NAME("tenantuniquename");

        private String value;

        GroupAttribute(String value) {
            this.value = value;
        }

        /**
         * There is no reverse lookup here, unlike UserAttribute, so mapping a key back to a
         * constant means looping over values().
         */
        public String getValue() {
            return value;
        }
    }

	/**
	 * Same key string as on the user and application role interfaces.
	 */
	String IS_INDIRECT_MEMBER = "isIndirectMember";

    /**
     * Return the string representation of the group class.
     * @return - <String> representing the Group class.
     */
    public String getGroupClassName();
    
    /**
     * Pull all the extended attributes for this group in a k/v map form.
     * @return - map of extended group attributes
     */
    public Map<String,String> getGroupExtendedAttributes();
}
