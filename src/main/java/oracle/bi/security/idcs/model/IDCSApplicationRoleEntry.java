package oracle.bi.security.idcs.model;

import oracle.bi.security.model.BIEntry;

/**
 * 
 * An entry in the IDCSApplicationRole
 *
 */
public interface IDCSApplicationRoleEntry extends BIEntry {

  /** json property denoting whether the member is an indirect member of the group/role */
  public static final String IS_INDIRECT_MEMBER = "isIndirectMember";
  /** json property denoting whether the member is an predefined  member of the group/role */
  public static final String IS_PREDEFINED_MEMBER = "isPredefinedMember";


}
