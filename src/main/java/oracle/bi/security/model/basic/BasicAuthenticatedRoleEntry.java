package oracle.bi.security.model.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BIAuthenticatedRoleEntry;
import oracle.bi.security.model.BIRoleCategory;
import oracle.bi.security.policy.BIPolicyStore;

/**
 * The Class BasicAuthenticatedRoleEntry.
 */
public class BasicAuthenticatedRoleEntry extends BasicEntry implements BIAuthenticatedRoleEntry
{
  /**
   * Instantiates a new basic authenticated role entry.
   *
   * @param name
   *          the name
   *
   */
  public BasicAuthenticatedRoleEntry(String name)
  {
    super(name);
  }

  /**
   * Instantiates a new basic authenticated role entry.
   *
   * @param name
   *          the name
   * @param displayName
   *          the display name
   * @param description
   *          the description
   */
  public BasicAuthenticatedRoleEntry(String name, String displayName, String description)
  {
    super(name, displayName, description);
  }

  /**
   * Same first-value rule as the application role entry: one value per name, an unmodifiable
   * result, and an empty value list makes get(0) throw.
   */
  @Override
  public Map<String, String> getAppRoleExtendedAttributes()
  {
    Map<String, String> extendedAttributes = new HashMap<String, String>();
    attributes.forEach((k, v) -> {
      String s = extendedAttributes.put(k, v.get(0));
    });
    return Collections.unmodifiableMap(extendedAttributes);
  }

  @Override
  public JsonObjectBuilder toJSONObject()
  {
    JsonObjectBuilder builder = super.toJSONObject();
    // Writes the application role type, so JSON from this class and BasicApplicationRoleEntry
    // carries the same "type" value.
    addJsonPropertyToBuilder("type", BIPolicyStore.MemberType.AppRoleEntry.toString(), builder);
    return builder;
  }

  /* (non-Javadoc)
   * This entry has no role categories, so this always returns an empty collection
   */
  @Override
  public Collection<BIRoleCategory> getRoleCategories()
  {
    // A fresh list on each call, so anything a caller adds to it is not kept.
    return new ArrayList<BIRoleCategory>();
  }
}
