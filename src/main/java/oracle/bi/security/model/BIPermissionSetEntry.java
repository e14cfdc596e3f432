/*
 * Named entry that groups a collection of permission entries.
 */
package oracle.bi.security.model;

import java.util.Collection;

/**
 * Represents a permission set.
 *
 */
public interface BIPermissionSetEntry extends BIEntry {

  public Collection<BIPermissionEntry> getPermissions();

}
