package oracle.bi.security.centaurus;

import oracle.bi.security.model.BISecurityContext;

/**
 * A service that provides all APIs to access all SDK features for identity and policy.
 *
 */

public abstract class CentaurusFactory
{

  /**
   * Builds a service with a null security context. Every call returns a new instance; nothing is
   * cached.
   */
  @Deprecated
  public static Centaurus getLocalCentaurus()
  {
    Centaurus instance = new CentaurusService();
    return instance;
  }
  
  
  /**
   * Gets a client for Centaurus service which wraps the underlying Oracle Security service
   * 
   * @param siKey Service instance key
   * @return {@link Centaurus} 
   */
  public static Centaurus getLocalCentaurus(String siKey)
  {
    // An invalid key surfaces here as a RuntimeException wrapping
    // InvalidServiceInstanceKeyException.
    Centaurus instance = new CentaurusService(siKey);
    return instance;
  }

  public static Centaurus getLocalCentaurus(BISecurityContext securityContext)
  {
    Centaurus instance = new CentaurusService(securityContext);
    return instance;
  }

}
