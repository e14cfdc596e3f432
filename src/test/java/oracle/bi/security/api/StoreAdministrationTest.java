/*
 * Exercises the identity store, the policy store and the authorization service through a local
 * Centaurus obtained for service instance ssi, once the application has been started. Each test
 * creates its own user, group or role and checks it through reads and sign-in. It then removes the
 * entries in a finally block, so reruns and later tests find the stores as before. The check after
 * each finally block confirms the removal. The tests share only the static centaurus, which is set
 * once before the class.
 */
package oracle.bi.security.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.bi.security.WebApp;
import oracle.bi.security.auth.AuthNandAuthZService;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.entity.BasicGroupEntryImpl;
import oracle.bi.security.entity.BasicUserEntryImpl;
import oracle.bi.security.identity.BIIdentityStore;
import oracle.bi.security.identity.BIIdentityStoreStatusCode;
import oracle.bi.security.model.BIPrincipalGrant;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.basic.BasicApplicationRoleEntry;
import oracle.bi.security.model.basic.BasicGroupEntry;
import oracle.bi.security.model.basic.BasicPermissionEntry;
import oracle.bi.security.model.basic.BasicPrincipalGrant;
import oracle.bi.security.model.basic.BasicSearchDescriptor;
import oracle.bi.security.model.basic.BasicUserEntry;
import oracle.bi.security.policy.BIInternalPolicyStore;
import oracle.bi.security.policy.BIPolicyStore;

/** Identity and policy store administration through the in-process API, beside the running application. */
public class StoreAdministrationTest
{
  /**
   * Set once in start and shared by every test; each test fetches the store it needs from it.
   */
  private static Centaurus centaurus;

  @BeforeClass
  public static void start() throws Exception
  {
    // Called to start the application before the Centaurus is created; the returned URL is not
    // used here.
    WebApp.url();
    centaurus = CentaurusFactory.getLocalCentaurus(SecurityContextFactory.getSecurityContext("ssi"));
  }

  @Test
  public void administersUsersAndGroupsWhoThenSignIn() throws Exception
  {
    BIIdentityStore ids = centaurus.getBIIdentityStore();
    BasicUserEntryImpl user = new BasicUserEntryImpl("erin", "Erin Evans", "API user");
    user.setPassword("Erin.Pass1".toCharArray());
    // Only user creation is checked for SUCCESS; the group creation and membership steps are
    // checked through the reads inside the try.
    assertEquals(BIIdentityStoreStatusCode.SUCCESS, ids.createUsers(Collections.singleton(user)).getOperationStatusCode());
    ids.createGroups(Collections.singleton(new BasicGroupEntryImpl("ApiGroup", "API group", "")));
    ids.addGroupMembers(Collections.singleton(new BasicUserEntry("erin")), new BasicGroupEntry("ApiGroup"));
    try
    {
      // An exact name search must return the new user first; get(0) throws if nothing is found.
      assertEquals("erin", ids.searchUsers(new BasicSearchDescriptor(BISearchAttribute.NAME, "erin")).get(0).getName());
      assertEquals("ApiGroup", ids.getGroupsForUser("erin", null).get(0).getName());
      // A fresh BasicGroupEntry with the same name serves as the update, so the group is matched
      // by name and its description becomes Renamed.
      ids.updateGroups(Collections.singleton(new BasicGroupEntry("ApiGroup", "API group", "Renamed")));
      assertEquals("Renamed", ids.getGroupProfile("ApiGroup").getDescription());
      // The entry names Erin with a capital E, while the profile is read back under erin, so the
      // check passes only if the store matches user names without regard to case.
      ids.updateUsers(Collections.singleton(new BasicUserEntry("Erin", "Erin Example", "API user")));
      assertEquals("Erin Example", ids.getUserProfile("erin").getDisplayName());
      // Sign-in with the password set at creation shows that the profile update left the
      // credential in place.
      assertEquals("erin", centaurus.authenticateUser("erin", "Erin.Pass1".toCharArray(), "en").getUser().getName());
      ids.removeGroupMembers(Collections.singleton(new BasicUserEntry("erin")), new BasicGroupEntry("ApiGroup"));
      // An empty list after removal also shows that no other group held the user.
      assertTrue(ids.getGroupsForUser("erin", null).isEmpty());
      // A wrong password for an existing user is refused with OBI-SEC-00020.
      Expect.refused("OBI-SEC-00020", () -> centaurus.authenticateUser("erin", "wrong".toCharArray(), "en"));
    }
    finally
    {
      // Users are deleted before the group, and both deletions run even when an assertion above
      // failed, so the same names can be created again on a rerun.
      ids.deleteUsers(Collections.singleton("erin"));
      ids.deleteGroups(Collections.singleton("ApiGroup"));
    }
    // Either entry still existing fails the test.
    assertFalse(ids.userExists("erin") || ids.groupExists("ApiGroup"));
  }

  @Test
  public void theSystemUserSignsInThoughNoStoreHoldsIt() throws Exception
  {
    // The system user's name and password come from WebApp, and sign-in still returns that user as
    // the authenticated one.
    assertEquals(WebApp.SYSTEM_USER,
        centaurus.authenticateUser(WebApp.SYSTEM_USER, WebApp.SYSTEM_PASSWORD.toCharArray(), "en").getUser().getName());
  }

  @Test
  public void administersARoleWhosePermissionsItsMembersHold() throws Exception
  {
    BIPolicyStore ps = centaurus.getBIPolicyStore();
    ps.createApplicationRoles(Collections.singleton(new BasicApplicationRoleEntry("ApiRole", "API role", "")));
    try
    {
      // One call adds a user and a group as members; carol is then checked below as a direct
      // member of the role.
      ps.addApplicationRoleMembers("ApiRole", Arrays.asList(new BasicUserEntry("carol"), new BasicGroupEntry("Admins")));
      BasicPrincipalGrant grant = new BasicPrincipalGrant();
      grant.setGrantName("content.write");
      grant.setGrantType(BIPrincipalGrant.GrantType.Permission);
      ((BIInternalPolicyStore) ps).addPermissionsToAppRole("ApiRole", Collections.<BIPrincipalGrant>singleton(grant));
      // The probe carries only the role name, so contains succeeds only if role entries compare
      // equal by name.
      assertTrue(ps.getDirectAppRolesForUser("carol").contains(new BasicApplicationRoleEntry("ApiRole")));
      assertEquals("content.write", ps.getPermissionsForAppRoles(Collections.singleton("ApiRole")).iterator().next().getName());
      AuthNandAuthZService authz = centaurus.getAuthNandAuthZService();
      // The content.write grant must let carol perform write on the resource catalog of type
      // oracle.bi.content.
      assertTrue(authz.hasPermission(new BasicPermissionEntry("catalog", "oracle.bi.content", "write"), "carol"));
      // An action on another resource type stays refused.
      assertFalse(authz.hasPermission(new BasicPermissionEntry("*", "oracle.bi.user", "impersonate"), "carol"));
      // a grant on the catalog alone is no grant on every resource of its type
      assertFalse(authz.hasPermission(new BasicPermissionEntry("*", "oracle.bi.content", "write"), "carol"));
    }
    finally
    {
      // Removes the role even when a check above failed.
      ps.deleteApplicationRoles(Collections.singleton("ApiRole"));
    }
    // Once the role is deleted, asking for its members is refused with OBI-SEC-00045 rather than
    // answered with an empty list.
    Expect.refused("OBI-SEC-00045", () -> ps.getDirectAppRoleMembersForAppRole("ApiRole"));
  }
}
