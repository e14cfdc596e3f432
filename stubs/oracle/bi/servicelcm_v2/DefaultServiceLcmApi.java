/*
 * Stand-in for the outside library oracle.bi.servicelcm_v2 (and its
 * oracle.bi.servicelcm.ServiceLCMException), written for this project from its callers
 * (oracle.bi.util.ServiceLCMAPIUtil, oracle.bi.security.authtoken.IDCSTokenService).
 */
package oracle.bi.servicelcm_v2;

import java.io.File;

import oracle.bi.servicelcm_v2.persistence.PodPersistenceManager;
import oracle.bi.servicelcm_v2.persistence.ServiceInstancePersistenceManager;
import oracle.bi.servicelcm_v2.persistence.ServiceLcmStore;

/**
 * Keeps the pod and service instances of a domain in the JSON file described in
 * ServiceLcmStore (&lt;domainHome&gt;/bi-security/servicelcm.json).
 */
public class DefaultServiceLcmApi implements ServiceLcmApiImplementation
{
    private final PodPersistenceManager _podManager;
    private final ServiceInstancePersistenceManager _serviceInstanceManager;

    private DefaultServiceLcmApi(ServiceLcmStore store)
    {
        _podManager = new PodPersistenceManager(store);
        _serviceInstanceManager = new ServiceInstancePersistenceManager(store);
    }

    @Override
    public PodPersistenceManager getPodPersistenceManager()
    {
        return _podManager;
    }

    @Override
    public ServiceInstancePersistenceManager getServiceInstancePersistenceManager()
    {
        return _serviceInstanceManager;
    }

    public static class Builder
    {
        private File _oracleHome;
        private File _domainHome;

        /** Accepted for the callers' sake; everything is kept under the domain home. */
        public Builder setOracleHome(File oracleHome)
        {
            _oracleHome = oracleHome;
            return this;
        }

        public Builder setDomainHome(File domainHome)
        {
            _domainHome = domainHome;
            return this;
        }

        /** @throws IllegalStateException when no domain home was set */
        public ServiceLcmApiImplementation build()
        {
            if (_domainHome == null)
            {
                throw new IllegalStateException("domain home is not set"
                    + (_oracleHome == null ? "" : " (oracle home " + _oracleHome + ")"));
            }
            return new DefaultServiceLcmApi(new ServiceLcmStore(_domainHome));
        }
    }
}
