package oracle.bi.security.model.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIRoleCategory;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.security.policy.BIPolicyStore;

/**
 * The Class BasicApplicationRoleEntry.
 */
public class BasicApplicationRoleEntry extends BasicEntry implements BIApplicationRoleEntry
{
  /** The role categories.*/
  private List<BIRoleCategory> roleCategories = new ArrayList<BIRoleCategory>();

  /**
   * Instantiates a new basic application role entry.
   *
   * @param name
   *          the name
   *
   */
  public BasicApplicationRoleEntry(String name)
  {
    super(name);
  }

  /**
   * Instantiates a new basic application role entry.
   *
   * @param name
   *          the name
   * @param displayName
   *          the display name
   * @param description
   *          the description
   */
  public BasicApplicationRoleEntry(String name, String displayName, String description)
  {
    super(name, displayName, description);
  }

  /**
   * Instantiates a new basic application role entry.
   *
   * @param json
   *          the json object representing the AppRole
   * @throws InvalidJSONException
   */
  public BasicApplicationRoleEntry(JsonObject json) throws InvalidJSONException
  {
    // fromJSONObject runs in this body, after the field initializers, so the values it reads are
    // not reset by them.
    fromJSONObject(json);
  }

  /* (non-Javadoc)
   * @see oracle.bi.security.model.BIApplicationRoleEntry#getAppRoleExtendedAttributes()
   * Returns the first extended attribute value of each name and ignores the rest
   */
  @Override
  public Map<String, String> getAppRoleExtendedAttributes()
  {
    // Keeps only the first value of each attribute, e.g. {"dept": ["a","b"]} gives {"dept": "a"}.
    // Every stored list must be non-empty, or get(0) throws. The result is an unmodifiable copy.
    Map<String, String> extendedAttributes = new HashMap<String, String>();
    attributes.forEach((k, v) -> {
      String s = extendedAttributes.put(k, v.get(0));
    });
    return Collections.unmodifiableMap(extendedAttributes);
  }

  /* (non-Javadoc)
   * @see oracle.bi.security.model.basic.BasicEntry#toJSONObject()
   */
  @Override
  public JsonObjectBuilder toJSONObject()
  {
    JsonObjectBuilder builder = super.toJSONObject();
    // The builder from super already holds name, display name, description and extended
    // attributes. "type" is added to it last.
    addJsonPropertyToBuilder("type", BIPolicyStore.MemberType.AppRoleEntry.toString(), builder);
    return builder;
  }

  @Override
  public Collection<BIRoleCategory> getRoleCategories()
  {
    // Returns the live list, so changes made by callers affect this entry.
    return roleCategories;
  }

  public void addRoleCategory(BIRoleCategory roleCategory)
  {
    roleCategories.add(roleCategory);
  }
}
