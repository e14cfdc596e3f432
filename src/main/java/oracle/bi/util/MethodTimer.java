package oracle.bi.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class used to log entry and exit into a method.  Additionally it logs the time taken
 * by the method to execute.
 *
 */
public final class MethodTimer
{
  // The timestamp when this object was instantiated
  private final long _start;
  
  // The method name to log
  private String _methodName;
  
  // The logger
  private Logger _log;
  
  // Logging level
  private Level _level;

  /**
   * Default constructor
   * Logs the method entry at FINE logging level.
   * @param methodName The method name
   * @param logger The logger
   */
  public MethodTimer(String methodName, Logger logger)
  {
    // Entry and exit are logged at FINE unless a level is passed explicitly.
    this(methodName, logger, Level.FINE);
  }
  
  /**
   * Constructor
   * Logs the method entry at the specified logging level.
   * @param methodName The method name
   * @param logger The logger
   * @param logLevel The logging level
   */
  public MethodTimer(String methodName, Logger logger, Level logLevel)
  {
    // The logger must not be null; the constructor calls isLoggable on it straight away.
    _level = logLevel;
    _log = logger;
    _methodName = methodName; 
    
    // capture the start time
    _start = System.currentTimeMillis();    

    // log method entry
    if (_log.isLoggable(_level)) { _log.log(_level, "Entering method "+ _methodName); }
  }
  
  /**
   * Log the method exit and the time taken.
   */
  public void stop()
  {
    // calculate the time taken
    final long duration = System.currentTimeMillis() - _start;
    
    // log method exit
    if (_log.isLoggable(_level)) { _log.log(_level, "Exiting method "+ _methodName + ", time taken=" + duration + "ms"); }
  }  
}
