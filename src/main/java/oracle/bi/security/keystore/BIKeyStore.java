/*
 * Contract for obtaining a java.security.KeyStore of a given type, opened with a password.
 */
package oracle.bi.security.keystore;

import java.security.KeyStore;

public interface BIKeyStore
{

  public KeyStore getKeyStore (String keystore_type, String keyStorePassword) throws BIKeyStoreException;

}
