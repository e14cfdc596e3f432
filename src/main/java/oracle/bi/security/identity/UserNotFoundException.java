package oracle.bi.security.identity;

/**
 * Thrown if a user is not located within the identity store
 *
 */
public final class UserNotFoundException
  extends BIIdentityStoreException
{
  private static final long serialVersionUID = 1L;
  public UserNotFoundException(String name)
  {
    this("OBI-SEC-00501", name);
  }
  public UserNotFoundException(String messageID, String... details)
  {
    super(messageID, details);
  }
}
