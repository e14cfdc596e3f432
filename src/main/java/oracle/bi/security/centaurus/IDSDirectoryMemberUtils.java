package oracle.bi.security.centaurus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bi.util.RandomPasswordGenerator;
import oracle.igf.ids.Attribute;
import oracle.igf.ids.Group;
import oracle.igf.ids.ModAttribute;
import oracle.igf.ids.User;

/**
 * provides utilities to convert and to work with directory resources provided by IDS and directory resources used internally.
 */
@Deprecated
public class IDSDirectoryMemberUtils
{

   /**
    * Optional attribute names are not listed here. They are each enum constant's name lowercased,
    * so DISPLAYNAME is written as "displayname".
    */
   private final static String COMMON_NAME = "cn";
   private final static String DESCRIPTION = "description";
   private final static String OBJECT_CLASS = "objectclass";
   private final static String GROUP_URLS = "groupOfURLs";
   private final static String GROUP_INETORG = "inetOrgPerson";
   private final static String GROUP_SN = "sn";
   private final static String UID = "uid";
   private final static String FIRST_NAME = "firstname";
   private final static String LAST_NAME = "lastname";
   private final static String PASSWORD = "password";

   /**
    * Gets attributes to associate to a user
    * @param user
    * @return the attributes that correspond to a new user
    */
   static List<Attribute> getCreateUserAttributes(DirectoryUser user)
   {
      // The user object carries no password, so this list sets a generated one. Every optional
      // attribute that is present is added as its own entry.
      List<Attribute> userAttributes = new ArrayList<>();

      /* Mandatory fields */
      userAttributes.add(new Attribute(COMMON_NAME, user.getUserName()));
      // Both cn and uid take the user name. convertUserToDirectoryUser reads the name back from cn
      // only.
      userAttributes.add(new Attribute(UID, user.getUserName()));
      userAttributes.add(new Attribute(FIRST_NAME, user.getFirstName()));
      userAttributes.add(new Attribute(LAST_NAME, user.getLastName()));

      // A new passphrase is generated on every call, so building the list twice gives two
      // different passwords.
      userAttributes.add(new Attribute(PASSWORD, RandomPasswordGenerator.randomPassphrase()));

      /* Optional fields */
      user.getOptionalAttributes().forEach((k, v) ->
      {
         // Keys become lowercase enum names, for example MAIL becomes "mail".
         userAttributes.add(new Attribute(getUserAttributeString(k), v));
      });

      return userAttributes;
   }

   /**
    * Gets modified user attributes
    * @param user the existing user
    * @param updatedUser the modified user
    * @return the modifications that apply the updated user's names and optional attributes to the existing user.
    */
   public static List<ModAttribute> getModifyUserAttributes(User user, DirectoryUser updatedUser)
         throws DirectoryException
   {

      // The existing user's attribute names decide, for each optional attribute, whether to
      // replace or add.
      Map<String, Attribute> attributes = user.getAllAttributes();
      ModAttribute.ModType modType = ModAttribute.ModType.REPLACE_VALUE;

      List<ModAttribute> userAttributes = new ArrayList<>();

      // Set mandatory fields as REPLACE_VALUE
      userAttributes.add(new ModAttribute(FIRST_NAME, updatedUser.getFirstName(), modType));
      // First and last name are always sent as replacements, even when unchanged. Optional
      // attributes missing from updatedUser produce no change, so nothing is ever removed.
      userAttributes.add(new ModAttribute(LAST_NAME, updatedUser.getLastName(), modType));

      // Retrieve optional attributes
      Map<DirectoryUser.OptionalAttributes, String> newAttrs = updatedUser.getOptionalAttributes();

      // Loop through optional attributes and find if we need to REPLACE_VALUE or ADD_VALUE
      for (Map.Entry<DirectoryUser.OptionalAttributes, String> entry : newAttrs.entrySet())
      {
         // This is reset on each entry so that an ADD_VALUE chosen for one attribute does not
         // carry over to the next.
         modType = ModAttribute.ModType.REPLACE_VALUE;
         String attr = getUserAttributeString(entry.getKey());
         if (!attributes.containsKey(attr))
            modType = ModAttribute.ModType.ADD_VALUE;

         userAttributes.add(new ModAttribute(attr, entry.getValue(), modType));
      }

      return userAttributes;
   }

   static DirectoryUser convertUserToDirectoryUser(User user)
         throws DirectoryException
   {
      final Map<String, Attribute> userAttributes = user.getAllAttributes();

      // Get mandatory attributes
      String userName = user.getAttributeValue(COMMON_NAME);
      String firstName = user.getAttributeValue(FIRST_NAME);
      String lastName = user.getAttributeValue(LAST_NAME);

      // All three are required. A user without cn, firstname or lastname cannot be converted and
      // throws.
      if (userName == null || firstName == null || lastName == null)
      {
         throw new DirectoryException(" could not get mandatory user attributes");
      }

      Map<DirectoryUser.OptionalAttributes, String> optAttributes = new HashMap<>();

      /* List of attributes we support */
      userAttributes.forEach((k, v) ->
      {
         // Names are matched ignoring case, then uppercased for the enum lookup. For example
         // "displayName" maps to DISPLAYNAME. Attributes outside these four are dropped.
         if (k.equalsIgnoreCase(DirectoryUser.OptionalAttributes.DESCRIPTION.name())
               || k.equalsIgnoreCase(DirectoryUser.OptionalAttributes.DISPLAYNAME.name())
               || k.equalsIgnoreCase(DirectoryUser.OptionalAttributes.MAIL.name())
               || k.equalsIgnoreCase(DirectoryUser.OptionalAttributes.TITLE.name()))
         {
            // The value is read again by name rather than taken from the map entry.
            optAttributes.put(getUserAttributeFromString(k), user.getAttributeValue(k));
         }
      });

      return new DirectoryUser(userName, firstName, lastName, optAttributes);
   }

