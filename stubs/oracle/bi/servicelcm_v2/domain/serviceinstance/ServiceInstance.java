/*
 * Stand-in for the outside library oracle.bi.servicelcm_v2 (and its
 * oracle.bi.servicelcm.ServiceLCMException), written for this project from its callers
 * (oracle.bi.util.ServiceLCMAPIUtil, oracle.bi.security.authtoken.IDCSTokenService).
 */
package oracle.bi.servicelcm_v2.domain.serviceinstance;

import java.util.Map;

import oracle.bi.servicelcm.ServiceLCMException;
import oracle.bi.servicelcm_v2.domain.properties.ConfigProperty;
import oracle.bi.servicelcm_v2.domain.reference.Reference;
import oracle.bi.servicelcm_v2.persistence.ServiceLcmStore;

/**
 * A service instance as read from the file by ServiceInstancePersistenceManager. Changes stay
 * in this object until commit() writes its whole section back.
 */
public class ServiceInstance
{
    private final ServiceLcmStore _store;
    private final String _key;
    private final Map<String, ConfigProperty> _configProperties;
    private final Map<String, Reference> _references;

    /** Used by the persistence layer, which passes modifiable maps keyed by property/reference key. */
    public ServiceInstance(ServiceLcmStore store, String key, Map<String, ConfigProperty> configProperties,
                           Map<String, Reference> references)
    {
        _store = store;
        _key = key;
        _configProperties = configProperties;
        _references = references;
    }

    /** Returns null when there is no such property. */
    public ConfigProperty getConfigProperty(String key)
    {
        return _configProperties.get(key);
    }

    /** Returns null when there is no such reference. */
    public Reference getReference(String key)
    {
        return _references.get(key);
    }

    public Reference.Builder createReferenceBuilder()
    {
        return new Reference.Builder();
    }

    /** @throws IllegalArgumentException when a reference with that key already exists */
    public void addNewReference(Reference reference)
    {
        if (_references.containsKey(reference.getKey()))
        {
            throw new IllegalArgumentException("service instance " + _key + " already has reference " + reference.getKey());
        }
        _references.put(reference.getKey(), reference);
    }

    /**
     * Replaces the reference with the same key, display name and properties included.
     * @throws IllegalArgumentException when there is no reference with that key
     */
    public void updateExistingReference(Reference reference)
    {
        if (!_references.containsKey(reference.getKey()))
        {
            throw new IllegalArgumentException("service instance " + _key + " has no reference " + reference.getKey());
        }
        _references.put(reference.getKey(), reference);
    }

    /** @throws ServiceLCMException when there is no reference with that key */
    public void deleteReference(String key) throws ServiceLCMException
    {
        if (_references.remove(key) == null)
        {
            throw new ServiceLCMException("service instance " + _key + " has no reference " + key);
        }
    }

    public void commit()
    {
        _store.saveServiceInstance(_key, _configProperties, _references);
    }
}
