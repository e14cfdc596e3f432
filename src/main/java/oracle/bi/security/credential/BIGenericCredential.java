package oracle.bi.security.credential;

/**
 * A BIGenericCredential represents an abstract credential such as a password or other such property.
 * A BIGenericCredential can contain any Java object.
 *
 */
public interface BIGenericCredential extends BICredential
{
	/**
	 * The wrapped object is returned as stored, possibly null. Its type is whatever the storer
	 * chose, so callers must cast.
	 */
	public Object getCredential();
}
