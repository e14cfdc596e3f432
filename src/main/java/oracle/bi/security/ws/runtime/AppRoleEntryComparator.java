/*
 * Orders application role entries by name using String.compareTo, which compares character codes,
 * so "Zed" sorts before "abc".
 */
package oracle.bi.security.ws.runtime;

import java.io.Serializable;
import java.util.Comparator;

import oracle.bi.security.model.BIApplicationRoleEntry;

/**
 * Compares application roles based on name for sorting.
 */
class AppRoleEntryComparator implements Comparator<BIApplicationRoleEntry>, Serializable {
  @Override
  public int compare(final BIApplicationRoleEntry entry1, final BIApplicationRoleEntry entry2) {
    final String name1 = entry1.getName();
    final String name2 = entry2.getName();
    // A null entry or a null name throws NullPointerException.
    final int result = name1.compareTo(name2);
    return result;
  }
}
