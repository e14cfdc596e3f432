package oracle.bi.security.model.basic;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.security.policy.BIPolicyStore;
import oracle.bi.util.StringUtils;

/**
 * A group entry with its class name and identity domain.
 */
public class BasicGroupEntry extends BasicEntry implements BIGroupEntry
{
  /**
   * These start as empty strings rather than null, so toJSONObject leaves them out until they are
   * set.
   */
  private String _groupClassName = "";
  private String _iddName = "";
  private String _iddGuid = "";

  /**
   * Constructor.
   *
   * @param name
   *          The name of the BIEntry. You must ensure this is
   *          unique when adding the entry to the store.
   */
  public BasicGroupEntry(String name)
  {
    super(name);
  }

  /**
   * Constructor.
   *
   * @param name
   *          The name of the BIEntry. You must ensure this is
   *          unique when adding the entry to the store.
   * @param displayName
   *          The display name of the BIEntry.
   * @param description
   *          The description of the BIEntry.
   */
  public BasicGroupEntry(String name, String displayName, String description)
  {
    super(name, displayName, description);
  }

  /**
   * Constructor.
   *
   * @param json
   *          The JSON representation of the BIEntry.
   * @throws InvalidJSONException When conversion of the JSON to the Entry fails.
   */
  public BasicGroupEntry(JsonObject json) throws InvalidJSONException
  {
    // Called here rather than through the JSON constructor of BasicEntry. The field initializers
    // above have then already run and cannot reset what fromJSONObject reads.
    fromJSONObject(json);
  }

  @Override
  public String getGroupClassName()
  {
    return _groupClassName;
  }

  protected void setGroupClassName(String groupClassName)
  {
    this._groupClassName = groupClassName;
  }

  public String getIdentityDomainGUID()
  {
    return _iddGuid;
  }

  protected void setIdentityDomainGUID(String iddGuid)
  {
    this._iddGuid = iddGuid;
  }

  public String getIdentityDomainName()
  {
    return _iddName;
  }

  protected void setIdentityDomainName(String iddName)
  {
    this._iddName = iddName;
  }

  @Override
  public Map<String, String> getGroupExtendedAttributes()
  {
    // Keeps the first value per name only. An empty value list makes get(0) throw.
    Map<String, String> extendedAttributes = new HashMap<String, String>();
    attributes.forEach((k, v) -> {
      String s = extendedAttributes.put(k, v.get(0));
    });
    return Collections.unmodifiableMap(extendedAttributes);
  }

  @Override
  public JsonObjectBuilder toJSONObject()
  {
    // Built from scratch rather than from super, so name, display name and description are written
    // under the GroupAttribute keys.
    JsonObjectBuilder builder = Json.createObjectBuilder();
    addMandatoryJsonPropertyToBuilder(GroupAttribute.NAME.getValue(), this._name, builder);
    // When the display name is empty, the name is written in its place.
    if (StringUtils.isEmpty(this._displayName))
    {
      builder.add(GroupAttribute.DISPLAY_NAME.getValue(), this._name);
    }
    else
    {
      builder.add(GroupAttribute.DISPLAY_NAME.getValue(), this._displayName);
    }
    // Description is always present, and empty when unset. Class name and tenant fields are left
    // out when empty.
    addMandatoryJsonPropertyToBuilder(GroupAttribute.DESCRIPTION.getValue(), this._description, builder);
    addJsonPropertyToBuilder("groupClassName", this._groupClassName, builder);
    addJsonPropertyToBuilder(GroupAttribute.TENANT_NAME.getValue(), this._iddName, builder);
    addJsonPropertyToBuilder(GroupAttribute.TENANT_GUID.getValue(), this._iddGuid, builder);
    addJsonPropertyToBuilder("type", BIPolicyStore.MemberType.GroupEntry.toString(), builder);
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

  /* (non-Javadoc)
   * @see oracle.bi.security.model.basic.BasicEntry#fromJSONObject(javax.json.JsonObject)
   */
  @Override
  public void fromJSONObject(JsonObject json) throws InvalidJSONException
  {
    super.fromJSONObject(json);
    this._groupClassName = json.getString("groupClassName", "");
    // The GroupAttribute tenant key wins. "iddName" and "iddGuid" are read only as fallbacks, and
    // "" is used when neither is present.
    this._iddName = json.getString(GroupAttribute.TENANT_NAME.getValue(), json.getString("iddName", ""));
    this._iddGuid = json.getString(GroupAttribute.TENANT_GUID.getValue(), json.getString("iddGuid", ""));
  }


}
