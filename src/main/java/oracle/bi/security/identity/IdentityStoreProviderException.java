package oracle.bi.security.identity;

/**
 * Thrown when a generic error occurs during a request to the identity store.
 *
 */
public final class IdentityStoreProviderException
  extends BIIdentityStoreException
{
  private static final long serialVersionUID = 1L;
  /**
   * Package-private; the cause is kept for logging.
   */
  IdentityStoreProviderException(String logMessageID, Exception ex)
  {
    super(logMessageID, ex);
  }
}
