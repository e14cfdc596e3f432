/*
 * Checks inbound SOAP messages for a propagated user name inside a security header. When a name is
 * found, it asserts that name as a Subject and stores both the Subject and the name as servlet
 * request attributes. handleMessage walks the header elements, stops at the first one whose QName
 * matches the security header, and hands it to getPropagatedIdentity to read the name. If the
 * header or the name is absent, the request is left untouched and processing continues. A SOAP
 * read error or a failed assertion returns false, which stops the handler chain for this message.
 * The declared header set is static state built once in the static initializer.
 */
package oracle.bi.security.handler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletRequest;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.subject.SubjectAsserter;

/**
 * PropagatedIdentityHandler class 
 * Handles the message in SOAP Security Context for propagated identity
 *
 */
public class PropagatedIdentityHandler implements SOAPHandler<SOAPMessageContext>
{
	private static Logger s_log = SecurityLoggerFactory.getServiceLogger();
	/**
	 * Returned by getHeaders so the runtime knows which header QNames this handler processes;
	 * after static initialization it holds only the security QName.
	 */
	private static Set<QName> s_headers;
	private static QName s_propagatedSecurityQName = new QName("http://oracle/bi/security", "security");
	
	static
	{
		if (s_headers == null)
		{
			s_headers = new HashSet<QName>();
			s_headers.add(PropagatedIdentityHandler.s_propagatedSecurityQName);
		}
	}
	
	public PropagatedIdentityHandler()
	{
		s_log.log(Level.INFO, "OBI-SEC-00002", this.getClass().getName());	
	}

	@Override
	public Set<QName> getHeaders()
	{
		return s_headers;
	}

	@Override
	public void close(MessageContext context)
	{
		
	}

	@Override
	public boolean handleFault(SOAPMessageContext context)
	{
		return false;
	}

	@Override
	public boolean handleMessage(SOAPMessageContext context)
	{
		// Outbound messages and inbound ones with no message skip all checks and fall through to
		// return true.
		Boolean outbound = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
        
		// if our message is not null and we are inbound check if we are propagated identity
		if (!outbound && context.getMessage() != null)
		{
			String propagatedUserId = null;
			// expecting one header element
			SOAPHeader header;
			try
			{
				header = context.getMessage().getSOAPHeader();
			}
			catch (SOAPException excSOAP)
			{
				s_log.log(Level.WARNING, "OBI-SEC-00009", excSOAP);
				return false;
			}
			
			if (header != null)
			{
				Iterator<SOAPHeaderElement> iterHeaders = header.examineAllHeaderElements();
				while (iterHeaders.hasNext())
				{
					SOAPHeaderElement iterHeader = iterHeaders.next();
					// Matching is by namespace plus local name, so the element prefix does not
					// matter; the break means only the first matching header is read and any later
					// duplicate is ignored.
					if (iterHeader.getElementQName().equals(s_propagatedSecurityQName))
					{
						// may have found the user
						propagatedUserId =  getPropagatedIdentity(iterHeader);
						break;
					}
				}
			}
			// propagatedUserId is still null here if there was no header, no matching element, or
			// no username inside it.
			s_log.finer("SOAP header contains propagated user identity " + propagatedUserId);
			Subject propagatedId;
			if (propagatedUserId != null)
			{
				try
				{
					s_log.finest("Attempting to assert propagated user identity " + propagatedUserId);
					// The user is asserted by name alone with a null second argument; either
					// checked exception below ends processing with false and sets no request
					// attributes.
					propagatedId = SubjectAsserter.assertUser(propagatedUserId, null);
					s_log.finest("Asserted propagated user identity " + propagatedUserId);
					ServletRequest request = (ServletRequest) context.get(MessageContext.SERVLET_REQUEST);
					// Both attributes are set only after a successful assertion, so code reading
					// the request sees either both of them or neither.
					request.setAttribute("BIPropagatedIdentitySubject", propagatedId);
					request.setAttribute("BIPropagatedIdentityUserName", propagatedUserId);
				}
				catch (BISecurityException e)
				{
					s_log.log(Level.WARNING, "OBI-SEC-00011", e);
					return false;
				}
				catch (LoginException excAuthError)
				{
					s_log.log(Level.WARNING, "OBI-SEC-00010", propagatedUserId);
					return false;
				}
			}
		}
		return true;
	}
	
	private String getPropagatedIdentity(SOAPHeaderElement propagateHeader)
	{
		String propagatedUserId = null;
		// Despite its prefix this is a local constant rebuilt on each call, in the same namespace
		// as the outer security header.
		final QName s_propagatedUserIdentityName = new QName("http://oracle/bi/security", "useridentity");
		
		// fetch correct header
		Iterator<SOAPElement> iterUserIdentityElements = propagateHeader.getChildElements(s_propagatedUserIdentityName);
		if (!iterUserIdentityElements.hasNext())
		{
			return propagatedUserId;
		}
		// Only the first useridentity child is used, and within it only the first username; if
		// either is missing the method returns null.
		SOAPElement userIdentityHeader = iterUserIdentityElements.next(); // expecting only one

		// dig out username
		Iterator<SOAPElement> iterUserName = userIdentityHeader.getChildElements(new QName("http://oracle/bi/security", "username"));
		if (iterUserName.hasNext())
		{
			SOAPElement userNameElement = iterUserName.next();
			// getTextContent joins all descendant text, so for
			// <useridentity><username>user1</username></useridentity> the result is "user1", and
			// an empty username element yields "" rather than null.
			propagatedUserId =  userNameElement.getTextContent();
		}

		return propagatedUserId;
		
	}
}
