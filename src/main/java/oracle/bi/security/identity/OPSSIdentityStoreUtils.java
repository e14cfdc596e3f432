/*
 * Converts between BI user and group entries and IDS identity store objects. It builds attribute
 * lists for creating users and groups and modification lists for updating them, and it turns IDS
 * User and Group objects back into BI entries. All methods are static and keep no instance state.
 * The only shared state is a static map from System/User API property names to IDS attribute
 * names; the static initializer fills it and getProfilePropertyValue reads it as a fallback
 * lookup.
 */
package oracle.bi.security.identity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bi.security.entity.BasicGroupEntryImpl;
import oracle.bi.security.entity.BasicUserEntryImpl;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.basic.BasicUserEntry;
import oracle.bi.util.RandomPasswordGenerator;
import oracle.bi.util.StringUtils;
import oracle.igf.ids.Attribute;
import oracle.igf.ids.Group;
import oracle.igf.ids.ModAttribute;
import oracle.igf.ids.OperationNotSupportedException;
import oracle.igf.ids.User;

/**
 * Utility class to convert BI user/groups to opss attributes
 *
 */
class OPSSIdentityStoreUtils
{
  // Entry Names
  private static final String COMMON_NAME = "cn";
  /**
   * The object class attribute with its two values, plus the sn attribute. Group creation writes
   * all of them, and group modification may add inetOrgPerson and sn later.
   */
  private static final String OBJECT_CLASS = "objectclass";
  private static final String GROUP_URLS = "groupOfURLs";
  private static final String GROUP_INETORG = "inetOrgPerson";
  private static final String GROUP_SN = "sn";

  /**
   * The entry must be a BasicUserEntry, or the cast throws ClassCastException. The user name is
   * written twice, as cn and as the UID attribute, and first and last names are always included,
   * even when null.
   */
  static List<Attribute> getCreateUserAttributes(BIUserEntry user)
  {
    BasicUserEntry userImpl = (BasicUserEntry) user;
    List<Attribute> userAttributes = new ArrayList<Attribute>();
    userAttributes.add(new Attribute(COMMON_NAME, userImpl.getName()));
    userAttributes.add(new Attribute(BIUserEntry.UserAttribute.UID.getValue(),userImpl.getName()));
    userAttributes.add(new Attribute(BIUserEntry.UserAttribute.FIRST_NAME.getValue(),userImpl.getFirstName()));
    userAttributes.add(new Attribute(BIUserEntry.UserAttribute.LAST_NAME.getValue(),userImpl.getLastName()));
    // Only BasicUserEntryImpl carries a password. An empty array is replaced by a random
    // passphrase, so such a user is always created with a password attribute; other BasicUserEntry
    // types get none.
    if (userImpl instanceof BasicUserEntryImpl)
    {
      char[] pwd = ((BasicUserEntryImpl)userImpl).getPassword();
      if(pwd.length == 0)
      {
        pwd = RandomPasswordGenerator.randomPassphrase();
      }
      userAttributes.add(new Attribute(BIUserEntry.UserAttribute.PASSWORD.getValue(), pwd));
    }
    String displayName = user.getDisplayName();
    String description = user.getDescription();
    String mail = user.getMail();

    // Optional attributes are left out entirely when null or empty, rather than written as empty
    // values.
    if (!StringUtils.isEmpty(displayName))
      userAttributes.add(new Attribute(BIUserEntry.UserAttribute.DISPLAY_NAME.getValue(), displayName));
    if (!StringUtils.isEmpty(description))
      userAttributes.add(new Attribute(BIUserEntry.UserAttribute.DESCRIPTION.getValue(), description));
    if (!StringUtils.isEmpty(mail))
      userAttributes.add(new Attribute(BIUserEntry.UserAttribute.BUSINESS_EMAIL.getValue(), mail));

    return userAttributes;
  }

  /**
   * cn and sn both hold the group name, and objectclass is added twice, once for each value.
   * Description and display name are added unconditionally, even when null.
   */
  static List<Attribute> getCreateGroupAttributes(BIGroupEntry group)
  {
    List<Attribute> groupAttributes = new ArrayList<Attribute>();
    groupAttributes.add(new Attribute(COMMON_NAME, group.getName()));
    groupAttributes.add(new Attribute(OBJECT_CLASS, GROUP_URLS));
    groupAttributes.add(new Attribute(OBJECT_CLASS, GROUP_INETORG));
    groupAttributes.add(new Attribute(GROUP_SN, group.getName()));

    groupAttributes.add(new Attribute(BIGroupEntry.GroupAttribute.DESCRIPTION.getValue(), group.getDescription()));
    groupAttributes.add(new Attribute(BIGroupEntry.GroupAttribute.DISPLAY_NAME.getValue(), group.getDisplayName()));

    return groupAttributes;
  }

