package oracle.bi.security.centaurus;

/**
 * Exception class to capture exceptions thrown by Directory Service APIs.
 * This can be subclassed to provide finer grained exceptions, if required.
 */
public class DirectoryException extends CentaurusException
{
  /**
   * Keep this value fixed so serialized instances stay compatible.
   */
  private static final long serialVersionUID = -5515946378814860700L;

  /**
   * All constructors are package-private, so only code in this package creates these exceptions.
   */
  DirectoryException(final String logMessageID) {
    super(logMessageID);
  }

  DirectoryException(String messageID, String... args)
  {
    super(messageID, args);
  }

  DirectoryException(final String logMessageID, final Exception ex) {
    super(logMessageID, ex);
  }

  DirectoryException(String messageID, Throwable cause, String... args)
  {
    super(messageID, cause, args);
  }

}
