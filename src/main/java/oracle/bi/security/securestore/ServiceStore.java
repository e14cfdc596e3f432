/*
 * Reads, writes and deletes credential entries in a secure store, with every call scoped to the
 * service-instance key and map name given at construction. The store handle is fetched once and
 * shared by all methods. Reads turn the store's binary and pair secrets into generic and password
 * credentials through SecureStoreUtils. Each store failure is rethrown as
 * BICredentialStoreException with a message code and the scope keys as arguments. To fetch
 * everything, call getAllKeys and then pass its result to getCredentialsForKeys.
 */
package oracle.bi.security.securestore;

import com.oracle.bi.securestore.BinarySecret;
import com.oracle.bi.securestore.PairSecret;
import com.oracle.bi.securestore.SecureStore;
import com.oracle.bi.securestore.SecureStoreException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.bi.security.credential.BICredential;
import oracle.bi.security.credential.BICredentialStoreException;
import oracle.bi.security.credential.BIGenericCredential;
import oracle.bi.security.credential.BIPasswordCredential;

public class ServiceStore
{
  /**
   * Fetched once in the constructor and reused by every method; nothing here replaces it.
   */
  private SecureStore _store;
  private String _mapName;
  private String _siKey;

  public ServiceStore(String siKey, String mapName)
    throws BICredentialStoreException
  {
    _mapName = mapName;
    _siKey = siKey;
    // If the lookup throws BICredentialStoreException, no ServiceStore is built.
    _store = getSecureStore();
  }

  private SecureStore getSecureStore() throws BICredentialStoreException
  {
    return SecureStoreUtils.getSecureStore();
  }

  public Map<String, SecureStore.StoreSecretType> getAllKeys()
    throws BICredentialStoreException
  {
    try
    {
      // The map gives each entry key with its secret type, which is the input
      // getCredentialsForKeys expects.
      return _store.getSIKeys(_siKey, _mapName);
    }
    catch (SecureStoreException e)
    {
      // Code 01524 marks a failure to list or bulk-read the map; only the scope keys are passed as
      // arguments.
      throw new BICredentialStoreException("OBI-SEC-01524", e, new String[] { this._siKey, this._mapName });
    }

  }

  public List<BICredential> getCredentialsForKeys(Map<String, SecureStore.StoreSecretType> keyMap) throws BICredentialStoreException
  {
    // The list follows keyMap's iteration order and can be shorter than the map, because entries
    // of any type other than BINARY or PAIR are skipped; an empty map gives an empty list.
    List<BICredential> biCreds = new ArrayList<>(keyMap.size());
    try
    {
      BICredential biCred = null;

      Iterator<Map.Entry<String, SecureStore.StoreSecretType>> iterator = keyMap.entrySet().iterator();

      while (iterator.hasNext()) {
        Map.Entry<String, SecureStore.StoreSecretType> entry = iterator.next();
        String key = entry.getKey();
        SecureStore.StoreSecretType secretType = entry.getValue();
        // For example, {"a": BINARY, "b": PAIR} yields a generic credential for "a" and then a
        // password credential for "b".
        if (secretType == SecureStore.StoreSecretType.BINARY) {
          BinarySecret secret = this._store.retrieveSIBinarySecret(this._siKey, this._mapName, key);
          biCred = SecureStoreUtils.convertToBIGenericCredential(secret);
          biCreds.add(biCred);
        }
        else if (secretType == SecureStore.StoreSecretType.PAIR) {
          PairSecret secret = this._store.retrieveSIPairSecret(this._siKey, this._mapName, key);
          biCred = SecureStoreUtils.convertToBIPasswordCredential(secret);
          biCreds.add(biCred);
        }
      }

      return biCreds;
    }
    catch (SecureStoreException ex)
    {
      // One failed retrieval aborts the whole call, so no partial list is returned.
      throw new BICredentialStoreException("OBI-SEC-01524", ex, new String[] { this._siKey, this._mapName });
    }
  }

  public BIPasswordCredential getPasswordCredential(String keyName) throws BICredentialStoreException
  {
    try
    {
      BIPasswordCredential biCred = null;
      // The entry is always read as a pair secret, whatever type it was stored as.
      PairSecret pairSecret = this._store.retrieveSIPairSecret(this._siKey, this._mapName, keyName);
      biCred = SecureStoreUtils.convertToBIPasswordCredential(pairSecret);
      return biCred;
    }
    catch (SecureStoreException ex)
    {
      // Code 01521 covers single-entry reads and lookups, and the entry key is added to the
      // message arguments.
      throw new BICredentialStoreException("OBI-SEC-01521", ex, new String[] { this._siKey, this._mapName, keyName });
    }
  }

  public boolean containsKey(String keyName) throws BICredentialStoreException
  {
    try {
      return this._store.containsSIKey(this._siKey, this._mapName, keyName);
    } catch (SecureStoreException ex) {
      throw new BICredentialStoreException("OBI-SEC-01521", ex, new String[] { this._siKey, this._mapName, keyName });
    }
  }

  public BIGenericCredential getGenericCredential(String keyName)
    throws BICredentialStoreException
  {
    try
    {
      BIGenericCredential biCred = null;
      BinarySecret binarySecret = this._store.retrieveSIBinarySecret(this._siKey, this._mapName, keyName);
      biCred = SecureStoreUtils.convertToBIGenericCredential(binarySecret);
      return biCred;
    }
    catch (SecureStoreException ex)
    {
      throw new BICredentialStoreException("OBI-SEC-01521", ex, new String[] { this._siKey, this._mapName, keyName });
    }
  }

  public void setPasswordCredential(String keyName, String name, char[] password) throws BICredentialStoreException
  {
    try
    {
      // The name and password go straight into the PairSecret, the same form that
      // getPasswordCredential reads back.
      PairSecret pairSecret = new PairSecret(name, password);
      this._store.saveSISecret(this._siKey, this._mapName, keyName, pairSecret);
    }
    catch (SecureStoreException ex)
    {
      throw new BICredentialStoreException("OBI-SEC-01522", ex, new String[] { this._siKey, this._mapName, keyName });
    }
  }

  public void setGenericCredential(String keyName, BIGenericCredential credential)
    throws BICredentialStoreException
  {
    try
    {
      // The credential is turned into a binary secret before saving, the reverse of the conversion
      // done in getGenericCredential.
      BinarySecret binarySecret = SecureStoreUtils.convertToBinarySecret(credential);
      this._store.saveSISecret(this._siKey, this._mapName, keyName, binarySecret);
    }
    catch (SecureStoreException ex)
    {
      throw new BICredentialStoreException("OBI-SEC-01522", ex, new String[] { this._siKey, this._mapName, keyName });
    }
  }

  public void deleteCredential(String keyName)
    throws BICredentialStoreException
  {
    try
    {
      this._store.deleteSISecret(this._siKey, this._mapName, keyName);
    }
    catch (SecureStoreException ex)
    {
      // Code 01526 is used only for delete failures.
      throw new BICredentialStoreException("OBI-SEC-01526", ex, new String[] { this._siKey, this._mapName, keyName });
    }
  }
}
