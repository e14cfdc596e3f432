/*
 * Adds a multi-valued attribute map to the name, display name and description that
 * BasicInternalEntry keeps, and carries that map through JSON under "extendedAttributes" in both
 * directions. Entries hash and compare by name alone, ignoring case. Subclasses build on
 * toJSONObject and fromJSONObject by calling these versions first.
 */
package oracle.bi.security.model.basic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonString;
import javax.json.JsonValue;

import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.util.StringUtils;

import org.w3c.dom.Element;

/**
 * The Class BasicEntry.
 */
public abstract class BasicEntry extends BasicInternalEntry implements BIEntry
{
  protected Map<String, List<String>> attributes = new HashMap<String, List<String>>();

  protected BasicEntry()
  {

  }

  /**
   * Instantiates a new basic abstract entry base class.
   *
   * @param name
   *          the name
   */
  protected BasicEntry(String name)
  {
    super(name);
  }

  /**
   * Instantiates a new abstract basic entry.
   *
   * @param name
   *          the name
   * @param displayName
   *          the display name
   * @param description
   *          the description
   */
  protected BasicEntry(String name, String displayName, String description)
  {
    super(name, displayName, description);
  }

  protected BasicEntry(JsonObject json) throws InvalidJSONException
  {
    // Field initializers, including attributes, run before this body, so the map already exists
    // when fromJSONObject adds to it.
    fromJSONObject(json);
  }

  public void addAttribute(String name, String value)
  {
    // A null name or value is ignored. A second value for an existing name is appended, so
    // ("dept","a") followed by ("dept","b") gives dept -> [a, b].
    if (name != null && value != null)
    {
      if (attributes.containsKey(name))
      {
        attributes.get(name).add(value);
      }
      else
      {
        List<String> attributesList = new ArrayList<String>();
        attributesList.add(value);
        attributes.put(name, attributesList);
      }
    }
  }

  public void addAttribute(String name, List<String> value, boolean replace)
  {
    if (name != null && value != null)
    {
      if (replace && attributes.containsKey(name))
      {
        attributes.remove(name);
      }
      // The passed list itself becomes the stored value, so later changes to that list show in
      // this entry.
      attributes.put(name, value);
    }
  }

  @Override
  public String toString()
  {
    String result = "Name=" + _name + ", Display Name=" + _displayName + ", Description="
        + _description;
    return result;
  }

  @Override
  public JsonObjectBuilder toJSONObject()
  {
    JsonObjectBuilder builder = super.toJSONObject();
    // The extendedAttributes key is written only when at least one attribute exists.
    if (!attributes.isEmpty())
    {
      JsonObjectBuilder extAttrBuilder = Json.createObjectBuilder();
      JsonArrayBuilder extAttrValueBuilder = Json.createArrayBuilder();
      attributes.forEach((key, value) -> {
        for (String valueElem : value)
          extAttrValueBuilder.add(valueElem);
        extAttrBuilder.add(key, extAttrValueBuilder);
      });
      builder.add("extendedAttributes", extAttrBuilder);
    }
    return builder;
  }

  protected void addJsonPropertyToBuilder(String name, String value, JsonObjectBuilder builder)
  {
    // Unlike addMandatoryJsonPropertyToBuilder, which writes "" for an empty value, this leaves
    // the property out entirely.
    if (!StringUtils.isEmpty(value))
    {
      builder.add(name, value);
    }
  }

  @Override
  public void fromJSONObject(JsonObject json) throws InvalidJSONException
  {
    // The base fields are read first, and the base reader throws InvalidJSONException when "name"
    // is absent, so invalid input never reaches the attribute reading.
    super.fromJSONObject(json);
    JsonObject extAttrs = json.getJsonObject("extendedAttributes");
    if (extAttrs != null)
    {
      for (Map.Entry<String, JsonValue> entry : extAttrs.entrySet())
      {
        JsonValue value = entry.getValue();
        // An array adds each of its elements, a single string adds one value, and other JSON types
        // are skipped. For example, {"dept":["a","b"],"site":"x"} yields dept -> [a, b] and site
        // -> [x].
        if (value instanceof JsonArray)
        {
          JsonArray attributeList = (JsonArray) value;
          Iterator<JsonValue> attrItr = attributeList.iterator();
          while (attrItr.hasNext())
          {
            addAttribute(entry.getKey(), ((JsonString) attrItr.next()).getString());
          }
        }
        else if (value instanceof JsonString)
        {
          addAttribute(entry.getKey(), ((JsonString) value).getString());
        }
      }
    }
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Hashes the name only, ignoring case to match equals. A null name gives 31 * 1 + 0 = 31.
    int nameHash = 0;
    if (_name != null)
    {
      // The loop steps by code point, so a surrogate pair counts as one character. Name "Ab" gives
      // nameHash 31*97 + 98 = 3105, and the result is 31 + 3105 = 3136.
      for (int i = 0; i < _name.length();)
      {
        int cp = _name.codePointAt(i);
        nameHash = prime * nameHash + Character.toLowerCase(Character.toUpperCase(cp));
        i += Character.charCount(cp);
      }
    }
    result = prime * result + nameHash;
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    // Only classes on one line of inheritance can be equal. A group entry and an application role
    // entry with the same name are therefore not equal.
    if (obj.getClass() == getClass() || obj.getClass().isAssignableFrom(getClass()) || getClass().isAssignableFrom(obj.getClass()))
    {
      if (this == obj)
      {
        return true;
      }

      if (this.getName().equalsIgnoreCase(((BIEntry) obj).getName()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * This level has no extra XML fields, so readFromXMLTag fills only the name, display name and
   * description.
   */
  @Override
  void readExtendedVariables(Element node)
  {
  }
}
