/*
 * Exception for a group missing from the identity store; the public constructors pass message ID
 * OBI-SEC-00502 to the base class, with the group names as message details.
 */
package oracle.bi.security.identity;

import oracle.bi.security.BISecurityException;

/**
 * Thrown if a group is not located within the identity store
 *
 */
public final class GroupNotFoundException extends BISecurityException
{
  private static final long serialVersionUID = 1L;
  public GroupNotFoundException(String group)
  {
    this("OBI-SEC-00502", group);
  }
  public GroupNotFoundException(String messageID, String... groupNames)
  {
    super("OBI-SEC-00502", groupNames);
  }
  /**
   * Package-private variant that keeps the caller's log message ID and attaches the underlying
   * cause.
   */
  GroupNotFoundException(String logMessageID, Exception ex, String... groupNames)
  {
    super(logMessageID, ex, groupNames);
  }
}
