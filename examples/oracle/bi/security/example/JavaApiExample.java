/*
 * Runs each in-process security API once against the "ssi" service instance and prints every
 * call's result as "name -> value". A single security context and the local Centaurus built from
 * it feed every section, so all stores below act on that one instance. The sections run in a fixed
 * order: identity store, policy store, credential store, key store, access tokens, routing table,
 * then system user, metrics and module mappings. The policy checks in section 2 need the user,
 * group and role created just before them, which is why the deletes come after those checks.
 * Sections 3 and 5 share one credential map and remove what they add.
 */
package oracle.bi.security.example;

import java.io.File;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Logger;

import oracle.bi.security.auth.AuthNandAuthZService;
import oracle.bi.security.authtoken.BIAuthTokenService;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.context.BIRoutingTableFactory;
import oracle.bi.security.context.BISecurityRoutingTable;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.credential.BICredential;
import oracle.bi.security.credential.BICredentialStore;
import oracle.bi.security.credential.BICredentialStoreFactory;
import oracle.bi.security.credential.BIGenericCredential;
import oracle.bi.security.credential.BIPasswordCredential;
import oracle.bi.security.entity.BasicGroupEntryImpl;
import oracle.bi.security.entity.BasicUserEntryImpl;
import oracle.bi.security.identity.BIIdentityStore;
import oracle.bi.security.keystore.BIKeyStoreFactory;
import oracle.bi.security.mapping.BIAppModuleMappings;
import oracle.bi.security.metrics.MetricsCollector;
import oracle.bi.security.metrics.SecurityMetricsFileManager;
import oracle.bi.security.metrics.SecurityServiceMeasure;
import oracle.bi.security.model.BIPrincipalGrant;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.basic.BasicApplicationRoleEntry;
import oracle.bi.security.model.basic.BasicGroupEntry;
import oracle.bi.security.model.basic.BasicPermissionEntry;
import oracle.bi.security.model.basic.BasicPrincipalGrant;
import oracle.bi.security.model.basic.BasicSearchDescriptor;
import oracle.bi.security.model.basic.BasicUserEntry;
import oracle.bi.security.policy.BIInternalPolicyStore;
import oracle.bi.security.policy.BIPolicyStore;
import oracle.bi.security.system.SystemUser;
import oracle.idcs.IDCSTokenEndpoint;

/**
 * Calls the in-process Java API once per job on the shipped configuration and prints what each
 * call returned. Run it as the README says: mvn -B -q -Pexample compile exec:java
 */
public final class JavaApiExample
{
  /**
   * Credential map used by section 3 and by the token endpoint in section 5, which reads its
   * client credential from this map.
   */
  private static final String MAP = "oracle.bi.example";

