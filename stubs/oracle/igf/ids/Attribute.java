/*
 * Stand-in for the outside identity-directory library class oracle.igf.ids.Attribute. No
 * registry serves that library, so this class was written for this project from its callers
 * (IDSDirectoryMemberUtils, IDSUserProfile, OPSSIdentityStoreUtils). It holds only the members
 * those callers use, plus what User and Group need to be built.
 */
package oracle.igf.ids;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * A named directory attribute with zero or more values. A value is a string, or a character
 * array for secrets such as passwords (the array is copied). A null value gives an attribute
 * with no values. Instances are immutable.
 */
public class Attribute
{
   private final String _name;
   /** Each element is a String or a char[]. */
   private final List<Object> _values;

   /**
    * @param name the attribute name; must not be null
    * @param value the value, or null for none
    */
   public Attribute(String name, String value)
   {
      this(name, value == null ? Collections.emptyList() : Collections.<Object>singletonList(value));
   }

   /**
    * @param name the attribute name; must not be null
    * @param value the secret value, copied; or null for none
    */
   public Attribute(String name, char[] value)
   {
      this(name, value == null ? Collections.emptyList()
            : Collections.<Object>singletonList(Arrays.copyOf(value, value.length)));
   }

   private Attribute(String name, List<Object> values)
   {
      _name = Objects.requireNonNull(name, "name");
      _values = Collections.unmodifiableList(new ArrayList<>(values));
   }

   /**
    * @return the attribute name
    */
   public String getName()
   {
      return _name;
   }

   /**
    * @return the values as strings, in the order they were given; empty when there are none
    */
   public List<String> getStringValues()
   {
      List<String> result = new ArrayList<>(_values.size());
      for (Object v : _values)
      {
         result.add(v instanceof char[] ? new String((char[]) v) : (String) v);
      }
      return result;
   }

   /** @return the first value as a string, or null when there is none */
   String firstStringValue()
   {
      if (_values.isEmpty())
      {
         return null;
      }
      Object v = _values.get(0);
      return v instanceof char[] ? new String((char[]) v) : (String) v;
   }

   /**
    * Gathers attributes into a map keyed by attribute name, ignoring letter case as directory
    * attribute names do. Attributes sharing a name are merged into one multi-valued attribute
    * carrying the first occurrence's name, e.g. two "objectclass" attributes become one with
    * both values.
    *
    * @param attributes the attributes, none null; null means none
    * @return an unmodifiable, case-insensitive map from name to attribute
    */
   static Map<String, Attribute> toMap(Collection<? extends Attribute> attributes)
   {
      Map<String, Attribute> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      if (attributes != null)
      {
         for (Attribute a : attributes)
         {
            Objects.requireNonNull(a, "attribute");
            Attribute existing = map.get(a._name);
            if (existing == null)
            {
               map.put(a._name, new Attribute(a._name, a._values));
            }
            else
            {
               List<Object> merged = new ArrayList<>(existing._values);
               merged.addAll(a._values);
               map.put(existing._name, new Attribute(existing._name, merged));
            }
         }
      }
      return Collections.unmodifiableMap(map);
   }

   @Override
   public String toString()
   {
      // Secret values are not printed.
      StringBuilder sb = new StringBuilder(_name).append('=');
      for (int i = 0; i < _values.size(); i++)
      {
         Object v = _values.get(i);
         sb.append(i == 0 ? "" : ",").append(v instanceof char[] ? "****" : v);
      }
      return sb.toString();
   }
}
