package oracle.bi.security.identity;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

import oracle.bi.util.StringUtils;
import oracle.igf.ids.Group;

class IDSGroupProfile implements BIGroupProfile
{
  private final Group _group;

  IDSGroupProfile(Group group)
  {
    _group = group;
  }

  @Override
  public String getDescription()
  {
    return _group.getAttributeValue("description");
  }

  @Override
  public String getDisplayName()
  {
    return _group.getAttributeValue("displayname");
  }

  @Override
  public String getIdentityDomainGUID()
  {
    return _group.getAttributeValue("tenantguid");
  }

  @Override
  public String getIdentityDomainName()
  {
    return _group.getAttributeValue("tenantuid");
  }

  @Override
  public String getUniqueName()
  {
    return _group.getAttributeValue("uniquename");
  }

  /**
   * Return a JSON Object for the GroupProfile. This uses a DisplayName definition
   * from within the standard rules for the System API (use unique name if
   * the display name has no value).
   * @return a JSON Object for the GroupProfile
   */
  @Override
  public JsonObjectBuilder toJSONObject()
  {
    // The name key is always written, and JsonObjectBuilder.add rejects a null value, so a group
    // with no unique name fails here.
    JsonObjectBuilder     theGroup = Json.createObjectBuilder();

    theGroup.add("name", getUniqueName());

    // Display name falls back to the unique name, e.g. displayname "" and uniquename "sales" give
    // displayName "sales".
    if(StringUtils.isEmpty(getDisplayName()))
    {
      theGroup.add("displayName",  getUniqueName());
    }
    else
    {
      theGroup.add("displayName",  getDisplayName());
    }
    // Optional fields are left out rather than written as empty strings.
    addJsonPropertyToBuilder("description",  getDescription(), theGroup);
    addJsonPropertyToBuilder("iddName",  getIdentityDomainName(), theGroup);
    addJsonPropertyToBuilder("iddGuid",  getIdentityDomainGUID(), theGroup);

    return(theGroup);
  }

  /**
   * Adds the pair only when StringUtils.isEmpty reports the value as non-empty.
   */
  private void addJsonPropertyToBuilder(String name, String value, JsonObjectBuilder builder)
  {
    if (!StringUtils.isEmpty(value))
    {
      builder.add(name, value);
    }
  }
}
