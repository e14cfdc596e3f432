/*
 * Supplies domain security settings from two sources: a Management object loaded by reflection
 * from the domain home, and a property delegate built in the constructor. The reflective getters
 * call no-argument methods on that object or on the environment or config object it returns, and
 * fall back to null, false or "dvcs" whenever the object is absent or any reflective step throws.
 * The property getters go through the delegate, and several first check an environment variable or
 * system property of the same name. The constructor must set the management object before it
 * builds the delegate, because the delegate's profile comes from getDeploymentProfile.
 */
package oracle.bi.security.config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.util.BISecurityCoreUtils;
import oracle.bi.util.StringUtils;

/**
 * Class representing the security configuration for a domain.
 * <p>
 * This is an internal infrastructure class.
 * </p>
 */
class DomainSecurityConfiguration implements SecurityConfiguration
{
   /**
    * Logger.
    */
   private final Logger _log = SecurityLoggerFactory.getLogger(SecurityLoggers.CONFIGURATION_LOGGER);

   /**
    * Instance of Management object obtained via reflection
    */
   private Object _managementObj;
   /**
    * Delegate object which actually retrieves config values from where ever they are stored.
    */
   protected SecurityConfigurationDelegate _delegate;

   /**
    * Constructor.
    */
   DomainSecurityConfiguration()
   {
      // When the domain home is empty, _managementObj stays null, so every reflective getter below
      // returns its default.
      String domainHome = BISecurityCoreUtils.getBIDomainHome();
      if (!StringUtils.isEmpty(domainHome))
      {
         Path domainHomePath = Paths.get(domainHome);

         try
         {
            // Management is loaded reflectively
            Class<?> managementClass = Class.forName("oracle.bi.base.lcm.api.Management");
            // The class needs a public constructor that takes a single Path. A missing class, a
            // missing constructor or an exception thrown by the constructor is caught below, which
            // leaves _managementObj null.
            Constructor<?> managementConstructor = managementClass.getConstructor(Path.class);

            _managementObj = managementConstructor.newInstance(domainHomePath);
         }
         catch (Exception ex)
         {
            _log.log(Level.WARNING,
                  "Security Configuration could not be initialised because of an error loading central configuration: " + ex.getLocalizedMessage()
                        + " Using default values!!!");
         }
      }
      else
      {
         _log.log(Level.WARNING,
               "Security Configuration could not be initialised - domain.home has not been specified. Using default values!!!");
      }

      try
      {
         // getDeploymentProfile reads the _managementObj set above. Without that object the
         // profile is "dvcs", so the delegate then also loads the "dvcs" profile file.
         _delegate = new PropertiesFileConfigurationDelegate(getDeploymentProfile());
      }
      catch (Exception ex)
      {
         _log.log(Level.WARNING,
               "Could not initialise security configuration provider - using simple defaults: " + ex.getLocalizedMessage());
         // Used only when the properties delegate cannot be constructed, so property lookups still
         // have a delegate to call.
         _delegate = new SimpleSecurityConfigurationDelegate();
      }
   }

   @Override
   public String getDomainNameSuffix()
   {
      if (_managementObj != null)
      {
         try
         {

            // getMethod finds only public methods, searched on the runtime class of the management
            // object. A missing method throws here and is caught below.
            Method getEnvMethod = _managementObj.getClass().getMethod("getEnvironment");

            Object envObj = getEnvMethod.invoke(_managementObj);

            if (envObj == null)
            {
               return null;
            }

            Method getServicesDomainNameSuffixMethod = envObj.getClass().getMethod("getServicesDomainNameSuffix");

            Object domainNameSuffix = getServicesDomainNameSuffixMethod.invoke(envObj);

            // A result that is not a String throws ClassCastException, which the catch below turns
            // into a null return.
            return domainNameSuffix != null ? (String) domainNameSuffix : null;

         }

         catch (Exception e)
         {
            _log.log(Level.WARNING,
                  "Returning default value as Security Configuration could not be initialised because of an error loading central configuration: "
                        + e.getLocalizedMessage());
            return null;
         }
      }

      return null;
   }

