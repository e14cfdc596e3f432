/*
 * Lazily builds one process-wide SecurityConfiguration and hands the same object to every later
 * caller. The system property oracle.bi.security.configuration.provider picks the implementation:
 * when it is unset or empty a DomainSecurityConfiguration is created, otherwise the named class is
 * loaded reflectively and created through its no-argument constructor.
 */
package oracle.bi.security.config;

import java.util.logging.Logger;

import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.util.StringUtils;

/**
 * Singleton factory class used to create instance of {@link SecurityConfiguration}.
 */
public final class SecurityConfigurationFactory {
    private static final Logger _log = SecurityLoggerFactory
            .getLogger(SecurityLoggers.CONFIGURATION_LOGGER);
    /**
     * Assigned only inside the synchronized getter; while it is still null each call repeats the
     * selection, so a failed attempt is tried again on the next call.
     */
    private static SecurityConfiguration _instance;

    /**
     * @return {@link SecurityConfiguration} instance to be used for BI Security.
     */
    public static synchronized SecurityConfiguration getSecurityConfigurationInstance() {
        if (_instance == null) {
            String customProviderClassname = System.getProperty("oracle.bi.security.configuration.provider");

            if (StringUtils.isEmpty(customProviderClassname)) {
                _log.info("Initialising Domain BI Security Configuration...");
                _instance = new DomainSecurityConfiguration();

            } else {
                try {
                    Class<?> configProviderClass = Class.forName(customProviderClassname);
                    // A loaded class that is not a SecurityConfiguration is skipped without error,
                    // leaving _instance null so the check below throws.
                    if (SecurityConfiguration.class.isAssignableFrom(configProviderClass)) {
                        _instance = (SecurityConfiguration) configProviderClass.newInstance();
                        _log.info("Initialising custom BI Security Configuration...");
                    }
                } catch (Exception ex) {
                    // Any loading, access or instantiation failure is rethrown with the original
                    // exception's text in the message.
                    throw new RuntimeException("Could not initialise custom security configuration: " + ex);
                }
            }

            if (_instance == null) {
                throw new RuntimeException("No security configuration available.");
            }
        }
        return _instance;
    }
}
