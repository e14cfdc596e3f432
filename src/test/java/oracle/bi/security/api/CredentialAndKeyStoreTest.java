/*
 * Checks the credential store's two levels, pod-wide and per service instance, over the shared
 * secure-store file, and checks that the key store opens only with its password. The credential
 * test saves the file's bytes first and writes them back in finally, so the store's writes do not
 * outlast the test.
 */
package oracle.bi.security.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.bi.security.WebApp;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.credential.BICredentialStore;
import oracle.bi.security.credential.BICredentialStoreFactory;
import oracle.bi.security.credential.BIGenericCredential;
import oracle.bi.security.credential.BIPasswordCredential;
import oracle.bi.security.keystore.BIKeyStoreFactory;

/** The credential store on the secure-store stand-in, and the key store, beside the running application. */
public class CredentialAndKeyStoreTest
{
  /**
   * The credential store persists here. The test reads the file to confirm writes and restores it
   * afterwards.
   */
  private static final Path SECURE_STORE = Paths.get("config/domain/bi-security/securestore.json");

  @BeforeClass
  public static void start() throws Exception
  {
    // Starts the application only for the system properties it sets; the stores are used
    // in-process.
    WebApp.url();
  }

  @Test
  public void keepsCredentialsOfThePodAndOfTheServiceInstanceInTheSecureStoreFile() throws Exception
  {
    byte[] shipped = Files.readAllBytes(SECURE_STORE);
    try
    {
      BICredentialStoreFactory factory = new BICredentialStoreFactory();
      // A null context gives the pod-wide store and the "ssi" context gives the instance store,
      // both over map "api.test".
      BICredentialStore pod = factory.getBICredentialStore("api.test", (String) null);
      BICredentialStore si = factory.getBICredentialStore("api.test", SecurityContextFactory.getSecurityContext("ssi"));
      pod.setPasswordCredential("account", "pod_user", "Pod.Pass1".toCharArray());
      pod.setGenericCredential("settings", pod.newGenericCredential("pod settings"));
      si.setPasswordCredential("account", "si_user", "Si.Pass1".toCharArray());
      // The instance write is already in the file by the time this reads it.
      assertTrue(new String(Files.readAllBytes(SECURE_STORE), "UTF-8").contains("si_user"));
      BIPasswordCredential account = si.getPasswordCredential("account");
      assertEquals("Si.Pass1", new String(account.getPassword()));
      // The credential's JSON form must not carry the password.
      assertFalse(account.toJSONObject().build().containsKey("password"));
      // The instance has no "settings" of its own, so this read returns the pod's value.
      assertEquals("pod settings", si.getGenericCredential("settings").getCredential());
      // Expected order: the instance's own credential first, then the pod's, which is visible
      // through the instance store.
      assertEquals(Arrays.asList("si_user", "pod settings"), si.getAllCredentials().stream()
          .map(c -> c instanceof BIPasswordCredential ? ((BIPasswordCredential) c).getName() : ((BIGenericCredential) c).getCredential())
          .collect(Collectors.toList()));
      si.deleteCredential("account");
      // Once the instance entry is deleted, the pod's entry with the same key shows through.
      assertEquals("pod_user", si.getPasswordCredential("account").getName());
      pod.deleteCredential("account");
      pod.deleteCredential("settings");
      // containsKey on the instance store also sees pod entries, so it is false only after the pod
      // entries are deleted too.
      assertFalse(si.containsKey("account") || si.containsKey("settings"));
      // A generic credential whose value is an arbitrary Object must be refused with this message
      // ID.
      Expect.refused("OBI-SEC-01508", () -> pod.setGenericCredential("settings", pod.newGenericCredential(new Object())));
    }
    finally
    {
      Files.write(SECURE_STORE, shipped);
    }
  }

  @Test
  public void opensTheKeyStoreWithItsPasswordOnly() throws Exception
  {
    // The store opened with the right password must hold a key entry under alias "bisecurity".
    assertTrue(new BIKeyStoreFactory().getBIKeyStore().getKeyStore("PKCS12", "KeyStore.Pass1").isKeyEntry("bisecurity"));
    Expect.refused("OBI-SEC-03100", () -> new BIKeyStoreFactory().getBIKeyStore().getKeyStore("PKCS12", "wrong"));
  }
}