  public static void main(String[] args) throws Exception
  {
    // Every store and service taken from this Centaurus is bound to the context of this service
    // instance key.
    BISecurityContext context = SecurityContextFactory.getSecurityContext("ssi");
    Centaurus centaurus = CentaurusFactory.getLocalCentaurus(context);

    System.out.println("1. Identity store");
    BIIdentityStore ids = centaurus.getBIIdentityStore();
    BasicUserEntryImpl erin = new BasicUserEntryImpl("erin", "Erin Evans", "Example user");
    // The password is set before createUsers so that authenticateUser further down can sign the
    // user in with the same characters.
    erin.setPassword("Erin.Pass1".toCharArray());
    // Write operations print only their status code, not the entries they return.
    print("createUsers", ids.createUsers(Collections.singleton(erin)).getOperationStatusCode());
    print("createGroups", ids.createGroups(Collections.singleton(new BasicGroupEntryImpl("Examples", "Examples", "Example group"))).getOperationStatusCode());
    // Membership is given by entries built from names alone, so only the names must match the user
    // and group created above.
    print("addGroupMembers", ids.addGroupMembers(Collections.singleton(new BasicUserEntry("erin")), new BasicGroupEntry("Examples")).getOperationStatusCode());
    print("searchUsers", ids.searchUsers(new BasicSearchDescriptor(BISearchAttribute.NAME, "erin")));
    print("searchGroups", ids.searchGroups(new BasicSearchDescriptor(BISearchAttribute.NAME, "Examples")));
    print("getGroupsForUser", ids.getGroupsForUser("erin", null));
    // A second entry with a new display name. getUserProfile then prints the display name, which
    // shows whether updateUsers replaced the one given at creation.
    BasicUserEntry profile = new BasicUserEntry("erin", "Erin Example", "Example user");
    profile.setMail("erin@example.com");
    print("updateUsers", ids.updateUsers(Collections.singleton(profile)).getOperationStatusCode());
    print("getUserProfile", ids.getUserProfile("erin").getDisplayName());
    print("authenticateUser", centaurus.authenticateUser("erin", "Erin.Pass1".toCharArray(), "en").getUser().getName());
    // Signs in the system user alongside the ordinary user, through the same Centaurus call.
    print("authenticateUser(system user)", centaurus.authenticateUser("BISystemUser", "BISystemPassword1".toCharArray(), "en").getUser().getName());

    System.out.println("2. Policy store");
    BIPolicyStore ps = centaurus.getBIPolicyStore();
    // The role must exist before the user and group can be added to it on the next line.
    print("createApplicationRoles", ps.createApplicationRoles(Collections.singleton(new BasicApplicationRoleEntry("ExampleRole", "Example Role", "Example"))).getOperationStatusCode());
    print("addApplicationRoleMembers", ps.addApplicationRoleMembers("ExampleRole", Arrays.asList(new BasicUserEntry("erin"), new BasicGroupEntry("Examples"))).getOperationStatusCode());
    BasicPrincipalGrant grant = new BasicPrincipalGrant();
    grant.setGrantName("content.write");
    grant.setGrantType(BIPrincipalGrant.GrantType.Permission);
    // addPermissionsToAppRole exists only on BIInternalPolicyStore, hence the cast. If the policy
    // store is another implementation, the cast throws ClassCastException.
    print("addPermissionsToAppRole", ((BIInternalPolicyStore) ps).addPermissionsToAppRole("ExampleRole", Collections.<BIPrincipalGrant>singleton(grant)).getOperationStatusCode());
    print("getDirectAppRolesForUser", ps.getDirectAppRolesForUser("erin"));
    print("getPermissionsForAppRoles", ps.getPermissionsForAppRoles(Collections.singleton("ExampleRole")));
    AuthNandAuthZService authz = centaurus.getAuthNandAuthZService();
    // Both checks run while the role and its members still exist, because the deletes below remove
    // them.
    print("hasPermission(write catalog)", authz.hasPermission(new BasicPermissionEntry("catalog", "oracle.bi.content", "write"), "erin"));
    print("hasPermission(impersonate)", authz.hasPermission(new BasicPermissionEntry("*", "oracle.bi.user", "impersonate"), "erin"));
    // Cleanup removes the role, then the user, then the group. userExists afterwards prints
    // whether the user is gone.
    print("deleteApplicationRoles", ps.deleteApplicationRoles(Collections.singleton("ExampleRole")).getOperationStatusCode());
    print("deleteUsers", ids.deleteUsers(Collections.singleton("erin")).getOperationStatusCode());
    print("deleteGroups", ids.deleteGroups(Collections.singleton("Examples")).getOperationStatusCode());
    print("userExists", ids.userExists("erin"));

    // The store's file sits under the directory in oracle.bi.domain.dir. If that property is
    // unset, the null parent makes the path relative to the working directory.
    System.out.println("3. Credential store, kept in " + new File(System.getProperty("oracle.bi.domain.dir"), "bi-security/securestore.json"));
    BICredentialStoreFactory credentials = new BICredentialStoreFactory();
    // The null context, cast to pick the String overload, gives the pod-wide store. Passing the
    // context gives the store of this service instance. Both use the same map name.
    BICredentialStore pod = credentials.getBICredentialStore(MAP, (String) null);
    BICredentialStore si = credentials.getBICredentialStore(MAP, context);
    pod.setPasswordCredential("db.account", "scott", "Tiger.Pass1".toCharArray());
    pod.setGenericCredential("settings", pod.newGenericCredential("pod-wide value"));
    // The same key is set at both levels, so the next reads show the value each level holds.
    si.setPasswordCredential("db.account", "ssi_owner", "Ssi.Pass1".toCharArray());
    print("pod getPasswordCredential", describe(pod.getPasswordCredential("db.account")));
    print("pod getGenericCredential", describe(pod.getGenericCredential("settings")));
    print("ssi getPasswordCredential", describe(si.getPasswordCredential("db.account")));
    // CredentialAndKeyStoreTest expects this list to hold the instance's own credentials followed
    // by those it sees from the pod.
    print("ssi getAllCredentials", describe(si.getAllCredentials()));
    // The key is deleted at both levels, and the pod's generic entry too. The containsKey line
    // then prints false only if both pod keys are gone.
    si.deleteCredential("db.account");
    pod.deleteCredential("db.account");
    pod.deleteCredential("settings");
    print("after deleteCredential, containsKey", pod.containsKey("db.account") || pod.containsKey("settings"));

    System.out.println("4. Key store");
    // Opens the PKCS12 key store with its password. Collections.list turns the alias Enumeration
    // into a List that prints readably.
    print("getKeyStore(PKCS12).aliases", Collections.list(new BIKeyStoreFactory().getBIKeyStore().getKeyStore("PKCS12", "KeyStore.Pass1").aliases()));

    System.out.println("5. Access tokens");
    // The client credential must be in the map before the endpoint starts, because start is given
    // the map and key names to read it.
    pod.setPasswordCredential("idcs.client", "bi-client", "Client.Secret1".toCharArray());
    // The finally block stops the endpoint and removes the client credential even when a token
    // call throws.
    IDCSTokenEndpoint idcs = IDCSTokenEndpoint.start("ssi", MAP, "idcs.client");
    try
    {
      print("token endpoint", idcs.getURL());
      BIAuthTokenService tokens = centaurus.getBIAuthTokenService();
      print("getAccessTokenClientCredentials", tokens.getAccessTokenClientCredentials());
      // A password grant for a user, after the client-credentials grant above.
      print("getAccessTokenPassword(alice)", tokens.getAccessTokenPassword("alice", "Alice.Pass1"));
    }
    finally
    {
      idcs.stop();
      pod.deleteCredential("idcs.client");
    }

    // The header prints the configured type, but the routing table below is always asked for the
    // MSI type.
    System.out.println("6. Routing table (" + BISecurityContext.configType + " configuration)");
    BISecurityRoutingTable routing = BIRoutingTableFactory.getBIRoutingTable(BISecurityContext.CONFIGTYPE.MSI);
    // The entry's key is the service name and its value the tenant, matching addTenantInfo(tenant,
    // service, instance key) below.
    print("findTenantInfo(default, ssi)", routing.findTenantInfo(new AbstractMap.SimpleEntry<String, String>("ssi", "default")));
    routing.addTenantInfo("default", "example", "example-si");
    print("addTenantInfo, findTenantInfo(default, example)", routing.findTenantInfo(new AbstractMap.SimpleEntry<String, String>("example", "default")));
    // Removal is by service instance key. The lookup after it prints what the table returns once
    // that key is gone.
    routing.removeTenantInfo("example-si");
    print("removeTenantInfo, findServiceInstanceKey(example-si)", routing.findServiceInstanceKey("example-si"));
    // Resolves a context from tenant "default" and service "ssi" through the routing table, with
    // null as the first argument.
    print("SecurityContextFactory.getSecurityContext(null, default, ssi)", SecurityContextFactory.getSecurityContext(null, "default", "ssi"));

    System.out.println("7. System user, metrics, mappings");
    SystemUser systemUser = SystemUser.getInstance();
    // A round trip: the decrypted value printed next should equal the input.
    String encrypted = systemUser.encryptWithSystemUserToken("a value");
    print("encryptWithSystemUserToken", encrypted);
    print("decryptWithSystemUserToken", systemUser.decryptWithSystemUserToken(encrypted));
    // The log file of this instance is located before the measure is added, so the wait below can
    // watch for it.
    File metricsLog = new SecurityMetricsFileManager().getCurrentLogFileForService("ssi");
    MetricsCollector collector = new MetricsCollector().configure();
    collector.addMeasure(new SecurityServiceMeasure().withServiceInstanceKey("ssi").withSource(MetricsCollector.class.getName())
        .withUserName("alice").withUserRoles(new LinkedHashSet<String>(Arrays.asList("BIConsumer", "BIContentAuthor"))));
    // Polls at most 50 times, 100 ms apart, so about 5 seconds, for the log file to appear. If it
    // never does, readAllLines throws NoSuchFileException.
    for (int i = 0; i < 50 && !metricsLog.exists(); i++)
    {
      Thread.sleep(100);
    }
    collector.shutdown();
    List<String> lines = Files.readAllLines(metricsLog.toPath());
    // Prints only the last line, the one expected from the measure added above. An empty file
    // makes lines.get(-1) throw.
    print("metrics log line (" + metricsLog + ")", lines.get(lines.size() - 1));
    BIAppModuleMappings mappings = BIAppModuleMappings.getBIAppModuleMappingsFromServiceLCM("ssi");
    print("getBIAppModuleMappingsFromServiceLCM", mappings);
    // deleteOnExit deletes in reverse order of registration. The file, registered after the
    // directory, goes first, which leaves the directory empty so it can be deleted.
    File mappingsDir = Files.createTempDirectory("mappings").toFile();
    mappingsDir.deleteOnExit();
    new File(mappingsDir, "mappings.json").deleteOnExit();
    // Writes mappings.json into the temp directory; the next line parses that file.
    BIAppModuleMappings.downloadMappingsContent(mappingsDir, "ssi", Logger.getLogger(JavaApiExample.class.getName()));
    print("downloadMappingsContent, getBIAppModuleMappings", BIAppModuleMappings.getBIAppModuleMappings(new File(mappingsDir, "mappings.json")));
  }

  /**
   * A password credential prints as name/password, for example "app/secret". Any other credential
   * is cast to BIGenericCredential and prints its value, so a third subtype would throw
   * ClassCastException.
   */
  private static String describe(BICredential credential) throws Exception
  {
    if (credential instanceof BIPasswordCredential)
    {
      BIPasswordCredential password = (BIPasswordCredential) credential;
      return password.getName() + "/" + new String(password.getPassword());
    }
    return String.valueOf(((BIGenericCredential) credential).getCredential());
  }

  /**
   * Keeps the order in which the store returned the credentials.
   */
  private static List<String> describe(List<BICredential> credentials) throws Exception
  {
    List<String> result = new ArrayList<String>();
    for (BICredential credential : credentials)
    {
      result.add(describe(credential));
    }
    return result;
  }

  /**
   * String concatenation prints a null result as "null" rather than throwing.
   */
  private static void print(String call, Object result)
  {
    System.out.println("  " + call + " -> " + result);
  }
}
