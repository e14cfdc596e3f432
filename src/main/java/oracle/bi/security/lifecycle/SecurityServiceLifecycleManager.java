package oracle.bi.security.lifecycle;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.model.BISecurityContext;

/**
 * class used for handling service instance lifecycle events.
 */
public abstract class SecurityServiceLifecycleManager
{

  /**
   * Set once from the constructor arguments; final, so subclasses cannot replace it.
   */
  protected final BISecurityContext _securityContext;

  protected SecurityServiceLifecycleManager(String serviceInstanceKey, String identityDomainName, String serviceName)
      
  {
    _securityContext = new LifecycleSecurityContext(serviceInstanceKey, identityDomainName, serviceName);
  }

  /**
   * Key-only form leaves identity domain and service name null in the context.
   */
  protected SecurityServiceLifecycleManager(String serviceInstanceKey)
  {
    _securityContext = new LifecycleSecurityContext(serviceInstanceKey);
  }

  /**
   * provision a service instance in the identity domain
   */
  public void createServiceInstance() throws BISecurityException
  {

  }

  /**
   * de-provision a service instance in the identity domain
   */
  public void deleteServiceInstance() throws BISecurityException
  {

  }

  /**
   * reset a service instance in the identity domain
   */
  public void resetServiceInstance() throws BISecurityException
  {

  }

}