   @Override
   public final String getPropertyValueWithDefault(SecurityConfigurationProperties property, String defaultValue)
   {
      return _delegate.getPropertyValueWithDefault(property, defaultValue);
   }

   @Override
   public final boolean isPropertyTrue(SecurityConfigurationProperties property)
   {
      String propertyValue = getPropertyValueWithDefault(property, null);
      // Boolean.valueOf returns false for null, so a missing property counts as false. Only a
      // case-insensitive "true" gives true.
      return Boolean.valueOf(propertyValue);
   }

   @Override
   public final boolean isIdentityDomainEnabled()
   {
      // identity domains only apply when multiple service instances are enabled
      return isMultipleServiceInstanceEnabled() && isEnvVariableSetOrPropertyTrue(SecurityConfigurationProperties.IDENTITY_DOMAIN_ENABLED);
   }

   @Override
   public final boolean isSSOEnabled()
   {
      if (_managementObj != null)
      {
         try
         {

            Method getConfigMethod = _managementObj.getClass().getMethod("getConfig");

            Object configObj = getConfigMethod.invoke(_managementObj);

            if (configObj == null)
            {
               return false;
            }

            Method isSSOEnabledMethod = configObj.getClass().getMethod("isSSOEnabled");

            Object ssoEnabled = isSSOEnabledMethod.invoke(configObj);

            // The cast unboxes a Boolean result. Any other type throws and is caught, which gives
            // false.
            return ssoEnabled != null ? (boolean) ssoEnabled : false;

         }
         catch (Exception e)
         {
            _log.log(Level.WARNING,
                  "Returning default value as Security Configuration could not be initialised because of an error loading central configuration: "
                        + e.getLocalizedMessage());
            return false;
         }
      }

      return false;
   }

   @Override
   public final int getInternalSessionTokenExpiry()
   {
      final String propertyValue = getPropertyValueWithDefault(
            SecurityConfigurationProperties.INTERNAL_SESSION_TOKEN_EXPIRY_TIME, "14400");
      // Uses the default "14400" when the property is absent. A non-numeric configured value
      // throws NumberFormatException to the caller, because nothing here catches it.
      return Integer.parseInt(propertyValue);
   }

   @Override
   public final boolean isMultipleServiceInstanceEnabled()
   {
      if (_managementObj != null)
      {
         try
         {

            Method getConfigMethod = _managementObj.getClass().getMethod("getConfig");

            Object configObj = getConfigMethod.invoke(_managementObj);

            if (configObj == null)
            {
               return false;
            }

            Method getServiceInstanceLimitMethod = configObj.getClass().getMethod("getServiceInstanceLimit");

            Object siLimit = getServiceInstanceLimitMethod.invoke(configObj);

            // The limit must be an Integer greater than 1. For example, a limit of 1 gives false
            // and a limit of 2 gives true.
            return siLimit != null ? (int) siLimit > 1 : false;

         }
         catch (Exception e)
         {
            _log.log(Level.WARNING,
                  "Returning default value as Security Configuration could not be initialised because of an error loading central configuration: "
                        + e.getLocalizedMessage());
            return false;
         }
      }

      return false;
   }

   @Override
   public final boolean isPartitioned()
   {
      String jrfMT = System.getProperty("com.oracle.jrf.mt.enabled");

      boolean isEnabled = isPropertyTrue(SecurityConfigurationProperties.PARTITION_ENABLED);
      // The non-short-circuit OR evaluates both sides. The result is true if the JVM property is
      // "true" in any case or if PARTITION_ENABLED is true in the configuration.
      return Boolean.valueOf(jrfMT) | isEnabled;

   }

   @Override
   public URI getSSOLogoffURL()
   {
      if (_managementObj != null)
      {
         try
         {

            Method getLogoffURLMethod = _managementObj.getClass().getMethod("getLogoffURL");

            Object logoffURL = getLogoffURLMethod.invoke(_managementObj);

            // The returned object must already be a URI. No string is parsed here, and a value of
            // any other type is caught as an exception and gives null.
            return logoffURL != null ? (URI) logoffURL : null;

         }

         catch (Exception e)
         {
            _log.log(Level.WARNING,
                  "Returning default value as Security Configuration could not be initialised because of an error loading central configuration: "
                        + e.getLocalizedMessage());
            return null;
         }
      }

      return null;
   }

