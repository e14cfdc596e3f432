/*
 * Hands out java.util.logging loggers named by SecurityLoggers constants, each bound to the
 * SecurityLogMessageBundle resource bundle so that records logged by message id can be localized.
 * Logger.getLogger keeps one registered instance per name, so repeated calls for the same constant
 * share that logger and its level and handler settings.
 */
package oracle.bi.security.logging;

import java.util.logging.Logger;

import oracle.bi.security.resource.SecurityLogMessageBundle;

public final class SecurityLoggerFactory
{
    private SecurityLoggerFactory()
    {
       
    }
    
    public static Logger getAuthenticationLogger()
    {
        return Logger.getLogger(SecurityLoggers.AUTHENTICATION_LOGGER.toString(), SecurityLogMessageBundle.class.getName());
    }
      
    public static Logger getDebugLogger()
    {
        return Logger.getLogger(SecurityLoggers.DEBUG_LOGGER.toString(), SecurityLogMessageBundle.class.getName());
    }
    
    public static Logger getServiceLogger()
    {
        return Logger.getLogger(SecurityLoggers.SERVICE_LOGGER.toString(), SecurityLogMessageBundle.class.getName());
    }
    
    public static Logger getSecurityLogger()
    {
        // Returns the logger named by CENTAURUS_LOGGER, since no separate security name exists.
        return Logger.getLogger(SecurityLoggers.CENTAURUS_LOGGER.toString(), SecurityLogMessageBundle.class.getName());
    }
    
    public static Logger getLogger(SecurityLoggers logger)
    {
        final String loggerName = logger.toString();
        String bundleName = SecurityLogMessageBundle.class.getName();
        
        try
        {
            Logger result = Logger.getLogger(loggerName, bundleName);
            return result;
        }
        catch (RuntimeException rex)
        {
            // Logger.getLogger throws, for example, when the bundle cannot be found or the name is
            // already bound to a different bundle. The failure is noted on the anonymous logger
            // and then rethrown unchanged.
            Logger.getAnonymousLogger().info("Caught REX: " + rex);
            throw rex;
        }
    }
}
