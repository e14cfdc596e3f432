package oracle.bi.security;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.bi.security.resource.SecurityLogMessageBundle;

/**
 * The base exception class of the BI security module.
 *  
 */
public class BISecurityException extends Exception
{
	/**
	 * Constructs a new <code>BISecurityException</code> with the specified 
	 * message. The message ID prepends the message.
	 * 
	 * @param messageID
	 *            The message ID.
	 */
	protected BISecurityException(String messageID)
	{
		// The casts pick the full constructor. Leaving args null returns the bundle text verbatim,
		// without MessageFormat processing.
		this(messageID, (Throwable)null, (String[])null);
	}

	/**
	 * Constructs a new <code>BISecurityException</code> with the specified 
	 * message and cause. The message ID and message prepends the message.
	 * 
	 * @param messageID
	 *            The message ID.
	 * @param cause
	 *            The cause.
	 */
	protected BISecurityException(String messageID, Throwable cause)
	{
		this(messageID, cause, (String[])null);
	}

	/**
	 * Constructs a new <code>BISecurityException</code> with the specified 
	 * message. The message ID and formatted message prepends the message.
	 * 
	 * @param messageID
	 *            The message ID.
	 * @param args
	 *            The message arguments.
	 */
	protected BISecurityException(String messageID, String... args)
	{
		this(messageID, null, args);
	}

	/**
	 * Constructs a new <code>BISecurityException</code> with the specified 
	 * message. The message ID and formatted message prepends the message.
	 * 
	 * @param messageID
	 *            The message ID.
	 * @param cause
	 *            The cause.
	 * @param args
	 *            The message arguments.
	 */
	protected BISecurityException(String messageID, Throwable cause, String... args)
	{
		// The cause may be null. The message is resolved here, so an ID missing from the bundle
		// makes ResourceBundle throw MissingResourceException out of the constructor.
		super(cause);
		_message = format(messageID, args);
		_messageID = messageID;		
	}

	/**
	 * Get the message ID.
	 * @return The message ID or null if not set.
	 */
	public String getMessageID() { return _messageID; }

	/** Protected message ID. */
	protected String _messageID = null;
	
	/**
	 * Get the message.
	 * @return The message.
	 */
	@Override
	public String getMessage() 
	{
		// Layout example: "[BISecurity] [pkg.Cls::method] [OBI-SEC-00018] text". The ID part is
		// left out when the ID is null.
		String messagePrefix = "[" + getMessagePrefix() + "] ";
		String  rootMethodName = "[" + getRootMethodName() + "] ";

		String message = messagePrefix + rootMethodName;

		if(_messageID!=null)
		{
			message += "[" + _messageID + "] ";
		}

		message += _message; 

		return message;
	}
	
	/** Formatted message. */
	private String _message;
	
	/**
	 * Methods retrieve its name using getStackTrace() Array
	 */
	private String getRootMethodName() {
		String methodName = "";
		StackTraceElement[] ste = this.getStackTrace();
		// With an empty stack trace, the method part is blank and shows as "[] ".
		if(ste!=null && ste.length>0)
		{
			methodName = ste[0].getClassName() + "::" + ste[0].getMethodName();
		}
		return methodName;
	}

	/**
	 * Get the formatted message.
	 * @param messageID The messageID.
	 * @param args The argument or null.
	 * @return The message looked up in the resource bundle, formatted with the arguments if given.
	 */
	protected String format(String messageID, String ...args)
	{
		String bundleName = getResourceBundleClassName();

		ResourceBundle bundle = ResourceBundle.getBundle(bundleName);

		String message = bundle.getString(messageID);

		// With args, pattern "User {0} failed" and args {"u1"} give "User u1 failed". Without
		// args, braces and quotes stay literal.
		if(args!=null)
		{
			MessageFormat format = new MessageFormat("");		

			// Formats with the JVM default locale, the same locale getBundle(name) uses for the
			// lookup above.
			format.setLocale(Locale.getDefault());
			format.applyPattern(message);
			
			return format.format(args);
		} else {
			return message;
		}

	}

	/**
	 * Get the message prefix.
	 * @return The message prefix. For example "BISecurity".
	 */
	protected String getMessagePrefix() { 
		return "BISecurity";
	}

	/**
	 * Get the resource bundle class name.
	 *  By default it returns the name of {@link SecurityLogMessageBundle}.
	 * @return the resource bundle class name.
	 */
	protected String getResourceBundleClassName()
	{
		// Subclasses override this to resolve their message IDs from another bundle. Every ID
		// passed in must exist in that bundle.
		return SecurityLogMessageBundle.class.getName();
	}

}
