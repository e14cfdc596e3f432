/*
 * Holds the service-instance key, identity domain name and service-instance name that
 * SecurityServiceLifecycleManager exposes to its subclasses as their BISecurityContext. Each
 * constructor logs a FINE message, then fills the fields through the setters. The key-only
 * constructor leaves the domain and instance name null, so callers built that way get null from
 * those getters. The class is package-private, so the public setters are reachable only inside
 * this package or through a cast.
 */
package oracle.bi.security.lifecycle;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BISecurityContext;

final class LifecycleSecurityContext implements BISecurityContext
{

  private final static Logger _log = SecurityLoggerFactory.getLogger(SecurityLoggers.CONTEXT_LOGGER);

  private String _key;
  private String _identityDomainName;
  private String _serviceInstanceName;
  

  LifecycleSecurityContext(String serviceInstanceKey, String identityDomainName, String serviceName)
  {
    // The level check avoids building the log call when FINE is off.
    boolean logFine = _log.isLoggable(Level.FINE);

    if (logFine)
    {
      _log.fine ("Establishing BI security context for lifecycle event...");
    }
    
    setServiceInstanceKey(serviceInstanceKey);
    setServiceInstanceName(serviceName);
    setIdentityDomainName(identityDomainName);
  }

  LifecycleSecurityContext(String serviceInstanceKey)
  {
    boolean logFine = _log.isLoggable(Level.FINE);

    if (logFine)
    {
      _log.fine ("Establishing BI security context for lifecycle event...");
    }
    
    setServiceInstanceKey(serviceInstanceKey);
  }

  @Override
  public String getName()
  {
    // The name is a fixed constant, independent of the instance key or domain.
    return "BISecurityContext";
  }
  
  public void setIdentityDomainName(String identityDomainName)
  {
    _identityDomainName = identityDomainName;
  }

  public void setServiceInstanceKey(String serviceInstanceKey)
  {
    _key = serviceInstanceKey;
  }

  public void setServiceInstanceName(String serviceInstanceName)
  {
    _serviceInstanceName = serviceInstanceName;
  }

  @Override
  public String getIdentityDomainName()
  {
    return _identityDomainName;
  }

  @Override
  public String getServiceInstanceName()
  {
    return _serviceInstanceName;
  }

  @Override
  public String getServiceInstanceKey()
  {
    return _key;
  }

}
