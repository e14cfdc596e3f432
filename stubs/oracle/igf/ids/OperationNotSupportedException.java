/*
 * Stand-in for the outside identity-directory library class
 * oracle.igf.ids.OperationNotSupportedException. No registry serves that library, so this class
 * was written for this project from its callers (IDSUserProfile, OPSSIdentityStoreUtils), which
 * catch or declare it as a checked exception.
 */
package oracle.igf.ids;

/**
 * Thrown when the identity directory does not support a requested operation.
 */
public class OperationNotSupportedException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * @param message what was not supported
    */
   public OperationNotSupportedException(String message)
   {
      super(message);
   }
}
