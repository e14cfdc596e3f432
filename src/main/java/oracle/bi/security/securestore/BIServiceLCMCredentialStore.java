/*
 * Combines two credential stores for one map name: an optional service-instance store, built only
 * when a non-empty siKey is given, and a pod store that is always built. Reads try the service
 * store first and fall back to the pod store. Writes and deletes go to exactly one store, the
 * service store when it exists and otherwise the pod store. Listing merges both stores, and a
 * service key hides a pod key with the same name.
 */
package oracle.bi.security.securestore;

import com.oracle.bi.securestore.SecureStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.bi.security.credential.BICredential;
import oracle.bi.security.credential.BICredentialStore;
import oracle.bi.security.credential.BICredentialStoreException;
import oracle.bi.security.credential.BIGenericCredential;
import oracle.bi.security.credential.BIPasswordCredential;

public class BIServiceLCMCredentialStore implements BICredentialStore
{
    private String _mapName;
    /**
     * Null when the constructor got a null or empty siKey; every method checks it before use.
     */
    private ServiceStore _serviceStore;
    /**
     * Always set by the constructor; reads fall back to it, and writes use it only when
     * _serviceStore is null.
     */
    private PodStore _podStore;

    /**
     * PodStore's constructor opens the SecureStore, so construction can fail with
     * BICredentialStoreException. For example, siKey "" gives a store backed only by the pod
     * store.
     */
    public BIServiceLCMCredentialStore(String siKey, String mapName) throws BICredentialStoreException
    {
        _mapName = mapName;
        if (siKey!=null && !siKey.isEmpty())
        {
            _serviceStore = new ServiceStore(siKey, mapName);
        }
        _podStore = new PodStore(mapName);
    }

    @Override
    public List<BICredential> getAllCredentials() throws BICredentialStoreException
    {
        // Declared outside the if block so the pod step below can see which keys the service store
        // already returned; it stays null when there is no service store.
        Map<String, SecureStore.StoreSecretType> siKeyMap = null;
        List<BICredential> credentials = new ArrayList<BICredential>();
        if (_serviceStore!=null)
        {
            siKeyMap = _serviceStore.getAllKeys();
            if (siKeyMap!=null && !siKeyMap.isEmpty())
            {
                credentials.addAll(_serviceStore.getCredentialsForKeys(siKeyMap));
            }
        }
        Map<String, SecureStore.StoreSecretType> podKeyMap = _podStore.getAllKeys();
        if (podKeyMap!=null && !podKeyMap.isEmpty())
        {
            // there may exist keys in POD which duplicate those
            // defined in the SI.  These keys in the
            // SI would be the good keys.
            if (siKeyMap!=null && !siKeyMap.isEmpty())
            {
                // Each service key is removed from the pod map, so a key such as "k" that exists
                // in both stores is fetched only once, from the service store.
                siKeyMap.forEach((key, value) ->
                {
                    SecureStore.StoreSecretType type = podKeyMap.remove(key);
                });
            }
            // Pod credentials are appended after the service ones, so service-store entries come
            // first in the list.
            credentials.addAll(_podStore.getCredentialsForKeys(podKeyMap));
        }
        return credentials;
    }

    @Override
    public BICredential getCredential(String keyName) throws BICredentialStoreException
    {
        // Both stores are searched for a password credential before either is searched for a
        // generic one; null is returned only when all four lookups return null.
        BICredential biCred = getPasswordCredential(keyName);
        if (biCred==null)
        {
            biCred = getGenericCredential(keyName);
        }
        return biCred;
    }

    @Override
    public BIPasswordCredential getPasswordCredential(String keyName) throws BICredentialStoreException
    {
        BIPasswordCredential credential = null;
        if (_serviceStore!=null)
        {
            credential = _serviceStore.getPasswordCredential(keyName);
        }
        // Null from the service store, or no service store at all, sends the lookup to the pod
        // store; the result is null if neither store has the key.
        if (credential==null)
        {
            credential = _podStore.getPasswordCredential(keyName);
        }
        return credential;
    }

    @Override
    public String getMapName()
    {
        return _mapName;
    }

    @Override
    public boolean containsKey(String keyName) throws BICredentialStoreException
    {
        boolean containsKey = false;
        if (_serviceStore!=null)
        {
            containsKey = _serviceStore.containsKey(keyName);
        }
        // A key counts as present if either store reports it, following the same order as the read
        // methods.
        if (!containsKey)
        {
            containsKey = _podStore.containsKey(keyName);
        }
        return containsKey;
    }

    /* BIGenericCredential */
    @Override
    public BIGenericCredential getGenericCredential(String keyName) throws BICredentialStoreException
    {
        BIGenericCredential credential = null;
        if (_serviceStore!=null)
        {
            credential = _serviceStore.getGenericCredential(keyName);
        }
        if (credential==null)
        {
            credential = _podStore.getGenericCredential(keyName);
        }
        return credential;
    }

   @Override
    public void setPasswordCredential(String keyName, BIPasswordCredential credential) throws BICredentialStoreException
    {
        // Unpacks the credential and delegates to the three-argument overload, so both overloads
        // choose the store the same way.
        setPasswordCredential(keyName, credential.getName(), credential.getPassword());
    }

    @Override
    public void setPasswordCredential(String keyName, String name, char[] password) throws BICredentialStoreException
    {
        // With a service store present, the write goes there even if the key so far exists only in
        // the pod store; later reads then find the service copy first.
        if (_serviceStore!=null)
        {
            _serviceStore.setPasswordCredential(keyName, name, password);
        }
        else
        {
            _podStore.setPasswordCredential(keyName, name, password);
        }
    }

    @Override
    public void setGenericCredential(String keyName, BIGenericCredential credential) throws BICredentialStoreException
    {
        // Generic credentials follow the same single-store choice as password credentials.
        if (_serviceStore!=null)
        {
            _serviceStore.setGenericCredential(keyName, credential);
        }
        else
        {
            _podStore.setGenericCredential(keyName, credential);
        }
    }

    @Override
    public void deleteCredential(String keyName) throws BICredentialStoreException
    {
        // Deletion follows the same single-store choice as the setters.
        if (_serviceStore!=null)
        {
            _serviceStore.deleteCredential(keyName);
        }
        else
        {
            _podStore.deleteCredential(keyName);
        }

    }
}