   static List<Attribute> getCreateGroupAttributes(DirectoryGroup group)
         throws DirectoryException
   {
      List<Attribute> groupAttributes = new ArrayList<>();

      groupAttributes.add(new Attribute(COMMON_NAME, group.getGroupName()));
      // objectclass is added twice with different values, groupOfURLs and inetOrgPerson. sn
      // repeats the group name.
      groupAttributes.add(new Attribute(OBJECT_CLASS, GROUP_URLS));
      groupAttributes.add(new Attribute(OBJECT_CLASS, GROUP_INETORG));
      groupAttributes.add(new Attribute(GROUP_SN, group.getGroupName()));

      group.getOptionalAttributes().forEach((k, v) ->
      {
         groupAttributes.add(new Attribute(getGroupAttributeString(k), v));
      });

      return groupAttributes;
   }

   /**
    * Gets modified group attributes
    * @param group the existing group
    * @param updatedGroup the modified group
    * @return the modifications that apply the updated group's optional attributes to the existing group
    */
   static List<ModAttribute> getModifyGroupAttributes(Group group, DirectoryGroup updatedGroup)
         throws DirectoryException
   {
      Map<String, Attribute> attributes = group.getAllAttributes();
      List<ModAttribute> groupAttributes = new ArrayList<>();

      // Retrieve optional attributes
      Map<DirectoryGroup.OptionalAttributes, String> newAttrs = updatedGroup.getOptionalAttributes();

      // Loop through optional attributes and find if we need to REPLACE_VALUE or ADD_VALUE
      ModAttribute.ModType modType = ModAttribute.ModType.REPLACE_VALUE;
      for (Map.Entry<DirectoryGroup.OptionalAttributes, String> entry : newAttrs.entrySet())
      {
         // This is reset on each entry so that an ADD_VALUE chosen for one attribute does not
         // carry over to the next.
         modType = ModAttribute.ModType.REPLACE_VALUE;
         String attr = getGroupAttributeString(entry.getKey());
         if (!attributes.containsKey(attr))
            modType = ModAttribute.ModType.ADD_VALUE;

         groupAttributes.add(new ModAttribute(attr, entry.getValue(), modType));
      }

      /* Special handling for displayname
       * when we add displayname to a group we might need to add sn and inetgroup object class
       * if they are not already set
       */
      modType = ModAttribute.ModType.ADD_VALUE;
      DirectoryGroup.OptionalAttributes displAttribute = DirectoryGroup.OptionalAttributes.DISPLAYNAME;
      // These extras are added only when displayname is new to the group. A group that already has
      // displayname gets no objectclass or sn change.
      if (newAttrs.containsKey(displAttribute)
            && !attributes.containsKey(getGroupAttributeString(displAttribute)))
      {
         groupAttributes.add(new ModAttribute(OBJECT_CLASS, GROUP_INETORG, modType));
         // sn is taken from the updated group's name, matching what getCreateGroupAttributes
         // writes.
         groupAttributes.add(new ModAttribute(GROUP_SN, updatedGroup.getGroupName(), modType));
      }

      return groupAttributes;
   }

   static DirectoryGroup convertGroupToDirectoryGroup(Group group)
         throws DirectoryException
   {
      final Map<String, Attribute> groupAttributes = group.getAllAttributes();
      String groupName = group.getAttributeValue(COMMON_NAME);

      // cn is the only required attribute. A group without it throws.
      if (groupName == null)
      {
         throw new DirectoryException("could not get mandatory group name attribute");
      }

      Map<DirectoryGroup.OptionalAttributes, String> optAttributes = new HashMap<>();

      groupAttributes.forEach((k, v) ->
      {
         if (k.equalsIgnoreCase(DirectoryGroup.OptionalAttributes.DISPLAYNAME.name())
               || k.equalsIgnoreCase(DirectoryUser.OptionalAttributes.DESCRIPTION.name()))
         {
            // This is only reached for names already matched above, so the uppercase enum lookup
            // finds a constant.
            optAttributes.put(getGroupAttributeFromString(k), group.getAttributeValue(k));
         }
      });

      return new DirectoryGroup(groupName, optAttributes);
   }

   private static String getGroupAttributeString(DirectoryGroup.OptionalAttributes attr)
   {
      // This is the inverse of getGroupAttributeFromString. For example DESCRIPTION gives
      // "description".
      return attr.name().toLowerCase();
   }

   private static DirectoryGroup.OptionalAttributes getGroupAttributeFromString(String attr)
   {
      // valueOf throws IllegalArgumentException for names that are not constants, so callers
      // filter first.
      return DirectoryGroup.OptionalAttributes.valueOf(attr.toUpperCase());
   }

   private static String getUserAttributeString(DirectoryUser.OptionalAttributes attr)
   {
      // This is the inverse of getUserAttributeFromString. For example TITLE gives "title".
      return attr.name().toLowerCase();
   }

   private static DirectoryUser.OptionalAttributes getUserAttributeFromString(String attr)
   {
      // valueOf throws IllegalArgumentException for names that are not constants, so callers
      // filter first.
      return DirectoryUser.OptionalAttributes.valueOf(attr.toUpperCase());
   }
}
