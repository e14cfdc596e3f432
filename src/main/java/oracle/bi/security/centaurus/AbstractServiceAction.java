/*
 * Base for service actions that share a security context fixed at construction, an authentication
 * logger and a service logger, and a helper that asks the identity store factory for a store bound
 * to that context.
 */
package oracle.bi.security.centaurus;

import java.util.logging.Logger;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.identity.BIIdentityStore;
import oracle.bi.security.identity.BIIdentityStoreFactory;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BISecurityContext;

public abstract class AbstractServiceAction 
{
  protected Logger _authenticationLog       = SecurityLoggerFactory.getLogger(SecurityLoggers.AUTHENTICATION_LOGGER);
  protected Logger _serviceLog              = SecurityLoggerFactory.getLogger(SecurityLoggers.SERVICE_LOGGER);
  private BIIdentityStore _identityStore    = null;
  /**
   * Set once by the constructor and never reassigned; subclasses read it directly, and
   * getIdentityStoreProvider passes it to the factory.
   */
  protected final BISecurityContext _securityContext;
  
  protected AbstractServiceAction(BISecurityContext securityContext)
  {
    _securityContext = securityContext;
  }

  /**
   * Sets the _serviceLog instance to the passed argument. Useful for writing unit tests.
   * 
   * @param logger {@link java.util.logging.Logger}
   */
  void setLogger(Logger logger) {
    _serviceLog = logger;
  }
  
  protected final BIIdentityStore getIdentityStoreProvider() 
    throws BISecurityException
  {
    // Each call asks a new factory for a store for _securityContext and keeps the latest result in
    // _identityStore, replacing any earlier one; factory failures reach the caller as
    // BISecurityException.
    _identityStore = new BIIdentityStoreFactory().getBIIdentityStore(_securityContext);
    return _identityStore;
    
  }
  
  protected final void close()
  {
  }
  
}
