/*
 * Reads and writes configuration that the service LCM API keeps for one pod: pod-scoped config
 * properties, and references with their properties on the service instances in that pod. One
 * shared instance is built on the first getInstance call from an Oracle home and a domain home. It
 * loads the pod once, and every later method works on that cached pod object. Lookups return null
 * or an empty Properties when a key is missing, while the write and reference-property methods
 * throw BISecurityServiceLCMException when the service instance is missing. Each write changes the
 * pod or service instance object and then calls commit on it.
 */
package oracle.bi.util;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.security.BISecurityServiceLCMException;
import oracle.bi.servicelcm.ServiceLCMException;
import oracle.bi.servicelcm_v2.DefaultServiceLcmApi;
import oracle.bi.servicelcm_v2.ServiceLcmApiImplementation;
import oracle.bi.servicelcm_v2.domain.pod.Pod;
import oracle.bi.servicelcm_v2.domain.properties.ConfigProperty;
import oracle.bi.servicelcm_v2.domain.properties.Properties;
import oracle.bi.servicelcm_v2.domain.reference.Reference;
import oracle.bi.servicelcm_v2.domain.serviceinstance.ServiceInstance;
import oracle.bi.servicelcm_v2.persistence.PodPersistenceManager;
import oracle.core.ojdl.logging.ODLLevel;

public class ServiceLCMAPIUtil {

    static final Logger _log = Logger.getLogger(ServiceLCMAPIUtil.class.getName());

    /**
     * volatile is what makes the double-checked locking in getInstance correct: a thread that sees
     * a non-null value here also sees the fully constructed object.
     */
    private static volatile ServiceLCMAPIUtil serviceLCMAPIUtil = null;
    /**
     * Assigned only in the constructor, so every method works on the pod as it was loaded then,
     * plus any changes made through this object.
     */
    private Pod pod = null;
    private ServiceLcmApiImplementation serviceLcmApi = null;

    /**
     * Builds the LCM API from the two home directories, then fetches the pod through that API's
     * persistence manager; the API is kept for later service instance lookups.
     */
    private ServiceLCMAPIUtil(File oracleHome, File domainHome) {
        DefaultServiceLcmApi.Builder builder = new DefaultServiceLcmApi.Builder();
        builder.setOracleHome(oracleHome);
        builder.setDomainHome(domainHome);
        serviceLcmApi = builder.build();
        PodPersistenceManager podPersistenceManager = serviceLcmApi.getPodPersistenceManager();
        pod = podPersistenceManager.getPod();
    }

    /**
     * Resolves both homes through BISecurityCoreUtils on every call, even though only the first
     * call that creates the instance uses them.
     */
    public static ServiceLCMAPIUtil getInstance() {
        String oracleHome = BISecurityCoreUtils.getOracleHome();
        String domainHome = BISecurityCoreUtils.getBIDomainHome();
        return getInstance(new File(oracleHome), new File(domainHome));
    }

    /**
     * The first call wins: once the instance exists, later calls return it and ignore the paths
     * passed in. The second null check inside the lock stops two threads that both saw null from
     * each building an instance.
     */
    public static ServiceLCMAPIUtil getInstance(File oracleHome, File domainHome) {
        if (serviceLCMAPIUtil == null) {
            synchronized (ServiceLCMAPIUtil.class) {
                if (serviceLCMAPIUtil == null) {
                    serviceLCMAPIUtil = new ServiceLCMAPIUtil(oracleHome, domainHome);
                }
            }
        }
        return serviceLCMAPIUtil;
    }

    /**
     * Returns null when the pod has no config property for the key.
     */
    public String getTextValue(String key) {
        String textVal = null;
        ConfigProperty config = pod.getConfigProperty(key);
        if (config != null) {
            textVal = config.getTextValue();
        }
        return textVal;
    }

    /**
     * Returns null both when the service instance is missing and when it lacks the property, so
     * callers cannot tell the two cases apart.
     */
    public String getSITextProperty(String siKey, String propKey) {
        ServiceInstance instance = getServiceInstance(siKey);
        if (instance == null) {
            return null;
        }
        ConfigProperty property = instance.getConfigProperty(propKey);
        String textVal = null;
        if (property != null) {
            textVal = property.getTextValue();
        }
        return textVal;
    }

    /**
     * Returns an empty Properties rather than null, so callers can read from the result without a
     * null check.
     */
    public Properties getPodReferenceProperties(String referenceKey) {

        Reference ref = pod.getReference(referenceKey);
        if (ref != null) {
            return ref.getProperties();
        }
        return new Properties();
    }

    /**
     * Does the same lookup as getServiceInstance, and returns an empty Properties when either the
     * service instance or the reference is missing.
     */
    public Properties getReferenceProperties(String siKey, String referenceKey) {
        ServiceInstance serviceInstance = serviceLcmApi.getServiceInstancePersistenceManager().retrieveServiceInstance(pod,
                siKey);
        if (serviceInstance == null) {
            return new Properties();
        }
        Reference ref = serviceInstance.getReference(referenceKey);
        if (ref != null) {
            return ref.getProperties();
        }
        return new Properties();
    }

    private ServiceInstance getServiceInstance(String siKey) {
        return serviceLcmApi.getServiceInstancePersistenceManager().retrieveServiceInstance(pod, siKey);
    }

