/*
 * Lifecycle manager returned by SecurityServiceLifecycleMgrFactory when the BI policy store is
 * enabled. Its constructors only pass arguments to the base class, which builds a
 * LifecycleSecurityContext. Create, delete and reset are overridden as no-ops with the narrower
 * SecurityLifecycleException throws clause.
 */
package oracle.bi.security.lifecycle;

public class BISecurityServiceLifecycleManager extends SecurityServiceLifecycleManager
{

  public BISecurityServiceLifecycleManager (String serviceInstanceKey)
  {
    super(serviceInstanceKey);
  }

  public BISecurityServiceLifecycleManager (String serviceInstanceKey, String identityDomainName, String serviceName)
  {
    super(serviceInstanceKey, identityDomainName, serviceName);
  }

  @Override
  public void createServiceInstance () throws SecurityLifecycleException
  {
    // do nothing
  }

  @Override
  public void deleteServiceInstance () throws SecurityLifecycleException
  {
    // do nothing
  }

  @Override
  public void resetServiceInstance () throws SecurityLifecycleException
  {
    // do nothing
  }

}