   @Override
   public String getDeploymentProfile()
   {
      if (_managementObj != null)
      {
         try
         {

            Method getConfigMethod = _managementObj.getClass().getMethod("getConfig");

            Object configObj = getConfigMethod.invoke(_managementObj);

            if (configObj == null)
            {
               // A null config object gives "dvcs". A non-null config whose profile is null makes
               // this method return null instead, which isBICloudProfile reports with a warning.
               return "dvcs";
            }

            Method getProfileMethod = configObj.getClass().getMethod("getProfile");

            Object profile = getProfileMethod.invoke(configObj);

            return profile != null ? (String) profile : null;

         }
         catch (Exception e)
         {
            _log.log(Level.WARNING,
                  "Returning default value as Security Configuration could not be initialised because of an error loading central configuration: "
                        + e.getLocalizedMessage());
            // Any reflective failure also gives "dvcs", the same value returned when there is no
            // management object.
            return "dvcs";
         }
      }

      return "dvcs";
   }

   @Override
   public boolean isBIIdentityStoreEnabled()
   {
      // a user can turnoff the identity store using a property
      return isEnvVariableSetOrPropertyTrue(SecurityConfigurationProperties.BI_IDENTITY_STORE_ENABLED);
   }

   @Override
   public boolean isBIIdentityStoreFileBased()
   {
      String filePath = getBIIdentityStoreFilePath();
      // True only if the store is enabled and a non-empty path comes from the environment, a
      // system property or the configuration.
      return isBIIdentityStoreEnabled() && !StringUtils.isEmpty(filePath);
   }

   /**
    * This file path is intended for the cases where the identity store is file based
    */
   @Override
   public String getBIIdentityStoreFilePath()
   {
      return getPropValFromEnvVariableOrConfig(SecurityConfigurationProperties.BI_IDENTITY_STORE_FILE_PATH);
   }

   /**
    * This file path is intended for the cases where the obi permission file and the content table
    * file is in the provided directory
    *
    */
   @Override
   public String getBIPermissionsDirectory()
   {
      return getPropValFromEnvVariableOrConfig(SecurityConfigurationProperties.BI_PERMISSIONS_DIR_PATH);
   }

   @Override
   public String getBIPolicyStoreFilePath()
   {
      return getPropValFromEnvVariableOrConfig(SecurityConfigurationProperties.BI_POLICY_STORE_FILE_PATH);
   }

   @Override
   public boolean isBIPolicyStoreEnabled()
   {
      return isEnvVariableSetOrPropertyTrue(SecurityConfigurationProperties.BI_POLICY_STORE_ENABLED);
   }

   @Override
   public boolean isBIPolicyStoreFileBased()
   {
      String filePath = getBIPolicyStoreFilePath();
      return isBIPolicyStoreEnabled() && !StringUtils.isEmpty(filePath);
   }

   @Override
   public boolean isBICredentialStoreEnabled()
   {
      return isEnvVariableSetOrPropertyTrue(SecurityConfigurationProperties.BI_CREDENTIAL_STORE_ENABLED);
   }

   /**
    * Checks if the enviroment variable is set and sets as true or if the
    * Property is true.
    *
    * @param property property to check
    * @return true if either the enviroment variable is set and set to true or property is set to true
    */
   boolean isEnvVariableSetOrPropertyTrue(SecurityConfigurationProperties property)
   {
      // The environment variable name is the property's toString. The system property is consulted
      // only when the variable is absent (null), not when it is empty, unlike
      // getPropValFromEnvVariableOrSystemProperties.
      String value = System.getenv(property.toString());

      if (value == null)
      {
         value = System.getProperty(property.toString());
      }

      boolean flag = Boolean.valueOf(value);

      // A "true" from the environment or a system property wins outright. Any other value falls
      // through to the delegate, so an environment value of "false" cannot override a configured
      // "true".
      if (!flag)
      {
         flag = isPropertyTrue(property);
      }

      return flag;
   }

