/*
 * Stand-in for the outside library oracle.bi.servicelcm_v2 (and its
 * oracle.bi.servicelcm.ServiceLCMException), written for this project from its callers
 * (oracle.bi.util.ServiceLCMAPIUtil, oracle.bi.security.authtoken.IDCSTokenService).
 */
package oracle.bi.servicelcm_v2.persistence;

import oracle.bi.servicelcm_v2.domain.pod.Pod;
import oracle.bi.servicelcm_v2.domain.serviceinstance.ServiceInstance;

public class ServiceInstancePersistenceManager
{
    private final ServiceLcmStore _store;

    public ServiceInstancePersistenceManager(ServiceLcmStore store)
    {
        _store = store;
    }

    /**
     * Reads the service instance from the file (the file holds a single pod, which must be
     * given). Returns null when the file has no service instance with this key.
     */
    public ServiceInstance retrieveServiceInstance(Pod pod, String serviceInstanceKey)
    {
        if (pod == null)
        {
            throw new IllegalArgumentException("pod is null");
        }
        return _store.loadServiceInstance(serviceInstanceKey);
    }
}
