/*
 * Stand-in for the outside library oracle.bi.servicelcm_v2 (and its
 * oracle.bi.servicelcm.ServiceLCMException), written for this project from its callers
 * (oracle.bi.util.ServiceLCMAPIUtil, oracle.bi.security.authtoken.IDCSTokenService).
 */
package oracle.bi.servicelcm_v2;

import oracle.bi.servicelcm_v2.persistence.PodPersistenceManager;
import oracle.bi.servicelcm_v2.persistence.ServiceInstancePersistenceManager;

/** Entry point to the pod and its service instances of one domain. */
public interface ServiceLcmApiImplementation
{
    PodPersistenceManager getPodPersistenceManager();

    ServiceInstancePersistenceManager getServiceInstancePersistenceManager();
}
