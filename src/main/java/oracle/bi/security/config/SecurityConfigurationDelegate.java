package oracle.bi.security.config;

/**
 * Interface defining delegate of BI Security Configuration.
 */
interface SecurityConfigurationDelegate {
    /**
     * Returns value of a named configuration property, or a default value if no matching property was found.
     *
     * @param propertyName
     *            Property key to be used.
     * @param defaultValue
     *            Default value to be returned if no property is found matching the specified name.
     * @return Value of resolved configuration property, or a default value if no matching property was found.
     */
    public String getPropertyValueWithDefault(SecurityConfigurationProperties propertyName, String defaultValue);
}
