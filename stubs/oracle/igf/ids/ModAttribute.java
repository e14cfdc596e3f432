/*
 * Stand-in for the outside identity-directory library class oracle.igf.ids.ModAttribute. No
 * registry serves that library, so this class was written for this project from its callers
 * (IDSDirectoryMemberUtils, OPSSIdentityStoreUtils). It holds only the members those callers use.
 */
package oracle.igf.ids;

import java.util.Objects;

/**
 * A requested change to one attribute of a directory entry: the attribute name, the value and
 * how the value is applied.
 */
public class ModAttribute extends Attribute
{
   /**
    * How a modification's value is applied to the entry.
    */
   public enum ModType
   {
      /** The value replaces every existing value of the attribute. */
      REPLACE_VALUE,
      /** The value is added to the existing values of the attribute. */
      ADD_VALUE
   }

   private final ModType _modType;

   /**
    * @param name the attribute name; must not be null
    * @param value the value, or null for none (with REPLACE_VALUE this clears the attribute)
    * @param modType how the value is applied; must not be null
    */
   public ModAttribute(String name, String value, ModType modType)
   {
      super(name, value);
      _modType = Objects.requireNonNull(modType, "modType");
   }

   /**
    * @return how the value is applied
    */
   public ModType getModType()
   {
      return _modType;
   }

   @Override
   public String toString()
   {
      return _modType + ":" + super.toString();
   }
}
