/*
 * Stand-in for the outside library class oracle.bi.base.lcm.api.Management (the domain
 * life-cycle management API). No registry serves that library, so this class was written for
 * this project from its callers (SecurityMetricsFileManager, and DomainSecurityConfiguration,
 * which loads it by reflection). It holds only the members those callers use.
 */
package oracle.bi.base.lcm.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;

/**
 * Central settings of one domain, read from a plain Java properties file.
 * <p>
 * The file is {@code <domainHome>/bi-security/management.properties} (see {@link #SETTINGS_FILE}).
 * It is read once, when the object is built. A missing file is the same as an empty one. Values
 * are trimmed, and a key whose value is blank counts as missing. Keys and their defaults:
 * </p>
 * <table summary="keys">
 * <tr><th>key</th><th>read by</th><th>default</th></tr>
 * <tr><td>{@code servicesDomainNameSuffix}</td><td>{@link Environment#getServicesDomainNameSuffix()}</td>
 *     <td>{@code null}</td></tr>
 * <tr><td>{@code ssoEnabled}</td><td>{@link Config#isSSOEnabled()}; {@code true} or {@code false},
 *     any letter case</td><td>{@code false}</td></tr>
 * <tr><td>{@code serviceInstanceLimit}</td><td>{@link Config#getServiceInstanceLimit()}; an integer
 *     of at least 1</td><td>{@code 1}</td></tr>
 * <tr><td>{@code deploymentProfile}</td><td>{@link Config#getProfile()}</td><td>{@code null} (no
 *     profile configured)</td></tr>
 * <tr><td>{@code logoffURL}</td><td>{@link #getLogoffURL()}; a URI</td><td>{@code null}</td></tr>
 * <tr><td>{@code singletonDataDirectory}</td><td>{@link #getSingletonDataDirectory()}; a relative
 *     path is resolved against the domain home</td><td>{@code <domainHome>/singleton-data}</td></tr>
 * </table>
 * <p>
 * A value that cannot be parsed (for example {@code ssoEnabled=yes} or
 * {@code serviceInstanceLimit=0}) makes its getter throw {@link IllegalStateException} naming the
 * key and the file. A file that exists but cannot be read makes the constructor throw
 * {@link UncheckedIOException}.
 * </p>
 * <p>
 * The object, and the {@link Environment} and {@link Config} views it hands out, are public
 * classes with public methods so they can be used through reflection.
 * </p>
 */
public class Management
{
   /** Location of the settings file, relative to the domain home. */
   public static final String SETTINGS_FILE = "bi-security/management.properties";

   /** Key of the services domain name suffix. */
   public static final String KEY_SERVICES_DOMAIN_NAME_SUFFIX = "servicesDomainNameSuffix";
   /** Key of the single sign-on switch. */
   public static final String KEY_SSO_ENABLED = "ssoEnabled";
   /** Key of the service instance limit. */
   public static final String KEY_SERVICE_INSTANCE_LIMIT = "serviceInstanceLimit";
   /** Key of the deployment profile. */
   public static final String KEY_DEPLOYMENT_PROFILE = "deploymentProfile";
   /** Key of the single sign-on log-off URL. */
   public static final String KEY_LOGOFF_URL = "logoffURL";
   /** Key of the singleton data directory. */
   public static final String KEY_SINGLETON_DATA_DIRECTORY = "singletonDataDirectory";

   /** Singleton data directory used when none is configured, relative to the domain home. */
   public static final String DEFAULT_SINGLETON_DATA_DIRECTORY = "singleton-data";

   private final Path _domainHome;
   private final Path _settingsFile;
   private final Properties _settings;
   private final Environment _environment;
   private final Config _config;

   /**
    * Reads the settings of the given domain.
    *
    * @param domainHome the domain home directory; must not be null
    * @throws UncheckedIOException if the settings file exists but cannot be read
    */
   public Management(Path domainHome)
   {
      _domainHome = Objects.requireNonNull(domainHome, "domainHome").toAbsolutePath().normalize();
      _settingsFile = _domainHome.resolve(SETTINGS_FILE);
      _settings = load(_settingsFile);
      _environment = new Environment();
      _config = new Config();
   }

