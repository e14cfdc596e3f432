package oracle.bi.security.identity;

import oracle.bi.security.BISecurityException;

/**
 * This exception represents all errors on the Identity Store
 * specification, and all implementations must throw this "checked"
 * exception in the cases that the implementation cannot fulfill
 * the implementation. An example will be a setting a null connection string.
 * 
 * Is is also to throw this exception to reflect an error on a multistatus
 * result.
 * 
 *
 */
public class BIIdentityStoreException extends BISecurityException {
  
  /**
   * The fixed value lets serialized copies load across builds; changing it makes previously
   * serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 9026609578832534268L;

  public BIIdentityStoreException(String messageID) {
    super(messageID);
  }

  /**
   * A call with only a message ID picks the single-argument constructor above, not this one with
   * empty args.
   */
  public BIIdentityStoreException(String messageID, String... args) {
    super(messageID, args);
  }

  public BIIdentityStoreException(String messageID, Throwable cause) {   
    super(messageID,cause);
  }

  public BIIdentityStoreException(String messageID, Throwable cause, String... args)
  {
    super(messageID,cause,args);
  }

}
