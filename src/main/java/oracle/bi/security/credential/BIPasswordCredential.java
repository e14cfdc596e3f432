package oracle.bi.security.credential;

/**
 * A BIPasswordCredential represents a password to be used with a user ID or other such password credential.
 * In order to protect password data in memory it is wise to minimize the duration the credential object exists in memory.
 * Reading the password may clear the password data, after which further reads throw
 * {@link PasswordAlreadyClearedException} and the credential object cannot be reused.
 *
 */
public interface BIPasswordCredential extends BICredential
{
	public String getName();
	/**
	 * Implementations may clear the stored password on read. Read it once, keep the result, and
	 * zero that array after use.
	 */
	public char[] getPassword() throws PasswordAlreadyClearedException;
}
