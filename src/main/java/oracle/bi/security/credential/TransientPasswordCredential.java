package oracle.bi.security.credential;

import java.util.Arrays;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

/**
 * A password credential that is not backed by any store. The password can be read only once:
 * {@link #getPassword()} returns a copy of the password and then zeroes the internal array, so any
 * further call throws {@link PasswordAlreadyClearedException}.
 *
 */
public class TransientPasswordCredential implements BIPasswordCredential
{
	private final String _name;
	private char[] _password;
	private boolean _cleared;

	public TransientPasswordCredential(String name, char[] password)
	{
		_name = name;
		_password = new char[password.length];
		// Copies the caller's array, so zeroing the original afterwards does not affect this
		// credential. A null password throws NullPointerException.
		_password = Arrays.copyOf(password, password.length);
	}

	public String getName(){
	  return _name;
	}

	/**
	 * Gets the clear text password in a character array and clears the stored copy.
	 *
	 * @return A fresh array of clear text characters which must be zeroed by the caller after use
	 * @throws PasswordAlreadyClearedException 
	 */
	public char[] getPassword() throws PasswordAlreadyClearedException
	{
		if (_cleared)
			throw new PasswordAlreadyClearedException();
		// The copy must come before the fill below, or the caller would get zeros. Example: stored
		// ['a','b'] returns a new ['a','b'] and leaves _password as two '\0' characters.
		char[] result = Arrays.copyOf(_password, _password.length);
		Arrays.fill(_password, '\0');
		_cleared = true;
		return result;
	}


	/**
	 * Returns a JSON representation of this object.
	 */
	@Override
	public JsonObjectBuilder toJSONObject()
	{
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("name", _name);
		// Once getPassword has cleared the password, it is left out rather than written as zeros.
		if (!_cleared)
			builder.add("password", String.valueOf(_password));
		return builder;
	}
}
