package oracle.bi.security.config;

import java.net.URI;

/**
 * SecurityConfiguration.
 * <p>
 * This interface provides access to security related parameters. Mainly
 * it supports two kinds of method: 1) to return the value of a property described in the
 * SecurityConfigurationProperties enum class and 2) to return the value of
 * a parameter that can be retrieved from BI central configuration
 * <p> 
 */
public interface SecurityConfiguration
{
   /**
    * Get the Domain name suffix required to be appended to short service instance name. e.g. domainName or localhost.
    * @return the domain name suffix. eg. abc.localhost
    */
   public String getDomainNameSuffix();

   /**
    * Returns the value of property based on its key from the configuration provider. If the property is not found,
    * it returns the default or the null value as determined by the defaultValue parameter.
    * @param property the property to get the value (enum)
    * @param defaultValue default value to return is property not found. May be null.
    * @return the property value or the default value if property is not found.        
    */
   public String getPropertyValueWithDefault(SecurityConfigurationProperties property, String defaultValue);

   /**
    * Determines if the value of a configuration property is "true".
    * @param property the property to get the value (enum)
    * @return true if the value is "true"; false if "false" or if the property is not found.
    */
   public boolean isPropertyTrue(SecurityConfigurationProperties property);

   /**
    * Determines if identity domains are enabled by retrieving the property value of {@link SecurityConfigurationProperties#IDENTITY_DOMAIN_ENABLED} and checking 
    * if its value is true.
    * @return true if identity domains are enabled
    */
   public boolean isIdentityDomainEnabled();

   /**
    * Determines if single sign on is enabled by checking the BI central configuration.
    * @return true if single sign on is enabled
    */
   public boolean isSSOEnabled();

   /**
    * Get the value of the property INTERNAL_SESSION_TOKEN_EXPIRY_TIME as an integer.
    * @return the value of the internal session token expiry time, or a default
    * of 14400 if none found.
    */
   public int getInternalSessionTokenExpiry();

   /**
    * Determines if multiple service instance for BI is enabled by checking whether the service instance
    * limit in the BI central configuration is greater than 1.
    * @return true if multiple service instance for BI is enabled
    */
   public boolean isMultipleServiceInstanceEnabled();

   /**
    * Determines if platform is running in partitioned (multitenant) mode.
    * @return true if platform is multitenant, otherwise false.
    */
   public boolean isPartitioned();

   /**
    * Returns the configured URL to logoff from the SSO provider.
    * This method should return null if the configuration property failed to load, or is
    * missing/empty (no exceptions thrown).
    * @return the configured URL to logoff from the SSO provider, or null if not found
    */
   public URI getSSOLogoffURL();

   /**
    * Returns the deployment profile be checking it from BI central config.
    *
    * @return the deployment profile such as l2 or bics
    */
   public String getDeploymentProfile();

   /**
    * Determines if the BI identity store is enabled by retrieving the property value of {@link SecurityConfigurationProperties#BI_IDENTITY_STORE_ENABLED} and checking 
    * if its value is true.
    * 
    * If property exists in env variable, will use that. Otherwise, will use the property from config file. 
    * If property does not exist env variable or in the config, then default to false
    * @return true if BI identity store is enabled
    */
   public boolean isBIIdentityStoreEnabled();

   /**
    * Determines if the BI identity store data is file based by checking
    * if its a file based instance or not.
    * @return true if BI identity store data is file based
    */
   public boolean isBIIdentityStoreFileBased();

   /**
    * Returns the configured file path for the BI identity store file of  property value of {@link SecurityConfigurationProperties#BI_IDENTITY_STORE_FILE_PATH}
    * This value may be overridden by the value from an env variable with the same name
    * @return file path for the BI identity store file
    */
   public String getBIIdentityStoreFilePath();

   /**
    * Determines if the BI permissions and content table file directory by checking the directories configured file of property value of {@link SecurityConfigurationProperties#BI_PERMISSIONS_DIR_PATH}
    * This value may be overridden by the value from an env variable with the same name
    * @return directory path for the BI permissions file
    */
   public String getBIPermissionsDirectory();

   /**
    * Returns the configured file path for the BI Policy Store file of  property value of {@link SecurityConfigurationProperties#BI_POLICY_STORE_FILE_PATH}
    * @return file path for the obi_permission.xml file
    */
   public String getBIPolicyStoreFilePath();

   /**
    * Determines if the BI policy store is enabled by retrieving the property value of {@link SecurityConfigurationProperties#BI_POLICY_STORE_ENABLED} and checking 
    * if its value is true.
    * If property exists in env variable, will use that. Otherwise, will use the property from config file. 
    * If property does not exist env variable or in the config, then defaults to false
    * @return true if BI policy store is enabled
    */
   public boolean isBIPolicyStoreEnabled();

   /**
    * Determines if the BI policy store data is file based by checking
    * if its a file based instance or not.
    * @return true if BI policy store data is file based
    */
   public boolean isBIPolicyStoreFileBased();

   /**
    * Determines if the BI credential store is enabled by retrieving the property value of {@link SecurityConfigurationProperties#BI_CREDENTIAL_STORE_ENABLED} 
    * and checking if its value is true. If property exists in env variable, will use that. Otherwise, will use the property from config file. 
    * If property does not exist env variable or in the config, then defaults to false.
    * @return true if BI credential store is enabled
    */
   public boolean isBICredentialStoreEnabled();

   /**
    * Check if deploymentprofile is "bics" or "dvcs" means cloud profile.
    * @return true is cloud profile.
    */
   public boolean isBICloudProfile();

   /**
    * Returns the Default_Service_Instance_Key configuration property, which will be used to extract the Service Instance Key (i.e., the SSI/PODI value provided by
    * the SSO Server within the user's session) to extract user directory information e.g. group membership list etc for non-provisioned user. This configuration
    * property has a default value of "ssi".
    * Note - This order "biSecurityDefaultServiceInstanceKey" from env variable and then from property files.
    * 
    * @return default SIKey value.
    */
   public String getDefaultSIKey();

   /**
    * Determines the default identity domain name when provisioning is not enabled.
    * @return the default identity domain name when provisioning is not enabled.
    */
   public String getDefaultIDDName();

   /**
    * Default permission for GBU administrators
    * @return default GBU administrator permissions
    **/
   public String getGBUAdminDefaultPermissions();

   /**
    * Returns the configured file path for routing table file
    * @return file path for routing table file
    */
   public String getBIRoutingTableFilePath();

   /**
    * Determines if routing table is enabled or not
    * @return true or false depending on if routing table is enabled or not
    */
   public boolean isBIRoutingTableFileBased();

   /**
    * isDisplayNameSearchSupported
    * @return if display name search supported or not
    */
   public boolean isDisplayNameSearchSupported();

   /**
    * WorkaroundPatternSearchAIDCS
    * @return true if short Id can be used with search function, by ignoring pattern
    */
   public boolean ignorePatternSearch();

}
