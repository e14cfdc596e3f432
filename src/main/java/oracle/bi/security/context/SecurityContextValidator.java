package oracle.bi.security.context;

import java.util.logging.Logger;

import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BISecurityContext;

/**
 * This is a helper class used to verify proper security context instantiation.
 */
public final class SecurityContextValidator {

    private static final Logger _log = SecurityLoggerFactory.getLogger(SecurityLoggers.CONTEXT_LOGGER);

    private SecurityContextValidator() {}

    /**
     * Asserts all security contexts must be root BI security contexts.
     * <p>
     * The class of the security context must reside in a package under oracle.bi.security.<br>
     * For example:
     * <p>
     * <pre>
     * oracle.bi.security.context.WebServiceSecurityContext
     * oracle.bi.security.context.PartitionSecurityContext
     * </pre>
     * 
     * @param securityContext the instantiated security context
     * @throws SecurityException - in the event of security policy violation
     */
    public static void checkSecurityContextPackageValidity(BISecurityContext securityContext) {
        // A null context passes without error.
        if (securityContext != null) {
            @SuppressWarnings("rawtypes")
            Class clazz = securityContext.getClass();
            Package clazzPackage = clazz.getPackage();
            String packageName = clazzPackage.getName();
            // The trailing dot admits only subpackages. A class directly in oracle.bi.security, or
            // in a package such as oracle.bi.securityx, is rejected.
            boolean isValid = packageName.startsWith("oracle.bi.security.");
            if (!isValid) {
                // SecurityException is unchecked, so callers need not declare it.
                throw new SecurityException("BI security violation - attempt to circumvent security policy with rogue security context.");
            }
        }
    }
}
