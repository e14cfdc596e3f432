package oracle.bi.security.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.util.BISecurityCoreUtils;

/**
 * Class representing security configuration for from a properties file.
 * <p>
 * This is an internal infrastructure class.
 * </p>
 * 
 */
class PropertiesFileConfigurationDelegate implements SecurityConfigurationDelegate
{
   private static final Logger _log = SecurityLoggerFactory.getLogger(SecurityLoggers.CONFIGURATION_LOGGER);
   private Properties          _properties;

   /**
    * Loads the security configuration properties file and, if a profile is given,
    * the profile specific properties file.
    * @param profile the deployment profile, may be null or empty.
    */

   PropertiesFileConfigurationDelegate(String profile)
   {
      /*
       * Get values from properties file under
       * <BI config dir>/bi-security/config.properties
       */
      _log.log(Level.FINE, "Initialising security configuration from properties file.");
      String biConfigDirectoryPath = BISecurityCoreUtils.getBIConfigDir();
      String configFilePath = biConfigDirectoryPath + "/bi-security/config.properties";
      _properties = new Properties();

      // populate security configuration properties
      try
      {
         _log.log(Level.FINE, "Reading BI security configuration properties file: " + configFilePath);
         // The base file is loaded first. The profile file loads into the same Properties
         // afterwards, so its values win on duplicate keys.
         loadPropertiesFromFile(configFilePath);
      }
      catch (FileNotFoundException e1)
      {
         // A missing base file is logged and construction continues. Only profile values, or none,
         // are then available.
         _log.log(Level.SEVERE, "BI security configuration properties file is NOT present at: " + configFilePath);
      }

      if (profile != null && !profile.isEmpty())
      {
         String biHome = BISecurityCoreUtils.getBIProductHome();
         // For example, the profile "dvcs" reads <product
         // home>/modules/oracle.bi.security/dvcs.properties.
         String profileConfigFilePath = biHome + "/modules/oracle.bi.security/" + profile + ".properties";
         try
         {
            loadPropertiesFromFile(profileConfigFilePath);
         }
         catch (FileNotFoundException e)
         {
            _log.log(Level.WARNING, "Profile specific config file is not present: " + profileConfigFilePath);
         }
      }

      // The complete property set is logged at FINE.
      _log.log(Level.FINE, "BI security configuration properties loaded. Data=" + _properties.toString());

   }

   private void loadPropertiesFromFile(String filePath)
         throws FileNotFoundException
   {
      File file = new File(filePath);

      // opened outside the try so that a missing file is reported to the caller
      FileInputStream fis = new FileInputStream(file);
      // The platform default charset is used. The reader is closed here, which also closes fis.
      try (Reader configReader = new InputStreamReader(fis, Charset.defaultCharset()))
      {
         _properties.load(configReader);
      }
      catch (IOException ex)
      {
         // Read errors are logged and not propagated, so the caller cannot tell them apart from
         // success.
         _log.log(Level.SEVERE, "Error while loading properties from " + filePath + ". Error: " + ex.getLocalizedMessage());
      }
   }

   @Override
   public final String getPropertyValueWithDefault(SecurityConfigurationProperties property, String defaultValue)
   {
      String result = defaultValue;
      if (_properties != null)
      {
         // Keys absent from both files return defaultValue.
         result = _properties.getProperty(property.toString(), defaultValue);
      }

      return result;
   }

}
