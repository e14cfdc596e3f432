/*
 * Checks the database routing table through the MT table from the factory. It looks up the seeded
 * ssi mapping, then adds an acme-sales key and finds it again. It also checks that a second add of
 * the same key is refused. The added row is removed in finally, and the last lookup then goes to
 * the database.
 */
package oracle.bi.security.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.AbstractMap.SimpleEntry;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.bi.security.context.BIRoutingTableFactory;
import oracle.bi.security.context.BISecurityContextException;
import oracle.bi.security.context.BISecurityRoutingTable;
import oracle.bi.security.model.BISecurityContext;

/** The routing table in the PostgreSQL database. */
public class RoutingTableDbTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    DbWebApp.url();
  }

  @Test
  public void findsAddsAndRemovesServiceInstances() throws Exception
  {
    // Asks the factory for the table of the MT configuration type.
    BISecurityRoutingTable table = BIRoutingTableFactory.getBIRoutingTable(BISecurityContext.CONFIGTYPE.MT);
    // The seeded pair ssi/default maps to service instance key ssi.
    assertEquals("ssi", table.findTenantInfo(new SimpleEntry<>("ssi", "default")));

    table.addTenantInfo("acme", "sales", "acme-sales");
    try
    {
      // The key maps back to a pair holding the first two arguments of addTenantInfo in reverse
      // order: sales, then acme.
      assertEquals(new SimpleEntry<>("sales", "acme"), table.findServiceInstanceKey("acme-sales"));
      try
      {
        // the key is cached; the add fails only because the database holds the row
        table.addTenantInfo("acme", "sales", "acme-sales");
        fail("added twice");
      }
      catch (BISecurityContextException expected)
      {
      }
    }
    finally
    {
      // Runs even if a check failed, so the row does not stay behind for the next run.
      table.removeTenantInfo("acme-sales");
    }
    // no longer cached: asks the database
    assertNull(table.findServiceInstanceKey("acme-sales"));
  }
}
