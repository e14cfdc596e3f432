package oracle.bi.security.authtoken;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.model.BISecurityContext;

/**
 * This class is a factory to get a configured BI authtoken service for a BI
 * service instance.
 */
public final class BIAuthTokenServiceFactory {
  /**
   * Constructor for this factory.
   */
  public BIAuthTokenServiceFactory() {
  }

  /**
   * Method to get an authtoken service for a given service instance.
   * 
   * @param securityContext
   *          The security context for this BI service instance.
   * @return the BI authtoken service instance.
   * @throws BISecurityException if an exception occurs creating the
   *                             authtoken service.
   */
  public BIAuthTokenService getBIAuthTokenService(BISecurityContext securityContext) 
    throws BISecurityException {
    // Always returns a new IDCSTokenService. Each call re-reads the reference properties and the
    // credential store, and constructor failures propagate as BISecurityException.
    return new IDCSTokenService(securityContext);
  }
}
