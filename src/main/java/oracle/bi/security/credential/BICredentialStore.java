package oracle.bi.security.credential;

import java.util.List;

/**
 * Represents an entity that stores and retrieves {@link BICredential} instances such as application passwords.
 *
 */
public interface BICredentialStore
{
	/**
	 * Returns true if the specified name key exists in the credential store.
	 * 
	 * @param name
	 * 
	 * @return true if a credential with the specified name exists.
	 * 
	 * @throws BICredentialStoreException 
	 */
	public boolean containsKey(String name) throws BICredentialStoreException;
	
	/**
	 * Returns a list of all the credentials in the store.
	 * 
	 * @return A List of credentials found in this store.
	 * 
	 * @throws BICredentialStoreException
	 */
	public List<BICredential> getAllCredentials() throws BICredentialStoreException;
	
	/**
	 * Returns the name of this credential map.
	 * 
	 * @return A map name
	 */
	public String getMapName();
	
	/**
	 * Returns the matching credential with the specified name from this store.
	 * 
	 * @param name
	 *	The name under which a {@link BICredential} instance is stored.
	 *
	 * @return A BICredential object with the specified name from this credential store or null if there was no match.
	 * 
	 * 
	 * @throws BICredentialStoreException
	 */
	public BICredential getCredential(String name) throws BICredentialStoreException;
	
	/**
	 * Returns the matching password credential with the specified name from this store.
	 * 
	 * @param name
	 *	The name under which a {@link BIPasswordCredential} instance is stored.
	 *
	 * @return A BIPasswordCredential object with the specified name from this credential store or null if there was no match.
	 * 
	 * 
	 * @throws BICredentialStoreException
	 */
	public BIPasswordCredential getPasswordCredential(String name) throws BICredentialStoreException;
	
	/**
	 * Returns the matching generic credential with the specified name from this store.
	 * 
	 * @param name
	 *	The name under which a {@link BIGenericCredential} instance is stored.
	 *
	 * @return A BIGenericCredential object with the specified name from this credential store or null if there was no match.
	 * 
	 * 
	 * @throws BICredentialStoreException
	 */
	public BIGenericCredential getGenericCredential(String name) throws BICredentialStoreException;
	
	/**
	 * Overwrites the value of the {@link BICredential} object previously stored with the specified name.
	 *
	 * @param name
	 *	The name under which the credential has been stored for subsequent retrieval.
	 * @param password
	 *	The {@link BICredential} to store in the secure store.
	 *
	 * @throws BICredentialStoreException
	 */
	public void setPasswordCredential(String name, BIPasswordCredential password) throws BICredentialStoreException;
	
	/**
	 * Overwrites the value for the password credential object previously stored with the specified name.
	 *
	 * @param name
	 *	The name under which the credential has been stored for subsequent retrieval.
	 * @param userName
	 *	The userName for subsequent retrieval.
	 * @param password
	 *	The clear text password value in the secure store.
	 *
	 * @throws BICredentialStoreException
	 */
	public void setPasswordCredential(String name, String userName, char[] password) throws BICredentialStoreException;
	
	/**
	 * Overwrites the value for the generic credential object previously stored with the specified name.
	 *
	 * @param name
	 *	The name under which the credential has been stored for subsequent retrieval.
	 * @param mapEntry
	 *	The {@link BIGenericCredential} to store in the secure store.
	 *
	 * @throws BICredentialStoreException
	 */
	public void setGenericCredential(String name, BIGenericCredential mapEntry) throws BICredentialStoreException;
	
	/**
	 * Deletes the credential object previously stored with the specified name.
	 *
	 * @param name
	 *	The name under which the credential has been stored for subsequent retrieval.
	 *
	 * @throws BICredentialStoreException
	 */
	public void deleteCredential(String name) throws BICredentialStoreException;
	
	/**
	 * Returns a password credential detached from any persistent store, i.e. not writable to the credential store.
	 *  
	 * This method is intended solely to create a throw-away instance of a password credential that is only used to set the password for 
	 * updating another stored credential. 
	 * 
	 * @param name the name of the credential
	 * @param password the password of the credential
	 * @return a transient password credential detached from the credential store. The password and name are set by this method.
	 * 
	 * @throws BICredentialStoreException
	 */
	public default BIPasswordCredential newPasswordCredential(String name, char[] password) throws BICredentialStoreException
	{
		// The result is not bound to this store and is never written by this call. It is meant to
		// be passed to setPasswordCredential. TransientPasswordCredential copies the array in its
		// constructor, so the caller may zero its own array right after this returns. A null
		// password ends in a NullPointerException from that constructor, not a
		// BICredentialStoreException.
		return new TransientPasswordCredential(name, password);
	}
	
	/**
	 * Returns a generic credential detached from any persistent store, i.e. not writable to the credential store.
	 *  
	 * This method is intended solely to create a throw-away instance of a generic credential that is only used to set the generic key for 
	 * updating another stored credential. 
	 * 
	 * @param credential the wrapped credential object
	 * @return a transient generic credential detached from the credential store.
	 * 
	 * @throws BICredentialStoreException
	 */
	public default BIGenericCredential newGenericCredential(Object credential) throws BICredentialStoreException
	{
		// The object is kept by reference, not copied, so later changes to it show through
		// getCredential. Null is accepted and is returned as is by getCredential.
		return new SimpleGenericCredential(credential);
	}
}
