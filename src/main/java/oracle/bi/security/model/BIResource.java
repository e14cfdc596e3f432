package oracle.bi.security.model;

/**
 * Represents a resource.
 *
 * Resources have name, display name, description and a resource type name.
 */
public interface BIResource {
  public String getName();

  public String getDescription();

  public String getDisplayName();
 
  /**
   * Names the BIResourceType that defines this resource's actions and delimiters.
   */
  public String getResourceTypeName();
}
