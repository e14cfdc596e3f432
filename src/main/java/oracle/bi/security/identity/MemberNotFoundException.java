package oracle.bi.security.identity;

import oracle.bi.security.BISecurityException;

/**
 * Thrown if a member object is not located within a group nested hierarchy
 *
 */
public final class MemberNotFoundException extends BISecurityException
{
  /**
   * Every public constructor reports OBI-SEC-00508 for a member missing from a group hierarchy.
   */
  private static final long serialVersionUID = 1L;
  public MemberNotFoundException(String memberName)
  {
    this("OBI-SEC-00508", memberName);
  }
  public MemberNotFoundException(String messageID, String... memberNames)
  {
    super("OBI-SEC-00508", memberNames);
  }
  /**
   * Package-private, so only identity classes can attach an underlying cause.
   */
  MemberNotFoundException(String logMessageID, Exception ex, String... memberNames)
  {
    super(logMessageID, ex, memberNames);
  }
}
