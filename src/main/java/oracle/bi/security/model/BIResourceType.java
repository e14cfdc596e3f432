package oracle.bi.security.model;

/**
 * Represents a resource type.
 *
 * Resource types have name, display name and description
 * in addition it specifies the allowable actions for that resource type.
 *
 * The action delimiter specifies how to delimit actions
 * in the resource action string.
 * The resource name delimiter serves the same function.
 *
 */
public interface BIResourceType {
  public String getName();

  public String getDescription();

  public String getDisplayName();

  /**
   * Separates the entries in the getActions string and must be used when splitting it.
   */
  public String getActionsDelimiter();

  public String getActions();

  public String getMatcherClass();

  public String getResourceTypeHierarchy();

  /**
   * Separates segments of a resource name, just as the actions delimiter does for actions.
   */
  public String getResourceNameDelimiter();
}
