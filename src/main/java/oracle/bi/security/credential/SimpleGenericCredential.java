package oracle.bi.security.credential;

/**
 * 
 * A simple generic credential that holds an arbitrary credential object.
 *
 */
public class SimpleGenericCredential implements BIGenericCredential
{
	private final Object _credential;

	public SimpleGenericCredential(Object credential)
	{
		 // Keeps the given reference without copying. Null is allowed.
		 _credential=credential;
	}	
	
	@Override
	public Object getCredential()
	{
		return _credential;
	}
}
