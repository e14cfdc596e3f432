package oracle.bi.security.db;

import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;

import oracle.bi.security.WebApp;
import oracle.bi.security.config.SecurityConfigurationFactory;

/**
 * The application in its database mode, as mvn jetty:run -Pdb starts it: configuration from
 * config/db (identity store and routing table in the database) and jdbc/BIPlatformDatasource bound
 * by config/db/jetty-context.xml to the PostgreSQL database of .ci/postgres. Needs a JVM of its
 * own (the db-test execution), as the configuration is read once per JVM.
 */
final class DbWebApp
{
  private static boolean bound;

  private DbWebApp()
  {
  }

  /** Binds the data source and reads the database configuration, then starts the application. */
  static synchronized String url() throws Exception
  {
    if (!bound)
    {
      System.setProperty("oracle.bi.config.dir", "config/db");
      System.setProperty("oracle.bi.domain.dir", "config/domain");
      System.setProperty("oracle.bi.home.dir", "config");
      // read now: WebApp.url() points oracle.bi.config.dir at the file-based config/
      SecurityConfigurationFactory.getSecurityConfigurationInstance();
      new XmlConfiguration(Resource.newResource("config/db/jetty-context.xml")).configure(new WebAppContext());
      bound = true;
    }
    return WebApp.url();
  }
}
