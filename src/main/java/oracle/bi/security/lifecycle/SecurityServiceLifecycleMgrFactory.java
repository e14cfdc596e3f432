/*
 * Chooses the lifecycle manager implementation for a service instance. It reads
 * SecurityConfiguration on every call. If the BI policy store is enabled, it returns a
 * BISecurityServiceLifecycleManager. Otherwise it loads
 * oracle.bi.security.lifecycle.OPSSSecurityServiceLifecycleManager by name and calls the
 * constructor matching the overload's arguments. The two overloads differ only in that argument
 * list and must stay in step.
 */
package oracle.bi.security.lifecycle;

import java.lang.reflect.Constructor;

import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;

public final class SecurityServiceLifecycleMgrFactory
{

  public static SecurityServiceLifecycleManager getSecurityServiceLifecycleManager(String serviceInstanceKey, String identityDomainName, String serviceName) throws SecurityLifecycleException
  {
    SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
    if (config.isBIPolicyStoreEnabled())
    {
      return new BISecurityServiceLifecycleManager(serviceInstanceKey, identityDomainName, serviceName);
    }
    else
    {
      try
      {
        Class<?> opssClass = Class.forName("oracle.bi.security.lifecycle.OPSSSecurityServiceLifecycleManager");
        // The constructor is looked up by exact parameter types, so the OPSS class must declare a
        // (String, String, String) constructor.
        Constructor<?> opssConstructor = opssClass.getDeclaredConstructor(String.class, String.class, String.class);
        return (SecurityServiceLifecycleManager)opssConstructor.newInstance(serviceInstanceKey, identityDomainName, serviceName);

      } catch (Exception ex)
      {
        // The catch covers a missing class, a missing constructor, a constructor that throws
        // (wrapped as InvocationTargetException) and a failed cast. All of them become
        // OBI-SEC-03109 with the original exception as cause.
        throw new SecurityLifecycleException("OBI-SEC-03109", ex, "OPSSSecurityServiceLifecycleManager could not be initialised because of an error " + ex.getLocalizedMessage());
      }
    }

  }

  public static SecurityServiceLifecycleManager getSecurityServiceLifecycleManager(String siKey) throws SecurityLifecycleException
  {
    SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
    if (config.isBIPolicyStoreEnabled())
    {
      return new BISecurityServiceLifecycleManager(siKey);
    } else
    {
      try
      {
        Class<?> opssClass = Class.forName("oracle.bi.security.lifecycle.OPSSSecurityServiceLifecycleManager");
        // This overload requires a single-String constructor on the OPSS class.
        Constructor<?> opssConstructor = opssClass.getDeclaredConstructor(String.class);
        return (SecurityServiceLifecycleManager)opssConstructor.newInstance(siKey);

      } catch (Exception ex)
      {
        throw new SecurityLifecycleException("OBI-SEC-03109", ex, "OPSSSecurityServiceLifecycleManager could not be initialised because of an error " + ex.getLocalizedMessage());
      }

    }
  }

}