   /**
    * Looks up given property from enviroment variable and if not found from config.
    * @param property the property to lookup from enviroment variable and if not found from config
    * @return the property value
    */
   String getPropValFromEnvVariableOrConfig(SecurityConfigurationProperties property)
   {
      String propertyValue = getPropValFromEnvVariableOrSystemProperties(property.toString());

      // An empty environment or system value counts as unset here, so the delegate value is used,
      // with null as its default.
      if (StringUtils.isEmpty(propertyValue))
      {
         propertyValue = getPropertyValueWithDefault(property, null);
      }

      return propertyValue;
   }

   String getPropValFromEnvVariableOrSystemProperties(String property)
   {
      String propertyValue = System.getenv(property);

      if (StringUtils.isEmpty(propertyValue))
      {
         propertyValue = System.getProperty(property);
      }

      return propertyValue;
   }

   @Override
   public String getDefaultSIKey()
   {
      // The environment variable is checked first, then the system property of the same name, and
      // after that the configuration, which defaults to "ssi".
      String key = getPropValFromEnvVariableOrSystemProperties("biSecurityDefaultServiceInstanceKey");

      // if SSI not defined then look in config
      if (StringUtils.isEmpty(key))
      {
         key = getPropertyValueWithDefault(SecurityConfigurationProperties.DEFAULT_SERVICE_INSTANCE_KEY, "ssi");
      }

      return key;
   }

   @Override
   public boolean isBICloudProfile()
   {
      String profile = getDeploymentProfile();
      if (profile != null)
      {
         // Only "bics" and "dvcs" count as cloud profiles. With no management object the profile
         // is "dvcs", so this returns true.
         return "bics".equals(profile) || "dvcs".equals(profile);
      }
      else
      {
         // Reached only when getDeploymentProfile returned null, that is when the config object's
         // profile was null.
         _log.log(Level.WARNING, "error reading Management object");
      }
      return false;
   }

   /**
    * getDefaultIDDName - retrieves the default identity domain name.
    *
    * If defaultIDDName is not set and identity domain not enabled, then set it to default
    */
   @Override
   public String getDefaultIDDName()
   {
      String key = getPropValFromEnvVariableOrSystemProperties("biSecurityDefaultIdentityDomainName");

      if (StringUtils.isEmpty(key))
      {
         key = getPropertyValueWithDefault(SecurityConfigurationProperties.DEFAULT_IDENTITY_DOMAIN_NAME, null);
      }

      // If nothing is found, "default" is used only when identity domains are disabled. With
      // identity domains enabled and no value set, the empty or null key is returned unchanged.
      if (StringUtils.isEmpty(key))
      {
         if (!isIdentityDomainEnabled())
         {
            key = "default";
         }
      }

      return key;
   }

   @Override
   public String getGBUAdminDefaultPermissions()
   {
      return getPropValFromEnvVariableOrConfig(SecurityConfigurationProperties.GBU_ADMIN_DEFAULT_PERMISSIONS);
   }

   @Override
   public String getBIRoutingTableFilePath()
   {
      return getPropValFromEnvVariableOrConfig(SecurityConfigurationProperties.BI_ROUTING_TABLE_FILE_PATH);
   }

   @Override
   public boolean isBIRoutingTableFileBased()
   {
      String filePath = getBIRoutingTableFilePath();
      // All three must hold: a file-based policy store, a file-based identity store and a
      // non-empty routing table path.
      return isBIPolicyStoreFileBased() && isBIIdentityStoreFileBased() && !StringUtils.isEmpty(filePath);
   }

   @Override
   public boolean isDisplayNameSearchSupported()
   {
      // The property defaults to "false", so only an explicit case-insensitive "true" enables
      // display name search.
      String propertyValue = getPropertyValueWithDefault(SecurityConfigurationProperties.DISPLAY_NAME_SEARCH_SUPPORTED, "false");
      return Boolean.valueOf(propertyValue);
   }

   @Override
   public boolean ignorePatternSearch()
   {
      // The property defaults to "false", so pattern search is ignored only when the property is
      // configured as "true".
      final String propertyValue = getPropertyValueWithDefault(SecurityConfigurationProperties.IGNORE_PATTERN_SEARCH, "false");
      return Boolean.valueOf(propertyValue);
   }
}