   private static Properties load(Path file)
   {
      Properties props = new Properties();
      try (InputStream in = Files.newInputStream(file))
      {
         props.load(in);
      }
      catch (NoSuchFileException missing)
      {
         // No file: every key takes its default.
      }
      catch (IOException ex)
      {
         throw new UncheckedIOException("Cannot read domain settings file " + file, ex);
      }
      return props;
   }

   /** Returns the trimmed value of a key, or null when it is missing or blank. */
   private String value(String key)
   {
      String v = _settings.getProperty(key);
      if (v == null)
      {
         return null;
      }
      v = v.trim();
      return v.isEmpty() ? null : v;
   }

   private IllegalStateException badValue(String key, String value, String expected, Exception cause)
   {
      IllegalStateException ex = new IllegalStateException("Invalid value '" + value + "' for key '" + key
            + "' in " + _settingsFile + ": expected " + expected);
      if (cause != null)
      {
         ex.initCause(cause);
      }
      return ex;
   }

   /**
    * @return the environment view of the domain settings
    */
   public Environment getEnvironment()
   {
      return _environment;
   }

   /**
    * @return the configuration view of the domain settings
    */
   public Config getConfig()
   {
      return _config;
   }

   /**
    * @return the configured single sign-on log-off URL, or null when none is configured
    * @throws IllegalStateException if the configured value is not a valid URI
    */
   public URI getLogoffURL()
   {
      String v = value(KEY_LOGOFF_URL);
      if (v == null)
      {
         return null;
      }
      try
      {
         return new URI(v);
      }
      catch (URISyntaxException ex)
      {
         throw badValue(KEY_LOGOFF_URL, v, "a URI", ex);
      }
   }

   /**
    * Returns the directory for data kept once per domain. The directory is not created.
    *
    * @return the configured directory (relative values resolved against the domain home), or
    *         {@code <domainHome>/singleton-data}
    * @throws IllegalStateException if the configured value is not a valid path
    */
   public Path getSingletonDataDirectory()
   {
      String v = value(KEY_SINGLETON_DATA_DIRECTORY);
      if (v == null)
      {
         return _domainHome.resolve(DEFAULT_SINGLETON_DATA_DIRECTORY);
      }
      try
      {
         return _domainHome.resolve(v).normalize();
      }
      catch (java.nio.file.InvalidPathException ex)
      {
         throw badValue(KEY_SINGLETON_DATA_DIRECTORY, v, "a file system path", ex);
      }
   }

   /**
    * Environment settings of the domain.
    */
   public class Environment
   {
      Environment()
      {
      }

      /**
       * @return the suffix appended to service domain names, or null when none is configured
       */
      public String getServicesDomainNameSuffix()
      {
         return value(KEY_SERVICES_DOMAIN_NAME_SUFFIX);
      }
   }

   /**
    * Configuration settings of the domain.
    */
   public class Config
   {
      Config()
      {
      }

      /**
       * @return whether single sign-on is enabled; false when not configured
       * @throws IllegalStateException if the value is neither true nor false
       */
      public boolean isSSOEnabled()
      {
         String v = value(KEY_SSO_ENABLED);
         if (v == null)
         {
            return false;
         }
         switch (v.toLowerCase(Locale.ROOT))
         {
            case "true":
               return true;
            case "false":
               return false;
            default:
               throw badValue(KEY_SSO_ENABLED, v, "true or false", null);
         }
      }

      /**
       * @return the maximum number of service instances; 1 when not configured
       * @throws IllegalStateException if the value is not an integer of at least 1
       */
      public int getServiceInstanceLimit()
      {
         String v = value(KEY_SERVICE_INSTANCE_LIMIT);
         if (v == null)
         {
            return 1;
         }
         int limit;
         try
         {
            limit = Integer.parseInt(v);
         }
         catch (NumberFormatException ex)
         {
            throw badValue(KEY_SERVICE_INSTANCE_LIMIT, v, "an integer of at least 1", ex);
         }
         if (limit < 1)
         {
            throw badValue(KEY_SERVICE_INSTANCE_LIMIT, v, "an integer of at least 1", null);
         }
         return limit;
      }

      /**
       * @return the deployment profile name, or null when none is configured
       */
      public String getProfile()
      {
         return value(KEY_DEPLOYMENT_PROFILE);
      }
   }
}
