/*
 * Permission entry that names a resource, its type and actions, and tests whether it implies
 * another permission.
 */
package oracle.bi.security.model;

/**
 * Represents a permission.
 */
public interface BIPermissionEntry extends BIEntry {
  
  public String getResourceName();
  
  public String getResourceType();

  public String getActions();
  
  public boolean implies(BIPermissionEntry permission);
  
}
