/*
 * Stand-in for the outside library oracle.bi.servicelcm_v2 (and its
 * oracle.bi.servicelcm.ServiceLCMException), written for this project from its callers
 * (oracle.bi.util.ServiceLCMAPIUtil, oracle.bi.security.authtoken.IDCSTokenService).
 */
package oracle.bi.servicelcm_v2.domain.pod;

import java.util.Map;

import oracle.bi.servicelcm_v2.domain.properties.ConfigProperty;
import oracle.bi.servicelcm_v2.domain.reference.Reference;
import oracle.bi.servicelcm_v2.persistence.ServiceLcmStore;

/**
 * The pod as read from the file by PodPersistenceManager. Changes stay in this object until
 * commit() writes its whole "pod" section back.
 */
public class Pod
{
    private final ServiceLcmStore _store;
    private final Map<String, ConfigProperty> _configProperties;
    private final Map<String, Reference> _references;

    /** Used by the persistence layer, which passes modifiable maps keyed by property/reference key. */
    public Pod(ServiceLcmStore store, Map<String, ConfigProperty> configProperties, Map<String, Reference> references)
    {
        _store = store;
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

    public ConfigProperty.Builder createConfigPropertyBuilder()
    {
        return new ConfigProperty.Builder();
    }

    /** @throws IllegalArgumentException when the pod has no property with that key */
    public void updateExistingConfigProperty(ConfigProperty property)
    {
        if (!_configProperties.containsKey(property.getKey()))
        {
            throw new IllegalArgumentException("pod has no config property " + property.getKey());
        }
        _configProperties.put(property.getKey(), property);
    }

    /** @throws IllegalArgumentException when the pod already has a property with that key */
    public void addNewConfigProperty(ConfigProperty property)
    {
        if (_configProperties.containsKey(property.getKey()))
        {
            throw new IllegalArgumentException("pod already has config property " + property.getKey());
        }
        _configProperties.put(property.getKey(), property);
    }

    public void commit()
    {
        _store.savePod(_configProperties, _references);
    }
}
