/*
 * Wraps the SecureStore client for a single map name and uses only its POD-scoped calls. The store
 * handle is fetched once in the constructor through SecureStoreUtils and shared by every method.
 * Pair secrets map to password credentials and binary secrets to generic credentials, in both
 * directions, through SecureStoreUtils. Each SecureStoreException becomes a
 * BICredentialStoreException with an OBI-SEC code and the map name, plus the key name for
 * single-key operations.
 */
package oracle.bi.security.securestore;

import com.oracle.bi.securestore.BinarySecret;
import com.oracle.bi.securestore.PairSecret;
import com.oracle.bi.securestore.SecureStore;
import com.oracle.bi.securestore.SecureStoreException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.bi.security.credential.BICredential;
import oracle.bi.security.credential.BICredentialStoreException;
import oracle.bi.security.credential.BIGenericCredential;
import oracle.bi.security.credential.BIPasswordCredential;

/**
 * SecureStoreExceptions thrown while accessing the store are mapped into
 * BICredentialStoreExceptions.
 */
public class PodStore
{
    private SecureStore _store;
    private String _mapName;

    /**
     * Opening the store happens here, so an unreachable store fails construction with
     * OBI-SEC-01500 from SecureStoreUtils.
     */
    public PodStore(String mapName)
        throws BICredentialStoreException
    {
        _mapName = mapName;
        _store = getSecureStore();
    }
    
    private SecureStore getSecureStore() throws BICredentialStoreException
    {
        return SecureStoreUtils.getSecureStore();
    }
    
    public Map<String, SecureStore.StoreSecretType> getAllKeys() throws BICredentialStoreException
    {
        try 
        {
            // Keys map to their secret type, which getCredentialsForKeys uses to choose the
            // retrieval call for each key.
            return _store.getPODKeys(_mapName);
        }
        catch (SecureStoreException e)
        {
            throw new BICredentialStoreException("OBI-SEC-01504", e, _mapName);
        }
    }
    
    public List<BICredential> getCredentialsForKeys(Map<String, SecureStore.StoreSecretType> keyMap) throws BICredentialStoreException
    {
        // Sized to the key count, but keys whose type is neither BINARY nor PAIR add nothing, so
        // the list can be shorter.
        List<BICredential> biCreds = new ArrayList<BICredential>(keyMap.size());
        try 
        {
            BICredential biCred = null;
            for (Map.Entry<String, SecureStore.StoreSecretType> entry : keyMap.entrySet()) 
            {
                String key = entry.getKey();
                SecureStore.StoreSecretType secretType = entry.getValue();
                if(secretType == SecureStore.StoreSecretType.BINARY)
                {
                    // If the store returns null for this key, the converter returns null and a
                    // null entry is added to the list.
                    BinarySecret secret = _store.retrievePODBinarySecret(_mapName, key);
                    biCred = SecureStoreUtils.convertToBIGenericCredential(secret);
                    biCreds.add(biCred);
                }
                else if(secretType == SecureStore.StoreSecretType.PAIR)
                {
                    PairSecret secret = _store.retrievePODPairSecret(_mapName, key);
                    biCred = SecureStoreUtils.convertToBIPasswordCredential(secret);
                    biCreds.add(biCred);
                }
            }
            return biCreds;
        } 
        catch (SecureStoreException ex)
        {
            // A failure on any one key ends the whole listing, and no partial list is returned.
            throw new BICredentialStoreException("OBI-SEC-01504", ex, _mapName);
        }
    }
    
    public BIPasswordCredential getPasswordCredential(String keyName) throws BICredentialStoreException
    {
        try 
        {
            BIPasswordCredential biCred = null;
            PairSecret pairSecret = _store.retrievePODPairSecret(_mapName, keyName);
            // A null PairSecret converts to a null credential; callers take null to mean not
            // found, as the fallback in BIServiceLCMCredentialStore and the 404 in
            // CredentialResource do.
            biCred = SecureStoreUtils.convertToBIPasswordCredential(pairSecret);
            return biCred;
        } 
        catch (SecureStoreException ex)
        {
            throw new BICredentialStoreException("OBI-SEC-01501", ex, _mapName, keyName);
        }
    }

    public boolean containsKey(String keyName) throws BICredentialStoreException
    {
        try 
        {
            // Store errors here use OBI-SEC-01501, the same code as the single-key read methods.
            return _store.containsPODKey(_mapName, keyName);
        } 
        catch (SecureStoreException ex)
        {
            throw new BICredentialStoreException("OBI-SEC-01501", ex, _mapName, keyName);
        }
    }
    
    /* BIGenericCredential */
    public BIGenericCredential getGenericCredential(String keyName) throws BICredentialStoreException
    {
        try 
        {
            BIGenericCredential biCred = null;
            BinarySecret binarySecret = _store.retrievePODBinarySecret(_mapName, keyName);
            // Deserialization errors come from the converter as OBI-SEC-01509 and pass through
            // uncaught, because only SecureStoreException is mapped to 01501 here.
            biCred = SecureStoreUtils.convertToBIGenericCredential(binarySecret);
            return biCred;
        } 
        catch (SecureStoreException ex)
        {
            throw new BICredentialStoreException("OBI-SEC-01501", ex, _mapName, keyName);
        }
    }

    /**
     * Write failures use OBI-SEC-01502, the same code setGenericCredential uses.
     */
    public void setPasswordCredential(String keyName, String name, char[] password) throws BICredentialStoreException
    {
        try 
        {
            PairSecret pairSecret = new PairSecret(name, password);
            _store.savePODSecret(_mapName, keyName, pairSecret);
        } 
        catch (SecureStoreException ex)
        {
            throw new BICredentialStoreException("OBI-SEC-01502", ex, _mapName, keyName);
        }
    }

    public void setGenericCredential(String keyName, BIGenericCredential credential) throws BICredentialStoreException
    {
        try 
        {
            // A serialization failure throws OBI-SEC-01508 from the converter and passes through;
            // a null credential gives a null secret, which is then passed to savePODSecret.
            BinarySecret binarySecret = SecureStoreUtils.convertToBinarySecret(credential);
            _store.savePODSecret(_mapName, keyName, binarySecret);
        } 
        catch (SecureStoreException ex)
        {
            throw new BICredentialStoreException("OBI-SEC-01502", ex, _mapName, keyName);
        }
    }

    public void deleteCredential(String keyName) throws BICredentialStoreException
    {
        try 
        {
            // Delete failures get their own code, OBI-SEC-01506.
            _store.deletePODSecret(_mapName, keyName);
        } 
        catch (SecureStoreException ex)
        {
            throw new BICredentialStoreException("OBI-SEC-01506", ex, _mapName, keyName);
        }
    }
}
