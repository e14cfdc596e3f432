/*
 * Runs the identity store API directly against the PostgreSQL-backed configuration that DbWebApp
 * loads. The store is built once for service instance ssi and shared by all tests. The paging test
 * relies on the seeded data: four users, two groups starting with A, and carol in Readers. The
 * write tests create their own user or group, remove it in finally, and then check that it is
 * gone.
 */
package oracle.bi.security.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.entity.BasicGroupEntryImpl;
import oracle.bi.security.entity.BasicUserEntryImpl;
import oracle.bi.security.identity.BIIdentityStore;
import oracle.bi.security.identity.BIIdentityStoreException;
import oracle.bi.security.identity.BIIdentityStoreFactory;
import oracle.bi.security.identity.BIIdentityStoreStatusCode;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecuritySearchResults;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.basic.BasicSearchDescriptor;

/** The identity store on the PostgreSQL database of .ci/postgres, through its API. */
public class IdentityStoreDbTest
{
  /**
   * Set once before the class; the tests share it and must leave the seed data as they found it.
   */
  private static BIIdentityStore store;

  @BeforeClass
  public static void start() throws Exception
  {
    // Loads the database configuration before the store is built, as the configuration is read
    // once per JVM.
    DbWebApp.url();
    store = new BIIdentityStoreFactory().getBIIdentityStore(SecurityContextFactory.getSecurityContext("ssi"));
  }

  /**
   * Keeps the order in which the collection yields the entries, so list comparisons below also
   * check result order.
   */
  private static List<String> names(Collection<? extends BIEntry> entries)
  {
    List<String> names = new ArrayList<>();
    entries.forEach(entry -> names.add(entry.getName()));
    return names;
  }

  /**
   * The window counts from 1 and includes both ends: entities(1, 2) asks for the first two entries
   * and entities(3, 4) for the next two.
   */
  private static BISearchOptions entities(int start, int end) throws Exception
  {
    BISearchOptions options = new BISearchOptions();
    options.setRequestedEntities(start, end);
    return options;
  }

  @Test
  public void searchesUsersAndGroupsAPageAtATime() throws Exception
  {
    BasicSearchDescriptor all = new BasicSearchDescriptor(BISearchAttribute.NAME, "*");
    // Of the four matches, the window 1 to 2 returns alice and bob in name order, with a total of
    // 4 and more to come.
    BISecuritySearchResults<BIUserEntry> first = store.searchUsers(all, entities(1, 2), null);
    assertEquals(Arrays.asList("alice", "bob"), names(first.getItems()));
    assertEquals(4, first.getTotalResult());
    assertTrue(first.hasMore());
    BISecuritySearchResults<BIUserEntry> second = store.searchUsers(all, entities(3, 4), null);
    assertEquals(Arrays.asList("carol", "dave"), names(second.getItems()));
    // The window 3 to 4 reaches the last match, so hasMore is false.
    assertFalse(second.hasMore());

    // A* matches two groups; a one-entry window returns Admins, and hasMore stays true.
    BISecuritySearchResults<BIGroupEntry> groups = store.searchGroups(new BasicSearchDescriptor(BISearchAttribute.NAME, "A*"), entities(1, 1), null);
    assertEquals(Collections.singletonList("Admins"), names(groups.getItems()));
    assertEquals(2, groups.getTotalResult());
    assertTrue(groups.hasMore());
  }

