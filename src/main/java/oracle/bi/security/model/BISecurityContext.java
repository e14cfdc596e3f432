package oracle.bi.security.model;

import java.security.Principal;

import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.config.SecurityConfigurationProperties;

/**
 * {@link BISecurityContext} interface captures the identity state in a multi tenant environment.
 * In multi tenancy, every request is interpreted in the context of current Identity Domain and Service Instance.
 * The {@link BISecurityContext} instance corresponds to a request by capturing Identity Domain Name and Instance Name.
 */
public interface BISecurityContext extends Principal {

    /**
     * Type of Service deployment configuration.
     */
    enum CONFIGTYPE {
        SSI, // Single Service Instance
        MSI, // Multiple Service Instance
        MT;  // Multi-Tenant

        /**
         * MT wins over MSI when both flags are set. With neither flag set, the result is SSI.
         */
        public static CONFIGTYPE getConfigType() {
            CONFIGTYPE configType;
            SecurityConfiguration config =
            SecurityConfigurationFactory.getSecurityConfigurationInstance();
            final boolean isIDDomainEnabled = config.isIdentityDomainEnabled();
            final boolean isMSIEnabled = config.isMultipleServiceInstanceEnabled();

            if(isIDDomainEnabled) {
                configType = MT;
            } else if (isMSIEnabled) {
                configType = MSI;
            } else {
                configType = SSI;
            }
            return configType;
        }
    }

    /**
     * Computed once, when the interface is initialized, from the configuration available at that
     * moment. Later configuration changes are not reflected.
     */
    public static final CONFIGTYPE configType = CONFIGTYPE.getConfigType();

    /**
     * Name of the identity domain. This can be null.
     * @return Identity domain name
     */
    String getIdentityDomainName();

    /**
     * Name of the service instance. This can be null.
     * @return Service Instance name.
     */
    String getServiceInstanceName();

    /**
     * Service Instance Key: Enables creation of artifact namespaces.
     * Default implementation
     * @return Service Instance Key
     */
    default String getServiceInstanceKey() {
        // Joins domain and instance with a dot and skips nulls. For example, hr and prod give
        // hr.prod, only prod gives prod, and two nulls give an empty key.
        StringBuilder key = new StringBuilder();
        String iddName = getIdentityDomainName();
        String siName = getServiceInstanceName();
        if(iddName != null) {
            key.append(iddName);
        }
        if(siName != null) {
            if(key.length() > 0) {
                key.append(".");
            }
            key.append(siName);
        }
        return key.toString();
    }

    /**
     * Indicates if the current service instance belongs to default service instance
     * @return boolean to indicate if the current service instance is default service instance
     */
    default boolean isDefaultServiceInstance() {
        SecurityConfiguration securityConfiguration = SecurityConfigurationFactory.getSecurityConfigurationInstance();
        String defaultServiceInstanceKey = securityConfiguration.getPropertyValueWithDefault(SecurityConfigurationProperties.DEFAULT_SERVICE_INSTANCE_KEY, null);
        String key = getServiceInstanceKey();
        // The key is never null, so a missing default key yields false rather than an exception.
        return key.equals(defaultServiceInstanceKey);
    }

    /**
     * Type of Service deployment configuration.
     *
     * @return Configuration Type
     */
    default CONFIGTYPE getConfigType() {
        // Returns the shared static value unless an implementation overrides this method.
        return configType;
    }
}