  /**
   * Each fixed attribute is replaced with the updated entry's value, whatever it is, so a null or
   * empty value is sent as the replacement. The stored user's attributes are read only for the
   * property loop.
   */
  static List<ModAttribute> getModifyUserAttributes(User user, BIUserEntry updatedUser)
  {
    Map<String, Attribute> attributes = user.getAllAttributes();
    List<ModAttribute> userAttributes = new ArrayList<ModAttribute>();
    userAttributes.add(new ModAttribute(BIUserEntry.UserAttribute.FIRST_NAME.getValue(), updatedUser.getFirstName(), ModAttribute.ModType.REPLACE_VALUE));
    userAttributes.add(new ModAttribute(BIUserEntry.UserAttribute.LAST_NAME.getValue(), updatedUser.getLastName(), ModAttribute.ModType.REPLACE_VALUE));

    userAttributes.add(new ModAttribute(BIUserEntry.UserAttribute.DESCRIPTION.getValue(), updatedUser.getDescription(), ModAttribute.ModType.REPLACE_VALUE));
    userAttributes.add(new ModAttribute(BIUserEntry.UserAttribute.DISPLAY_NAME.getValue(), updatedUser.getDisplayName(), ModAttribute.ModType.REPLACE_VALUE));
    userAttributes.add(new ModAttribute(BIUserEntry.UserAttribute.BUSINESS_EMAIL.getValue(), updatedUser.getMail(), ModAttribute.ModType.REPLACE_VALUE));

    userAttributes.add(new ModAttribute(BIUserEntry.UserAttribute.PREFERRED_LANGUAGE.getValue(), updatedUser.getLanguage(), ModAttribute.ModType.REPLACE_VALUE));
    userAttributes.add(new ModAttribute(BIUserEntry.UserAttribute.TIME_ZONE.getValue(), updatedUser.getTimezone(), ModAttribute.ModType.REPLACE_VALUE));

    if (updatedUser.getProperties() != null)
    {
      // Each extra property name is lower-cased and checked against the stored user's attribute
      // names; a match is replaced and anything else is added. Example: property "Department"
      // becomes "department", and it goes out as ADD_VALUE if the stored user has no "department"
      // attribute, otherwise as REPLACE_VALUE.
      updatedUser.getProperties().forEach((k, v) -> {
        String attr = k.toLowerCase();
        if (attributes.containsKey(attr))
        {
          userAttributes.add(new ModAttribute(attr, v, ModAttribute.ModType.REPLACE_VALUE));
        }
        else
        {
          userAttributes.add(new ModAttribute(attr, v, ModAttribute.ModType.ADD_VALUE));
        }
      });
    }

    return userAttributes;
  }

  /**
   * Decisions are made from the group's stored attributes, while the values come from the updated
   * entry; description and display name are always replaced.
   */
  static List<ModAttribute> getModifyGroupAttributes(Group group, BIGroupEntry updatedGroup)
  {
    Map<String, Attribute> attributes = group.getAllAttributes();
    List<ModAttribute> groupAttributes = new ArrayList<ModAttribute>();

    groupAttributes.add(new ModAttribute(BIGroupEntry.GroupAttribute.DESCRIPTION.getValue(), updatedGroup.getDescription(), ModAttribute.ModType.REPLACE_VALUE));
    groupAttributes.add(new ModAttribute(BIGroupEntry.GroupAttribute.DISPLAY_NAME.getValue(), updatedGroup.getDisplayName(), ModAttribute.ModType.REPLACE_VALUE));

    // Groups without a display name also get the inetOrgPerson object class and sn
    if(!attributes.containsKey(BIGroupEntry.GroupAttribute.DISPLAY_NAME.getValue()))
    {
      groupAttributes.add(new ModAttribute(OBJECT_CLASS, GROUP_INETORG, ModAttribute.ModType.ADD_VALUE));
      groupAttributes.add(new ModAttribute(GROUP_SN, updatedGroup.getName(), ModAttribute.ModType.ADD_VALUE));
    }

    return groupAttributes;
  }

  /**
   * The group name is read from the "name" attribute. A missing description becomes "", and a null
   * or empty display name falls back to the name, so group "Sales" with no display name gets
   * display name "Sales".
   */
  static BIGroupEntry getBIGroupFromIDSGroup(Group idsGroup)
  {
    String name = idsGroup.getAttributeValue("name");
    String description = idsGroup.getAttributeValue(BIGroupEntry.GroupAttribute.DESCRIPTION.getValue());
    description = (description != null) ? description : "";
    String displayName = idsGroup.getAttributeValue(BIGroupEntry.GroupAttribute.DISPLAY_NAME.getValue());
    if (displayName == null || displayName.isEmpty())
    {
      displayName = name;
    }
    return new BasicGroupEntryImpl(name, displayName, description);
  }