  @Test
  public void createsUpdatesAndDeletesAUser() throws Exception
  {
    BasicUserEntryImpl erin = new BasicUserEntryImpl("erin", "Erin Evans", "Temporary");
    erin.setPassword("Erin.Pass1".toCharArray());
    assertEquals(BIIdentityStoreStatusCode.SUCCESS, store.createUsers(Collections.singleton(erin)).getOperationStatusCode());
    try
    {
      BasicUserEntryImpl again = new BasicUserEntryImpl("erin");
      again.setPassword("Other.Pass1".toCharArray());
      // A duplicate user name gives a status other than SUCCESS instead of throwing.
      assertNotEquals(BIIdentityStoreStatusCode.SUCCESS, store.createUsers(Collections.singleton(again)).getOperationStatusCode());
      // This call throws if the password is refused, so the call alone checks that creation stored
      // the password.
      store.getAuthenticatedUserProfile("erin", "Erin.Pass1".toCharArray());

      erin.setDisplayName("Erin Ellis");
      // The same object is passed back, so only its changed display name differs from the stored
      // user.
      store.updateUsers(Collections.singleton(erin));
      assertEquals("Erin Ellis", store.getUserProfile("erin").getDisplayName());

      assertEquals(BIIdentityStoreStatusCode.SUCCESS, store.resetUserPassword("erin", "Erin.Pass2".toCharArray()).getOperationStatusCode());
      store.getAuthenticatedUserProfile("erin", "Erin.Pass2".toCharArray());
      try
      {
        // The old password must now fail; fail throws an AssertionError, which the catch below
        // does not take.
        store.getAuthenticatedUserProfile("erin", "Erin.Pass1".toCharArray());
        fail("old password accepted");
      }
      catch (BIIdentityStoreException expected)
      {
      }
    }
    finally
    {
      // The delete reports a status per name, read here under erin.
      assertEquals(BIIdentityStoreStatusCode.SUCCESS, store.deleteUsers(Collections.singleton("erin")).getStatusCodes().get("erin"));
    }
    assertFalse(store.userExists("erin"));
  }

  @Test
  public void createsAGroupWithMembersAndDeletesIt() throws Exception
  {
    BasicGroupEntryImpl editors = new BasicGroupEntryImpl("Editors", "Editors", "Temporary");
    assertEquals(BIIdentityStoreStatusCode.SUCCESS, store.createGroups(Collections.singleton(editors)).getOperationStatusCode());
    try
    {
      // A user and a group are added together, so Admins becomes a group nested in Editors.
      store.addGroupMembers(Arrays.asList(new BasicUserEntryImpl("carol"), new BasicGroupEntryImpl("Admins")), editors);
      // Compared as sets, so the order of members does not matter to the check.
      assertEquals(new HashSet<>(Arrays.asList("carol", "Admins")), new HashSet<>(names(store.getGroupMembers(editors, new BISearchOptions(), null).getItems())));
      // carol already belongs to Readers, so the new membership gives two groups.
      assertEquals(new HashSet<>(Arrays.asList("Editors", "Readers")), new HashSet<>(names(store.getGroupsForUser("carol", null))));

      editors.setDescription("People who edit content");
      store.updateGroups(Collections.singleton(editors));
      assertEquals("People who edit content", store.getGroupProfile("Editors").getDescription());

      store.removeGroupMembers(Collections.singleton(new BasicUserEntryImpl("carol")), editors);
      // After removal, only the seeded Readers membership remains.
      assertEquals(Collections.singletonList("Readers"), names(store.getGroupsForUser("carol", null)));
    }
    finally
    {
      assertEquals(BIIdentityStoreStatusCode.SUCCESS, store.deleteGroups(Collections.singleton("Editors")).getStatusCodes().get("Editors"));
    }
    assertFalse(store.groupExists("Editors"));
  }

  @Test
  public void answersForAnUnknownGroup() throws Exception
  {
    // An unknown group gives false and, below, a null profile rather than an exception.
    assertFalse(store.groupExists("Nobody"));
    assertNull(store.getGroupProfile("Nobody"));
    // Adding members to a group that does not exist fails as a whole with FAILED.
    assertEquals(BIIdentityStoreStatusCode.FAILED,
        store.addGroupMembers(Collections.singleton(new BasicUserEntryImpl("carol")), new BasicGroupEntryImpl("Nobody")).getOperationStatusCode());
    // Deleting it reports GROUP_NOT_FOUND under its name, unlike the FAILED of the add.
    assertEquals(BIIdentityStoreStatusCode.GROUP_NOT_FOUND, store.deleteGroups(Collections.singleton("Nobody")).getStatusCodes().get("Nobody"));
  }
}
