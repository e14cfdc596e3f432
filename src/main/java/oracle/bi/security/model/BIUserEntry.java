package oracle.bi.security.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interface describing an entity which is a user.
 * 
 * A base user has several properties, yet user sub-types may define additional attributes.
 * The user class is a constant string which represents the sub-type of User.
 *
 * Possible user sub-types might be:
 *  BaseUser - biuser
 *  LDAPUser - ldapuser
 *  IBRUser - ibruser
 *  PublicUser - publicuser
 *  PresentationUser - presuser
 *
 * This enables custom tools to render additional attributes in meaningful ways.
 *
 *  String className = myUser.getUserClassName();
 *  if ( className.equals("biuser") ) {
 *    showIcon("userIcon");
 *  } else if (className.equals("ldapuser" ) ) {
 *    showIcon("ldapuserIcon");
 *    userAttr1 = myUser.getUserExtendedAttributes().get("ldapattr1");
 *    makeUserAttr1Visible();
 *  } else if (className.equals("ibruser") ) {
 *    showIcon("ibruserIcon");
 *    userAttr1 = myUser.getUserExtendedAttributes().get("ibrassettype");
 *    makeUserAttr1Visible();
 *  }
 */
public interface BIUserEntry extends BIEntry {
    /**
     * Sequential list of descriptive attributes to be requested
     */
    enum UserAttribute {  
    	/**
    	 * Several constants share a key. UNIQUE_NAME and UNIQUENAME both use uniquename, IDD_GUID
    	 * and TENANT_GUID use tenantguid, and IDD_NAME and TENANT_NAME use tenantuniquename.
    	 */
    	PASSWORD("password"),	
    	IDD_NAME("tenantuniquename"),
    	IDD_GUID("tenantguid"),
        UNIQUE_NAME("uniquename"),
        LOCAL_DISPLAY_NAME("localdisplayname"),
        NAME("name"),
        GUID("guid"),
        COMMONNAME("commonname"),
        DISPLAY_NAME("displayname"),
        UID("uid"),
        USER_NAME("loginid"),
        FIRST_NAME("firstname"),
        LAST_NAME("lastname"),
        MIDDLE_NAME("middlename"),
        INITIALS("initials"),
        MAIDEN_NAME("maidenname"),
        DESCRIPTION("description"),
        DATE_OF_BIRTH("dateofbirth"),
        GENDER("gender"),
        BUSINESS_EMAIL("mail"),
        EMPLOYEE_NUMBER("employeenumber"),
        EMPLOYEE_TYPE("employeetype"),
        TITLE("title"),
        DATE_OF_HIRE("hiredate"),
        DEPARTMENT("department"),
        ORGANIZATION("org"),
        ORGANIZATIONAL_UNIT("orgunit"),
        MANAGER("manager"),
        TIME_ZONE("timezone"),
        PREFERRED_LANGUAGE("preferredlanguage"),
        HOME_PHONE("homephone"),
        HOME_ADDRESS("homeaddress"),
        BUSINESS_CITY("localityname"),
        BUSINESS_PHONE("telephone"),
        BUSINESS_MOBILE("mobile"),
        BUSINESS_PAGER("pager"),
        BUSINESS_FAX("fax"),
        BUSINESS_STREET("street"),
        BUSINESS_POSTAL_ADDR("postaladdress"),
        BUSINESS_PO_BOX("pobox"),
        BUSINESS_STATE("state"),
        BUSINESS_POSTAL_CODE("postalcode"),
        BUSINESS_COUNTRY("country"),
        WIRELESS_ACCT_NUMBER("wirelessacctnumber"),
    	DEFAULT_GROUP("defaultgroup"),
    	UI_ACCESS_MODE("uiaccessmode"),
    	JPEG_PHOTO("jpegphoto"),
    	USER_CERTIFICATE("usercertificate"),
    	UNIQUENAME("uniquename"),
    	TENANT_GUID("tenantguid"),
    	TENANT_NAME("tenantuniquename"),
    	MT_UID("tenantuid"),
    	NAME_SUFFIX("generationqualifier"),
    	/**
    	 * CITY uses the key l, while BUSINESS_CITY uses localityname. They are separate keys.
    	 */
    	CITY("l");
    	
    	private String value;
    	
    	/**
    	 * getDefaultUserAttributes returns this same list, not a copy, so edits made by callers
    	 * persist for every later caller.
    	 */
    	private static final List<String> defaultUserAttributes = new ArrayList<String>();
    	static {
    		// Keys are added in this order. Constants that share a key yield the same string, so
    		// using a duplicate here changes nothing.
    		defaultUserAttributes.add(USER_NAME.getValue());
    		defaultUserAttributes.add(DESCRIPTION.getValue());
    		defaultUserAttributes.add(DISPLAY_NAME.getValue());
    		defaultUserAttributes.add(UNIQUENAME.getValue());
    		defaultUserAttributes.add(BUSINESS_EMAIL.getValue());
    		defaultUserAttributes.add(NAME.getValue());
    		defaultUserAttributes.add(PREFERRED_LANGUAGE.getValue());
    		defaultUserAttributes.add(TIME_ZONE.getValue());
    		defaultUserAttributes.add(TENANT_GUID.getValue());
    		defaultUserAttributes.add(MT_UID.getValue());
    	}
    	
    	/**
    	 * Static blocks run after all constants exist, so values() is complete when this table is
    	 * built.
    	 */
    	private static final Map<String,UserAttribute> lookup = new HashMap<String,UserAttribute>();
    	static {
    		// Build the lookup table.
    		for (UserAttribute userAttr : UserAttribute.values()) {
    			// For a shared key, the later constant in declaration order wins. So uniquename
    			// maps to UNIQUENAME, tenantguid to TENANT_GUID, and tenantuniquename to
    			// TENANT_NAME.
    			lookup.put(userAttr.getValue(), userAttr);
    		}
    	}
    	
    	UserAttribute(String value) {
    		this.value = value;
    	}
    	
    	public String getValue() {
    		return this.value;
    	}
    	
    	
    	/**
    	 * Returns null for an unknown key and also for a null key. Matching is exact and
    	 * case-sensitive.
    	 */
    	public static UserAttribute getUserAttribute(String value) {
    		return lookup.get(value);
    	}
    	
    	public static List<String> getDefaultUserAttributes() {
    		return defaultUserAttributes;
    	}
    	
    	/**
    	 * Builds a new list on each call, in declaration order, so shared keys appear more than
    	 * once.
    	 */
    	public static List<String> getAllUserAttributes() {
    		List<String> attributes = new ArrayList<String>();
    		for (UserAttribute attribute : UserAttribute.values()) {
    			attributes.add(attribute.getValue());
    		}
    		return attributes;
    	}
    }

	/**
	 * Same key string as on BIGroupEntry and BIApplicationRoleEntry.
	 */
	String IS_INDIRECT_MEMBER = "isIndirectMember";

    public String getFirstName();
    
    public String getLastName();

    public String getMail();
    
    public String getLanguage();
    
    public String getTimezone();
    
    /**
     * Return the string representation of the user class.
     * @return - <String> representing the User class.
     */
    public String getUserClassName();
    
    /**
     * Pull all the properties for this user in a k/v map form.
     * @return - map of user properties
     */
    public Map<String,String> getProperties();
    
    public String getAttributeValue(UserAttribute attribute);
    public void setAttributeValue(UserAttribute attribute, String value);

    public Map<String,String> getUserExtendedAttributes();


}