  /**
   * Convert an ids User object to a UserEntry.
   */
  static BIUserEntry getBIUserFromIDSUser(User idsUser, Collection<String> requiredProperties) throws OperationNotSupportedException
  {
    // The BI user name comes from the "loginid" attribute, not from getName. All attributes are
    // fetched once so that every required property is resolved from the same map.
    String username = idsUser.getAttributeValue("loginid");
    Map<String, Attribute> profileProperties = idsUser.getAllAttributes();

    String description = idsUser.getAttributeValue("description");
    // Description defaults to an empty string
    description = (description != null) ? description : "";

    String displayName = idsUser.getAttributeValue("displayname");
    // A null or empty display name falls back to the login id.
    if (displayName == null || displayName.isEmpty())
    {
      displayName = username;
    }
    String language = idsUser.getAttributeValue("preferredlanguage");
    String timezone = idsUser.getAttributeValue("timezone");

    BasicUserEntryImpl biUser = new BasicUserEntryImpl(username, displayName, description);

    biUser.setFirstName(idsUser.getFirstname());
    biUser.setLastName(idsUser.getLastname());
    biUser.setMail(idsUser.getMail());

    biUser.setLanguage(language);
    biUser.setTimezone(timezone);

    // Properties are set only when some are requested. Each requested name is kept as given as the
    // key, and its value comes from getProfilePropertyValue, so a property the user lacks is
    // stored as "", never null.
    if (requiredProperties != null && !requiredProperties.isEmpty())
    {
      Map<String, String> biProperties = new HashMap<>(requiredProperties.size());
      for (String propertyName : requiredProperties)
      {
        String value = getProfilePropertyValue(profileProperties, propertyName);
        biProperties.put(propertyName, value);
      }
      biUser.setProperties(biProperties);
    }
    return biUser;
  }

  /**
   * Simple function to get an ids property value, with default property name mapped if not found
   */
  static String getProfilePropertyValue(Map<String, Attribute> properties, String propertyName)
  {
    // Looks the name up as given first, then through the API-to-IDS mapping, and returns only the
    // first string value. Example: if "BUSINESS_PHONE" is absent, "telephone" is looked up, and an
    // attribute with values ["a", "b"] yields "a". An unmapped name, a missing attribute or an
    // attribute with no values yields "".
    String result = "";
    Attribute attribute = properties.get(propertyName);

    if (attribute == null)
    {
      // not found - try the mapped property name
      String mappedPropertyName = _userRoleAPIToIDSPropertyNameMappings.get(propertyName);
      if (mappedPropertyName != null)
      {
        attribute = properties.get(mappedPropertyName);
      }
    }
    if (attribute != null)
    {
      List<?> values = attribute.getStringValues();
      if (values.size() != 0)
      {
        result = String.valueOf(values.get(0));
      }
    }
    return result;
  }

  /**
   * Mapping used to map a property requested using the System/User API
   * to a IDS equivalent property name.
   * <p>
   */
  private final static Map<String, String> _userRoleAPIToIDSPropertyNameMappings =
    new HashMap<String, String>();

  /**
   * The map is filled once when the class loads, before any static method can read it, and this
   * class never changes it afterwards. Keys are the upper-case API names and HashMap lookups are
   * case-sensitive, so "business_email" finds no mapping.
   */
  static
  {
    _userRoleAPIToIDSPropertyNameMappings.put("BUSINESS_EMAIL", "mail");
    _userRoleAPIToIDSPropertyNameMappings.put("BUSINESS_FAX", "fax");
    _userRoleAPIToIDSPropertyNameMappings.put("BUSINESS_MOBILE", "mobile");
    _userRoleAPIToIDSPropertyNameMappings.put("BUSINESS_PAGER", "pager");
    _userRoleAPIToIDSPropertyNameMappings.put("BUSINESS_PHONE", "telephone");
    _userRoleAPIToIDSPropertyNameMappings.put("DISPLAY_NAME", "displayname");
    _userRoleAPIToIDSPropertyNameMappings.put("DESCRIPTION", "description");
    _userRoleAPIToIDSPropertyNameMappings.put("GUID", "guid");
    _userRoleAPIToIDSPropertyNameMappings.put("PREFERRED_LANGUAGE", "preferredlanguage");
    _userRoleAPIToIDSPropertyNameMappings.put("TIME_ZONE", "timezone");
  }
}
