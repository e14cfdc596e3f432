/*
 * Checked exception for key-store failures, carrying a message ID plus optional arguments and
 * cause. The class is final and every constructor is protected, so only code in this package can
 * create it.
 */
package oracle.bi.security.keystore;

import oracle.bi.security.BISecurityException;

public final class BIKeyStoreException extends BISecurityException
{

  protected BIKeyStoreException (String messageID)
  {
    super(messageID);
  }

  protected BIKeyStoreException (String messageID, String ... messageArgs)
  {
    super(messageID, messageArgs);
  }

  protected BIKeyStoreException (String messageID, Throwable cause)
  {
    super(messageID, cause);
  }

  protected BIKeyStoreException (String messageID, Throwable cause, String ... messageArgs)
  {
    super(messageID, cause, messageArgs);
  }
}
