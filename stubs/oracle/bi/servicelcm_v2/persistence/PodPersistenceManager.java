/*
 * Stand-in for the outside library oracle.bi.servicelcm_v2 (and its
 * oracle.bi.servicelcm.ServiceLCMException), written for this project from its callers
 * (oracle.bi.util.ServiceLCMAPIUtil, oracle.bi.security.authtoken.IDCSTokenService).
 */
package oracle.bi.servicelcm_v2.persistence;

import oracle.bi.servicelcm_v2.domain.pod.Pod;

public class PodPersistenceManager
{
    private final ServiceLcmStore _store;

    public PodPersistenceManager(ServiceLcmStore store)
    {
        _store = store;
    }

    /** Reads the pod from the file; a missing file or "pod" section gives an empty pod. */
    public Pod getPod()
    {
        return _store.loadPod();
    }
}
