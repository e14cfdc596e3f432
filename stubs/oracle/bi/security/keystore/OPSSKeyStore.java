/*
 * Stand-in for the class oracle.bi.security.keystore.OPSSKeyStore, the key store service of the
 * maker's platform security, which no registry serves. Written for this project from its caller,
 * BIKeyStoreFactory, which loads it by name through its no-argument constructor.
 *
 * The key store is a plain file, named by the setting biSecurityKeyStoreFilePath (an environment
 * variable or, when that is unset or empty, a system property). When neither is set the file is
 * <domain home>/bi-security/keystore.p12, next to the files of the other stand-ins. The shipped
 * config/domain/bi-security/keystore.p12 is a PKCS12 store with password KeyStore.Pass1 that holds
 * one RSA key pair with a self-signed certificate under the alias bisecurity.
 */
package oracle.bi.security.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import oracle.bi.util.BISecurityCoreUtils;
import oracle.bi.util.StringUtils;

public class OPSSKeyStore implements BIKeyStore
{
  static final String KEY_STORE_FILE_PATH = "biSecurityKeyStoreFilePath";

  /**
   * Opens the key store file afresh on every call, with the caller's type and password. A missing
   * file, an unknown type or a wrong password gives BIKeyStoreException OBI-SEC-03100 naming the
   * file's directory and name, with the underlying error as its cause.
   */
  @Override
  public KeyStore getKeyStore(String keystore_type, String keyStorePassword) throws BIKeyStoreException
  {
    File file = getKeyStoreFile();
    try (InputStream in = new FileInputStream(file))
    {
      KeyStore keyStore = KeyStore.getInstance(keystore_type);
      keyStore.load(in, keyStorePassword == null ? null : keyStorePassword.toCharArray());
      return keyStore;
    }
    catch (IOException | GeneralSecurityException ex)
    {
      throw new BIKeyStoreException("OBI-SEC-03100", ex, file.getParent(), file.getName());
    }
  }

  private static File getKeyStoreFile()
  {
    String path = System.getenv(KEY_STORE_FILE_PATH);
    if (StringUtils.isEmpty(path))
    {
      path = System.getProperty(KEY_STORE_FILE_PATH);
    }
    if (StringUtils.isEmpty(path))
    {
      return new File(new File(BISecurityCoreUtils.getBIDomainHome(), "bi-security"), "keystore.p12");
    }
    return new File(path);
  }
}
