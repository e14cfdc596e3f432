/*
 * Builds a temporary domain whose management.properties allows two service instances, then checks
 * that tenant and service names route to an instance key through the routing table. The system
 * properties are set in @BeforeClass before any security class reads them, because the
 * configuration type is fixed once per JVM. The second test adds a route, resolves it, removes it,
 * and checks that both a lookup of the removed route and a second route to an already routed
 * instance are refused.
 */
package oracle.bi.security.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.bi.security.WebApp;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.context.BIRoutingTableFactory;
import oracle.bi.security.context.BISecurityRoutingTable;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.model.BISecurityContext;

/**
 * Routing a tenant and service name to a service instance when the domain allows several. Needs a
 * JVM of its own: the configuration and the kind of context are fixed once per JVM.
 */
public class MultipleServiceInstanceTest
{
  @BeforeClass
  public static void severalServiceInstances() throws Exception
  {
    Path domain = Files.createTempDirectory("domain");
    Files.createDirectories(domain.resolve("bi-security"));
    // A limit of 2 is what the first test expects to make the configuration type MSI.
    Files.write(domain.resolve("bi-security/management.properties"), "serviceInstanceLimit=2\n".getBytes("UTF-8"));
    // The domain points at the temp directory while configuration and home stay on the shipped
    // directory, so user "alice" and instance "ssi" are still found.
    System.setProperty("oracle.bi.config.dir", "config");
    System.setProperty("oracle.bi.domain.dir", domain.toString());
    System.setProperty("oracle.bi.home.dir", "config");
    System.setProperty("oracle.bisecurity.sysuser.name", WebApp.SYSTEM_USER);
    System.setProperty("oracle.bisecurity.sysuser.cred", WebApp.SYSTEM_PASSWORD);
  }

  @Test
  public void aTenantAndServiceNameResolveToTheirServiceInstance() throws Exception
  {
    // Fails if anything in this JVM read the configuration before the properties above were set.
    assertEquals(BISecurityContext.CONFIGTYPE.MSI, BISecurityContext.configType);
    BISecurityContext context = SecurityContextFactory.getSecurityContext(null, "default", "ssi");
    assertEquals("ssi", context.getServiceInstanceKey());
    // Proves the routed context reaches a working identity store, not just a key.
    assertTrue(CentaurusFactory.getLocalCentaurus(context).getBIIdentityStore().userExists("alice"));
  }

  @Test
  public void anAddedEntryRoutesUntilItIsRemoved() throws Exception
  {
    // The table is fetched for whatever type the JVM settled on, which the first test expects to
    // be MSI.
    BISecurityRoutingTable table = BIRoutingTableFactory.getBIRoutingTable(BISecurityContext.configType);
    table.addTenantInfo("default", "reports", "reports-si");
    assertEquals("reports-si", SecurityContextFactory.getSecurityContext(null, "default", "reports").getServiceInstanceKey());
    table.removeTenantInfo("reports-si");
    // After removal, resolving the same tenant and service is refused with this message ID.
    Expect.refused("OBI-SEC-01600", () -> SecurityContextFactory.getSecurityContext(null, "default", "reports"));
    // "ssi" already has a route, so adding a second service name for it is refused.
    Expect.refused("OBI-SEC-03101", () -> table.addTenantInfo("default", "other", "ssi"));
  }
}
