package oracle.bi.security.config;

/**
 * Implementation of delegate for BI security configuration that doesn't return anything other than defaults.
 */
class SimpleSecurityConfigurationDelegate implements SecurityConfigurationDelegate {
    @Override
    public final String getPropertyValueWithDefault(SecurityConfigurationProperties propertyName,
            String defaultValue) {
        // Ignores the property name and always returns the caller's default, null included.
        return defaultValue;
    }
}
