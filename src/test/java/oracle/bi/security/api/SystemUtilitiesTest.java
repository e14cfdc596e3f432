/*
 * Covers three utilities that need the started application. The first is encryption with the
 * system user's token. The second is the metrics collector writing an impersonation measure to a
 * per-service log file. The third is reading the role mappings of service instance ssi and copying
 * them to a mappings.json file that reads back the same. The metrics test points the log directory
 * at a temporary folder through a system property and clears the property afterwards.
 */
package oracle.bi.security.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.bi.security.WebApp;
import oracle.bi.security.mapping.BIAppModuleMappings;
import oracle.bi.security.metrics.MetricsCollector;
import oracle.bi.security.metrics.SecurityMetricsFileManager;
import oracle.bi.security.metrics.SecurityServiceMeasure;
import oracle.bi.security.system.SystemUser;

/** System user encryption, impersonation metrics and role mappings, beside the running application. */
public class SystemUtilitiesTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // Called only to start the application; no test here uses the URL.
    WebApp.url();
  }

  @Test
  public void encryptsAndDecryptsWithTheSystemUserToken() throws Exception
  {
    SystemUser systemUser = SystemUser.getInstance();
    String encrypted = systemUser.encryptWithSystemUserToken("a secret value");
    // The ciphertext must differ from the plain text, and decrypting it must give the plain text
    // back.
    assertNotEquals("a secret value", encrypted);
    assertEquals("a secret value", systemUser.decryptWithSystemUserToken(encrypted));
    // A string that did not come from encryptWithSystemUserToken is refused with OBI-SEC-99999.
    Expect.refused("OBI-SEC-99999", () -> systemUser.decryptWithSystemUserToken("bm90IGVuY3J5cHRlZA"));
    // The system user's password must equal WebApp.SYSTEM_PASSWORD.
    assertEquals(WebApp.SYSTEM_PASSWORD, new String(systemUser.getSystemUserPassword()));
  }

  @Test
  public void writesTheImpersonationMeasureUnderTheMetricsDirectory() throws Exception
  {
    Path metrics = Files.createTempDirectory("metrics");
    // Must be set before the file manager below is created, so that the log file is placed under
    // the temporary directory, as checked after shutdown.
    System.setProperty(SecurityMetricsFileManager.LOG_DIR, metrics.toString());
    try
    {
      File log = new SecurityMetricsFileManager().getCurrentLogFileForService("ssi");
      MetricsCollector collector = new MetricsCollector().configure();
      collector.addMeasure(new SecurityServiceMeasure().withServiceInstanceKey("ssi").withSource(MetricsCollector.class.getName())
          .withUserName("alice").withUserRoles(Collections.singleton("BIConsumer")));
      // Polls every 50 ms up to 100 times, about 5 s in all, until the log has content; the checks
      // below run even if it stays empty.
      for (int i = 0; i < 100 && log.length() == 0; i++)
      {
        Thread.sleep(50);
      }
      collector.shutdown();
      assertTrue(log.toPath().startsWith(metrics));
      List<String> lines = Files.readAllLines(log.toPath());
      // The first line must end with the user name and role, each preceded by a | separator.
      assertTrue(lines.toString(), lines.get(0).endsWith("|alice|BIConsumer"));
    }
    finally
    {
      // Cleared so that later tests in the same JVM use the default log directory again.
      System.clearProperty(SecurityMetricsFileManager.LOG_DIR);
    }
  }

  @Test
  public void copiesTheRoleMappingsOfTheServiceInstanceToMappingsJson() throws Exception
  {
    BIAppModuleMappings mappings = BIAppModuleMappings.getBIAppModuleMappingsFromServiceLCM("ssi");
    // The first role definition of ssi must be BIConsumer.
    assertEquals("BIConsumer", mappings.getRoleDefinitions().get(0).biRole);
    Path dir = Files.createTempDirectory("mappings");
    BIAppModuleMappings.downloadMappingsContent(dir.toFile(), "ssi", Logger.getLogger(getClass().getName()));
    // The toString forms are compared, so this checks that the file written by
    // downloadMappingsContent reads back to the same mappings.
    assertEquals(mappings.toString(), BIAppModuleMappings.getBIAppModuleMappings(dir.resolve("mappings.json").toFile()).toString());
    // Writing to dir/missing, a path that was never created, is refused with OBI-SEC-09100.
    Expect.refused("OBI-SEC-09100", () -> BIAppModuleMappings.writeMappingsStringToFile(mappings.toString(), dir.resolve("missing")));
  }
}
