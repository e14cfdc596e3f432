/*
 * Checked exception for lifecycle failures, carrying a message ID plus optional arguments and
 * cause. The class and its constructors are package-private, so only this package can create it,
 * though the factory's public methods declare it.
 */
package oracle.bi.security.lifecycle;

import oracle.bi.security.BISecurityException;

class SecurityLifecycleException extends BISecurityException
{

  SecurityLifecycleException (String messageID)
  {
    super(messageID);
  }

  SecurityLifecycleException (String messageID, String ... messageArgs)
  {
    super(messageID, messageArgs);
  }

  SecurityLifecycleException (String messageID, Throwable cause)
  {
    super(messageID, cause);
  }

  SecurityLifecycleException (String messageID, Throwable cause, String ... messageArgs)
  {
    super(messageID, cause, messageArgs);
  }
}
