/*
 * Static logging helpers that share no state. log builds a LogRecord carrying a message id and
 * parameters for the logger's bundle to format. formatListAsString renders a collection as text
 * for log messages. formatMessage looks up and formats a message id directly from
 * SecurityLogMessageBundle.
 */
package oracle.bi.security.logging;

import java.security.Principal;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIUserPrincipal;
import oracle.bi.security.resource.SecurityLogMessageBundle;

public final class SecurityLoggerHelper
{

    private SecurityLoggerHelper()
    {

    }

    /**
     * Logs the message id, to be formatted by the logger's bundle, at the
     * given logging level.
     * 
     * @param logger
     *            the logger
     * @param level
     *            Logging level.
     * @param id
     *            Message id within the bundle.
     * @param params
     *            Message Parameters.
     * @param thrown
     *            Cause of the failure
     */
    public static void log(final Logger logger, final Level level, final String id, Object[] params, final Throwable thrown)
    {        
        // Returning early on a disabled level means no record is built that would only be
        // discarded.
        if (!(logger.isLoggable(level))) return;

        LogRecord record = new LogRecord(level, id);
        record.setParameters(params);
        record.setThrown(thrown);
        // The logger's bundle is copied onto the record so that a formatter can resolve id through
        // it and substitute params, rather than printing the bare id.
        record.setResourceBundle(logger.getResourceBundle());
        record.setResourceBundleName(logger.getResourceBundleName());
        logger.log(record);
    }

    /**
     * Builds a bracketed listing in which principals appear by getName and other entries by
     * toString. Two principals named a and b give "[ a b ]", and a null or empty collection gives
     * "[ ]". Objects of other types get no leading space, so strings x and y give "[xy ]". A null
     * element reaches the last branch and throws NullPointerException.
     */
    public static String formatListAsString(Collection<?> list)
    {
        StringBuffer output = new StringBuffer("[");
        
        if ((list != null) && (!list.isEmpty()))
        {
            Iterator<?> it = list.iterator();

            while (it.hasNext())
            {
                Object obj = it.next();
                if (obj instanceof Principal) {
                    output.append(" " + ((Principal)obj).getName());
                } else if (obj instanceof BIEntry) {
                    output.append(" " + obj.toString());
                } else if (obj instanceof BIUserPrincipal) {
                    output.append(" " + obj.toString());                    
                } else {
                    output.append(obj.toString());
                }
            }        
    
        }
        output.append(" ]");

        return output.toString();
    }    
    
    public static String formatMessage(String id, Object ... parameters)
    {    
        ResourceBundle bundle = ResourceBundle.getBundle(SecurityLogMessageBundle.class.getName());
        // The id is prefixed in brackets. getString throws MissingResourceException when the
        // bundle has no such key.
        String message = "[" + id + "] " + bundle.getString(id);
        String result = null;
        
        if (parameters != null)
        {
            // The locale is set before applyPattern so that subformats in the pattern use the
            // default locale. A text "Hello {0}" under id X with argument bob yields "[X] Hello
            // bob". A varargs call with no arguments passes an empty array, so it still takes this
            // branch.
            MessageFormat format = new MessageFormat("");
            format.setLocale(Locale.getDefault());
            format.applyPattern(message);
            result = format.format(parameters);
        } else {
            // This branch is reached only when null is passed explicitly. The unformatted message
            // is echoed to standard output and returned as it is.
            System.out.println("Formatted message is: " + message);
            result = message;
        }
        return result;
    }
}
