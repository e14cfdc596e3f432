package oracle.bi.security.filter;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.bi.security.context.InvalidServiceInstanceKeyException;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.model.BISecurityContext;

/**
 * Security filter for SOAP endpoints.  This filter performs, at a high level, these tasks: 
 * <ul>
 * <li>distinguish web service filter scenario and establish security context</li>
 * <li>call into next filter in chain</li>
 * </ul>
 */
public class BISecuritySOAPFilter extends AbstractSecurityFilter
{
    
    /**
      * Initialises the filter by calling the superclass init
      * 
      * @param config a filter config object containing init parameters 
      * @throws ServletException
      */
    @Override
    public void init(FilterConfig config) throws ServletException 
    {
      super.init(config);
    }      	

    /**
     * Calls the WebService implementation of security context
     * @param httpRequest request object
     * @return BISecurityContext object representing the security context
     */
    @Override
    protected BISecurityContext getSecurityContext(BIHttpServletRequest httpRequest) throws InvalidServiceInstanceKeyException
    {
      BISecurityContext securityContext = SecurityContextFactory.getWebServiceSecurityContext(httpRequest);
      return securityContext;
    }

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException 
	{
		logFine("begin SOAP Filter doFilter()");

		// An unsupported method ends the request here without calling the chain.
		boolean validHTTPMethod = super.assertValidHttpMethod((HttpServletRequest) request, (HttpServletResponse) response);
        if (!validHTTPMethod)
        {
            _log.log(Level.WARNING,"SOAP endpoint invoked with unsupported HTTP method, not allowing request...");
            return;
        }

		BIHttpServletRequest httpRequest = new BIHttpServletRequest((HttpServletRequest)request);

	     if (_log.isLoggable(Level.FINEST))
	     {
	       _log.finest(dumpRequest(httpRequest));
	     }

	     // only SOAP 1.2 requests establish a security context
	     String contentType = httpRequest.getHeader("Content-Type");
         // startsWith also matches media types with parameters, such as a charset. The comparison
         // is case-sensitive, so only the lowercase type establishes a context.
         if (contentType != null && contentType.startsWith("application/soap+xml"))
         {
            establishSecurityContext(httpRequest);
         }

	    // The chain always runs, with or without an established context, and it receives the
	    // BIHttpServletRequest wrapper.
	    chain.doFilter(httpRequest, response);
	}

}
