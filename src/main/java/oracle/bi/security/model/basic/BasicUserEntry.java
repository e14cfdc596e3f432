/*
 * Models a user directory entry: name, display name and description from the base entry, dedicated
 * fields for first and last name, mail, language, time zone and class name, and a property map
 * keyed by UserAttribute value strings. fromJSONObject fills the fields from JSON, falling back to
 * older camelCase keys, then mirrors them into the property map so getAttributeValue finds them.
 * toJSONObject writes the fields back under the UserAttribute keys. It also adds local display
 * name, unique name and tenant values from the property map, and appends the inherited extended
 * attributes. The setters do not keep fields and map in step; only fromJSONObject copies fields
 * into the map.
 */
package oracle.bi.security.model.basic;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.security.policy.BIPolicyStore;
import oracle.bi.util.StringUtils;

public class BasicUserEntry
  extends BasicEntry
  implements BIUserEntry
{
  public static final String BI_USER_CLASS = "oracle.bi.security.BIUserImpl";

  private String _firstName;
  private String _lastName;
  private String _mail;
  private String _language;
  private String _timezone;
  private String _userClassName;
  private String _guid;
  private String _tenantName;
  /**
   * Keyed by UserAttribute.getValue() strings; read and written by getAttributeValue and
   * setAttributeValue, and filled in bulk by fromJSONObject.
   */
  private Map<String, String> _properties = new HashMap<String, String>();

  public BasicUserEntry(String name)
  {
    super(name);
  }

  public BasicUserEntry(String name, String displayName, String description)
  {
    super(name, displayName, description);
  }

  /**
   * All state comes from fromJSONObject, which may throw InvalidJSONException on bad input.
   */
  public BasicUserEntry(JsonObject json) throws InvalidJSONException
  {
    // Reads entry from a JSON object
    fromJSONObject(json);
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Get/Set for BI User Properties
  ///////////////////////////////////////////////////////////////////////////////
  @Override
  public String getFirstName()
  {
    return _firstName;
  }

  public void setFirstName(String firstName)
  {
    _firstName = firstName;
  }

  @Override
  public String getLastName()
  {
    return _lastName;
  }

  public void setLastName(String lastName)
  {
    _lastName = lastName;
  }

  @Override
  public String getMail()
  {
    return _mail;
  }

  public void setMail(String mail)
  {
    _mail = mail;
  }

  @Override
  public String getLanguage()
  {
    return _language;
  }

  public void setLanguage(String language)
  {
    _language = language;
  }

  @Override
  public String getTimezone()
  {
    return _timezone;
  }

  public void setTimezone(String timezone)
  {
    _timezone = timezone;
  }

  @Override
  public String getUserClassName()
  {
    return _userClassName;
  }

  protected void setUserClassName(String userClassName)
  {
    _userClassName = userClassName;
  }

  public String getGuid()
  {
    return _guid;
  }

  protected void setGuid(String guid)
  {
    _guid = guid;
  }

  public String getTenantName()
  {
    return _tenantName;
  }
  
  protected void setTenantName(String tenantName)
  {
    _tenantName = tenantName;
  }
  
  @Override
  public Map<String, String> getProperties()
  {
    // Returns a read-only view, so callers cannot change the map but do see later changes made
    // through setAttributeValue.
    return Collections.unmodifiableMap(_properties);
  }

  public void setProperties(Map<String, String> properties)
  {
    // Stores the given map itself rather than a copy, so later changes by the caller show through
    // here and setAttributeValue writes into the caller's map.
    _properties = properties;
  }

  @Override
  public String getAttributeValue(UserAttribute attribute)
  {
    // Returns null when the attribute was never set, since the map yields null for a missing key.
    return _properties.get(attribute.getValue());
  }

  @Override
  public void setAttributeValue(UserAttribute attribute, String value)
  {
    _properties.put(attribute.getValue(), value);
  }

  @Override
  public Map<String, String> getUserExtendedAttributes()
  {
    // Flattens each inherited multi-valued attribute to its first value, e.g. key dept with values
    // [sales, hr] becomes dept=sales; the result is a new read-only map.
    Map<String, String> extendedAttributes = new HashMap<>();
    attributes.forEach((k, v) ->
    {
      String s = extendedAttributes.put(k, v.get(0));
    });
    return Collections.unmodifiableMap(extendedAttributes);
  }

  public JsonObjectBuilder toJSONObject()
  {
    JsonObjectBuilder builder = Json.createObjectBuilder();

    addMandatoryJsonPropertyToBuilder(UserAttribute.NAME.getValue(), _name, builder);
    // If display name is empty, i.e. not set, sets it up to be the same value as name
    if (StringUtils.isEmpty(_displayName))
      builder.add(UserAttribute.DISPLAY_NAME.getValue(), _name);
    else
      builder.add(UserAttribute.DISPLAY_NAME.getValue(), _displayName);
    addMandatoryJsonPropertyToBuilder(UserAttribute.DESCRIPTION.getValue(), _description, builder);
    addMandatoryJsonPropertyToBuilder(UserAttribute.FIRST_NAME.getValue(), _firstName, builder);
    addMandatoryJsonPropertyToBuilder(UserAttribute.LAST_NAME.getValue(), _lastName, builder);
    addMandatoryJsonPropertyToBuilder(UserAttribute.BUSINESS_EMAIL.getValue(), _mail, builder);
    addMandatoryJsonPropertyToBuilder(UserAttribute.PREFERRED_LANGUAGE.getValue(), _language, builder);
    addMandatoryJsonPropertyToBuilder(UserAttribute.TIME_ZONE.getValue(), _timezone, builder);
    // The next four values are not fields but come from the property map, so they reach the JSON
    // only after fromJSONObject or setAttributeValue has put them there.
    addJsonPropertyToBuilder("userClassName", _userClassName, builder);
    String localDisplayName = getAttributeValue(UserAttribute.LOCAL_DISPLAY_NAME);
    addJsonPropertyToBuilder(UserAttribute.LOCAL_DISPLAY_NAME.getValue(), localDisplayName, builder);

    String uniqueName = getAttributeValue(UserAttribute.UNIQUE_NAME);
    addJsonPropertyToBuilder(UserAttribute.UNIQUE_NAME.getValue(), uniqueName, builder);

    String iddName = getAttributeValue(UserAttribute.IDD_NAME);
    addJsonPropertyToBuilder(UserAttribute.IDD_NAME.getValue(), iddName, builder);

    String iddGuid = getAttributeValue(UserAttribute.IDD_GUID);
    addJsonPropertyToBuilder(UserAttribute.IDD_GUID.getValue(), iddGuid, builder);

    // Marks the object with the UserEntry member type name.
    addJsonPropertyToBuilder("type", BIPolicyStore.MemberType.UserEntry.toString(), builder);

    // Extended attributes are written as an object of string arrays under extendedAttributes, and
    // only when at least one attribute exists.
    if (!attributes.isEmpty())
    {
      JsonObjectBuilder extAttrBuilder = Json.createObjectBuilder();
      JsonArrayBuilder extAttrValueBuilder = Json.createArrayBuilder();
      attributes.forEach((key, value) ->
      {
        for (String valueElem : value)
        {
          extAttrValueBuilder.add(valueElem);
        }
        extAttrBuilder.add(key, extAttrValueBuilder);
      });
      builder.add("extendedAttributes", extAttrBuilder);
    }
    return builder;
  }

  public void fromJSONObject(JsonObject json) throws InvalidJSONException
  {
    // The base entry is read first so that _name, _displayName and _description are set before
    // they are mirrored into the property map below.
    super.fromJSONObject(json);
    // Each field prefers the UserAttribute key, then a camelCase key, then empty, e.g. JSON
    // holding only firstName "Ann" yields _firstName "Ann"; mail has no fallback key.
    _firstName = json.getString(UserAttribute.FIRST_NAME.getValue(), json.getString("firstName", ""));
    _lastName = json.getString(UserAttribute.LAST_NAME.getValue(), json.getString("lastName", ""));
    _mail = json.getString(UserAttribute.BUSINESS_EMAIL.getValue(), "");
    _language = json.getString(UserAttribute.PREFERRED_LANGUAGE.getValue(), json.getString("language", ""));
    _timezone = json.getString(UserAttribute.TIME_ZONE.getValue(), json.getString("timeZone", ""));
    _userClassName = json.getString("userClassName", "");

    // Copies every field into the property map so attribute lookups and toJSONObject see the same
    // values as the getters.
    setAttributeValue(UserAttribute.NAME, _name);
    setAttributeValue(UserAttribute.DISPLAY_NAME, _displayName);
    setAttributeValue(UserAttribute.DESCRIPTION, _description);
    setAttributeValue(UserAttribute.FIRST_NAME, _firstName);
    setAttributeValue(UserAttribute.LAST_NAME, _lastName);
    setAttributeValue(UserAttribute.BUSINESS_EMAIL, _mail);
    setAttributeValue(UserAttribute.PREFERRED_LANGUAGE, _language);
    setAttributeValue(UserAttribute.TIME_ZONE, _timezone);

    // The lowercase localdisplayname key wins over localDisplayName when both are present.
    if (json.containsKey("localdisplayname") || json.containsKey("localDisplayName"))
      setAttributeValue(UserAttribute.LOCAL_DISPLAY_NAME, json.getString("localdisplayname", json.getString("localDisplayName", "")));

    // Unique name is stored under both UNIQUE_NAME and UNIQUENAME so lookups by either attribute
    // agree; toJSONObject writes the UNIQUE_NAME copy.
    if (json.containsKey(UserAttribute.UNIQUENAME.getValue()) || json.containsKey("uniqueName"))
    {
      String uniqueName = json.getString(UserAttribute.UNIQUENAME.getValue(), json.getString("uniqueName", ""));
      setAttributeValue(UserAttribute.UNIQUE_NAME, uniqueName);
      setAttributeValue(UserAttribute.UNIQUENAME, uniqueName);
    }
    // Tenant name and GUID are each stored under the tenant attribute and its IDD counterpart, and
    // toJSONObject writes the IDD copies; the _tenantName and _guid fields are not set here.
    if (json.containsKey(UserAttribute.TENANT_NAME.getValue()) || json.containsKey("iddName"))
    {
      String tenantName = json.getString(UserAttribute.TENANT_NAME.getValue(), json.getString("iddName", ""));
      setAttributeValue(UserAttribute.IDD_NAME, tenantName);
      setAttributeValue(UserAttribute.TENANT_NAME, tenantName);
    }
    if (json.containsKey(UserAttribute.TENANT_GUID.getValue()) || json.containsKey("iddGuid"))
    {
      String tenantGuid = json.getString(UserAttribute.TENANT_GUID.getValue(), json.getString("iddGuid", ""));
      setAttributeValue(UserAttribute.IDD_GUID, tenantGuid);
      setAttributeValue(UserAttribute.TENANT_GUID, tenantGuid);
    }
  }
}
