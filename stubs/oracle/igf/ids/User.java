/*
 * Stand-in for the outside identity-directory library class oracle.igf.ids.User. No registry
 * serves that library, so this class was written for this project from its callers
 * (IDSDirectoryMemberUtils, IDSUserProfile, OPSSIdentityStoreUtils). It holds only the members
 * those callers use, plus a constructor to build one.
 */
package oracle.igf.ids;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * A user entry of an identity directory: a name and a set of attributes. Attribute names are
 * matched ignoring letter case. The named getters read these attributes, the names being the
 * ones this project writes when it creates users:
 * {@code description}, {@code displayname}, {@code firstname}, {@code lastname}, {@code mail}.
 * Instances are immutable.
 */
public class User
{
   private final String _name;
   private final Map<String, Attribute> _attributes;

   /**
    * @param name the entry name; must not be null
    * @param attributes the attributes; those sharing a name are merged into one multi-valued
    *           attribute. Null means none.
    */
   public User(String name, Collection<? extends Attribute> attributes)
   {
      _name = Objects.requireNonNull(name, "name");
      _attributes = Attribute.toMap(attributes);
   }

   /**
    * @return the entry name
    */
   public String getName()
   {
      return _name;
   }

   /**
    * @return the first value of {@code description}, or null
    * @throws OperationNotSupportedException declared for directories that cannot supply it; this
    *            implementation does not throw it
    */
   public String getDescription() throws OperationNotSupportedException
   {
      return getAttributeValue("description");
   }

   /**
    * @return the first value of {@code displayname}, or null
    * @throws OperationNotSupportedException declared for directories that cannot supply it; this
    *            implementation does not throw it
    */
   public String getDisplayname() throws OperationNotSupportedException
   {
      return getAttributeValue("displayname");
   }

   /**
    * @return the first value of {@code firstname}, or null
    */
   public String getFirstname()
   {
      return getAttributeValue("firstname");
   }

   /**
    * @return the first value of {@code lastname}, or null
    */
   public String getLastname()
   {
      return getAttributeValue("lastname");
   }

   /**
    * @return the first value of {@code mail}, or null
    */
   public String getMail()
   {
      return getAttributeValue("mail");
   }

   /**
    * @param name the attribute name, matched ignoring letter case
    * @return the first value of the attribute, or null when it is absent or has no value
    */
   public String getAttributeValue(String name)
   {
      Attribute a = name == null ? null : _attributes.get(name);
      return a == null ? null : a.firstStringValue();
   }

   /**
    * @return an unmodifiable map from attribute name (matched ignoring letter case) to attribute
    */
   public Map<String, Attribute> getAllAttributes()
   {
      return _attributes;
   }

   @Override
   public String toString()
   {
      return "User[" + _name + ", " + _attributes.values() + "]";
   }
}