    /**
     * Looks up the service instance through the instance argument, not through this object.
     */
    public void removeServiceInstanceReference(ServiceLCMAPIUtil instance, String serviceInstanceKey, String referenceKey)
            throws BISecurityServiceLCMException {
        _log.log(Level.FINE, "removeServiceInstanceReference");
        ServiceInstance serviceInstance = instance.getServiceInstance(serviceInstanceKey);
        if (serviceInstance == null) {
            throw new BISecurityServiceLCMException("OBI-SEC-03106", "Service Instance not available");
        }
        try {
            // Called only for its exception: a missing reference throws, so the catch skips
            // deleteReference.
            getServiceInstanceReference(serviceInstance, referenceKey);
            _log.log(Level.FINE, "removeServiceInstanceReference :  deleting value of " + referenceKey);
            serviceInstance.deleteReference(referenceKey);

        }
        catch (ServiceLCMException ex) {
            // this is when no ref found.
        }
        // Runs whether or not a reference was deleted.
        serviceInstance.commit();
    }

    /**
     * Adds the reference when the service instance lacks it and updates it otherwise; either way
     * the reference holds only this one property.
     */
    public void setServiceInstanceReference(String serviceInstanceKey, String referenceKey,
            String propertyKey, String propertyValue) throws BISecurityServiceLCMException {
        _log.log(Level.SEVERE, "setServiceInstanceReference Ref Key : Property Key = " + referenceKey + " : " + propertyKey);
        ServiceInstance serviceInstance = getServiceInstance(serviceInstanceKey);
        if (serviceInstance == null) {
            throw new BISecurityServiceLCMException("OBI-SEC-03106", "Service Instance not available");
        }

        // The reference is built before its existence is checked, and the same object is used for
        // the update or the add.
        Reference.Builder referenceBuilder = serviceInstance.createReferenceBuilder();
        referenceBuilder.setKey(referenceKey);
        referenceBuilder.setDisplayName(referenceKey);
        referenceBuilder.getProperties().setProperty(propertyKey, propertyValue);

        Reference reference = referenceBuilder.build();
        try {
            /* Service instance reference exists? */
            getServiceInstanceReference(serviceInstance, referenceKey);
            _log.log(Level.SEVERE, "setServiceInstanceReference :  updating value to " + referenceKey + " : " + propertyKey );
            serviceInstance.updateExistingReference(reference);
        }
        catch (ServiceLCMException ex) {
            _log.log(Level.SEVERE, "setServiceInstanceReference :  adding new value to " + referenceKey + " : " + propertyKey + " : " + reference);
            // Reached only when getServiceInstanceReference threw because the key is absent.
            serviceInstance.addNewReference(reference);
        }
        serviceInstance.commit();
    }

    /**
     * Throws instead of returning null, which lets setServiceInstanceReference and
     * removeServiceInstanceReference use it as an existence test.
     */
    public Reference getServiceInstanceReference(ServiceInstance serviceInstance, String referenceKey)
            throws ServiceLCMException {
        Reference reference = serviceInstance.getReference(referenceKey);
        if (reference == null) {
            String errorMessage = "Service LCM returned null reference for key " + referenceKey + ".";
            _log.log(Level.WARNING, errorMessage);
            throw new ServiceLCMException(errorMessage);
        }
        return reference;
    }

    /**
     * Throws when the service instance or the reference is missing, but returns an empty string
     * when only the property is absent.
     */
    public String getServiceInstanceReferenceProperty(String serviceInstanceKey, String referenceKey, String propertyKey)
            throws BISecurityServiceLCMException {
        ServiceInstance serviceInstance = getServiceInstance(serviceInstanceKey);
        if (serviceInstance == null) {
            throw new BISecurityServiceLCMException("OBI-SEC-03106", "Service Instance not available");
        }
        Reference reference = serviceInstance.getReference(referenceKey);
        if (reference == null) {
            String errorMessage = "Service LCM returned null reference for key " + referenceKey + ".";
            _log.log(Level.WARNING, errorMessage);
            throw new BISecurityServiceLCMException("OBI-SEC-03106", errorMessage);
        }
        String roleCategoryStr ="";
        if (reference.getProperties().hasProperty(propertyKey)) {
            roleCategoryStr = reference.getProperties().getProperty(propertyKey);
        }
        return roleCategoryStr;
    }

    public String getPODScopeProperty(String propertyKey) {
        return getTextValue(propertyKey);
    }


    /**
     * Returns 1 when the key already existed and was updated, and 2 when it was added. For
     * example, a key with no config property takes the add branch and returns 2.
     */
    public int updatePODScopeProperty(String propertyKey, String value) {
        ConfigProperty configProperty = null;
        ConfigProperty.Builder builder = pod.createConfigPropertyBuilder();
        builder.setKey(propertyKey);
        builder.setValue(value);
        configProperty = pod.getConfigProperty(propertyKey);
        /**
         *   0 : NO_ACTION : for completeness , not used
         *   1 : UPDATE :    for editing existing property key
         *   2 : ADD :       for adding new property key
         */
        int ret=0;
        if (configProperty != null) {
            pod.updateExistingConfigProperty(builder.build());
            ret = 1;
        } else {
            pod.addNewConfigProperty(builder.build());
            ret = 2;
        }
        // Commits after either branch.
        pod.commit();
        return ret;
    }

    /**
     * Reads a fixed property from a fixed reference on the given service instance. It throws if
     * either is missing and returns an empty string when the property is unset.
     */
    public String getMappingStringFromServiceLCM(String siKey)
            throws BISecurityServiceLCMException {
        String mappingFileJsonString = getServiceInstanceReferenceProperty(siKey,
                "bisecurity.mapping",
                "mappingproperty.key");
        _log.log(ODLLevel.SEVERE, "Mappings File Content \n" + mappingFileJsonString);
        return mappingFileJsonString;
    }
}
