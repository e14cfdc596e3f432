/*
 * Builds one shared logger that writes to the console, printing each record as its level and
 * message on one line.
 */
package oracle.bi.util.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Helper class to build and configure logger instance.
 */
public class LoggerBuilder {

    private static Logger _logger = null;

    /**
     * Only the first call configures a logger. Later calls return that same logger even when
     * another name is passed. Parent handlers are turned off, so records go only to this console
     * handler.
     */
    public static synchronized Logger getLogger(String loggerName) {
        if (_logger == null) {
            _logger = Logger.getLogger(loggerName);
            _logger.setUseParentHandlers(false);
            Handler handler = new ConsoleHandler();
            handler.setFormatter(new VerySimpleFormatter());
            _logger.addHandler(handler);
        }
        return _logger;
    }

    static class VerySimpleFormatter extends Formatter {

        @Override
        public String format(LogRecord record) {
            // For example, level INFO with message "hi" gives "INFO: hi". The message is used as
            // is, so record parameters and any thrown exception are not printed.
            String result = record.getLevel() + ": " + record.getMessage() + '\n';

            return result;
        }
    }

}
