package oracle.bi.security.filter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.logging.Level;

import javax.mail.internet.MimeUtility;
import javax.security.auth.Subject;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.BISecurityExecutionOptions;
import oracle.bi.security.auth.AuthNandAuthZService;
import oracle.bi.security.auth.AuthNandAuthZServiceFactory;
import oracle.bi.security.centaurus.BISubjectUtils;
import oracle.bi.security.context.InvalidServiceInstanceKeyException;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.identity.BIIdentityStoreException;
import oracle.bi.security.identity.BIIdentityStoreFactory;
import oracle.bi.security.identity.BIInternalIdentityStore;
import oracle.bi.security.login.BISessionToken;
import oracle.bi.security.login.SessionPreferences;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.policy.BIPolicyStore;
import oracle.bi.security.policy.BIPolicyStoreFactory;
import oracle.bi.security.subject.SubjectEnhancerFactory;
import oracle.bi.security.system.SystemUser;
import oracle.bi.util.StringUtils;

/**
 * Security filter for REST endpoints.  This filter performs, at a high level, these tasks: 
 * <ul><li>distinguish web service filter scenario and establish security context</li>
 * <li>extract security artifacts out of the HTTP request</li>
 * <li>establish security info at the thread level (in thread local / security manager context)</li>
 * <li>call into next filter in chain with newly established thread level info</li>
 * </ul>
 */
public class BISecurityRESTFilter extends AbstractSecurityFilter
{

    private static final String AUTHORIZATION = "Authorization";
    private static final String BI_REMOTE_USER_HEADER = "X-BI-REMOTE-USER";
    private static final String DVD_BI_REMOTE_USER = "oracle.bisecurity.remote.user";
    private static final String BI_SYSTEM_USER_HEADER = "X-BI-SYSTEM-USER";	

   
    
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
     * Calls the WebSerivce implementation of security context
     * @param httpRequest request object
     * @return BISecurityContext object representing the security context
     */
    @Override
    protected BISecurityContext getSecurityContext(BIHttpServletRequest httpRequest) throws InvalidServiceInstanceKeyException
    {
      BISecurityContext securityContext = SecurityContextFactory.getWebServiceSecurityContext(httpRequest);
      return securityContext;
    }

    /**
     * This is the filter's function we call upon to perform our work.
     *
     * @param request a servlet request
     * @param response a servlet response
     * @param chain a filter chain to which we pass our work to be performed
     * @throws IOException any I/O exception
     * @throws ServletException any servlet exception
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
        throws IOException, ServletException
    {
        logFine("begin REST Filter doFilter()");

        // An unsupported method ends the request here without calling the chain.
        boolean validHTTPMethod = super.assertValidHttpMethod((HttpServletRequest) request, (HttpServletResponse) response);
        if (!validHTTPMethod)
        {            
            _log.log(Level.WARNING,"REST endpoint invoked with unsupported HTTP method, not allowing request...");
            return;
        }

        BIHttpServletRequest httpRequest  = new BIHttpServletRequest((HttpServletRequest) request);
        HttpServletResponse  httpResponse = (HttpServletResponse) response;

        if (_log.isLoggable(Level.FINEST))
        {
            _log.finest(dumpRequest(httpRequest));
        }

       // establish the user's context in this thread for subsequent security calls
       //
       BISecurityContext securityContext;
       securityContext = establishSecurityContext(httpRequest); 

       String serviceInstanceKey = securityContext.getServiceInstanceKey();
       // Every path below needs a service instance key. A request without one fails with an
       // unchecked exception before any authentication is attempted.
       if (serviceInstanceKey == null)
       {
          throw new RuntimeException("No SIKey!");
       } 
       
       // if REST authentication is required then go through the filter chain
       // otherwise pass through the request to the BIServer REST endpoint
       //
       if (_configProvider.requiresRESTLogin(httpRequest))
       {
         AuthorisationStatus authStatus = this.isAuthorised(httpRequest, httpResponse, securityContext); 
         if (authStatus == AuthorisationStatus.NOT_AUTHORISED)
         {
            // the user is not logged in and the request doesn't contain an Identity Token,
            // a BI Token, a BISystemUser Token or a Basic Authorization header, so reject it
            //
            httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED);
         }
                  
         // NOT_AUTHORISED matches none of the branches below, so after sendError the chain is not
         // invoked for it. Each handler calls the chain itself.
         if (authStatus == AuthorisationStatus.JPS_SUBJECT_AUTH)
         {
           this.handleContainerSubject(httpRequest, httpResponse, chain, securityContext);     
         }
         
         else if (authStatus == AuthorisationStatus.IDENTITY_TOKEN_AUTH)
         {
           this.handleIdentityTokenSubject(httpRequest, httpResponse, chain, securityContext);     
         }
         
         else if (authStatus == AuthorisationStatus.BI_TOKEN_AUTH)
         {
           this.handleBITokenSubject(httpRequest, httpResponse, chain, securityContext);     
         }
         
         else if (authStatus == AuthorisationStatus.BI_SYSTEM_USER_TOKEN_AUTH)
         {
           this.handleSystemUserSubject(httpRequest, httpResponse, chain, securityContext);         
         }

         else if (authStatus == AuthorisationStatus.BASIC_HTTP_TOKEN_AUTH)
         {
           this.handleBasicHttpUserSubject(httpRequest, httpResponse, chain, securityContext);         
         }
       } 
       else
       {
         chain.doFilter(request, response);
       }
    }

    /**
     * private enum to convey authorisation status
     */
    private enum AuthorisationStatus
    {
      JPS_SUBJECT_AUTH, IDENTITY_TOKEN_AUTH, BI_SYSTEM_USER_TOKEN_AUTH, BI_TOKEN_AUTH, BASIC_HTTP_TOKEN_AUTH, NOT_AUTHORISED
    }
    
    /**
     * Check how the user is authorised to use the REST service for the request
     * @return the authorisation status
     */
    private AuthorisationStatus isAuthorised(HttpServletRequest request, HttpServletResponse response, BISecurityContext securityContext) throws IOException, ServletException
    {
      // Checks run in a fixed order and the first match wins: container Subject, identity token,
      // system user header, BI session cookie, then Basic header. A request carrying both a system
      // user header and a Basic header is therefore handled as a system user request. The result
      // stays NOT_AUTHORISED only when no check matches.
      AuthorisationStatus authStatus = AuthorisationStatus.NOT_AUTHORISED;
      boolean isAuthenticated = false;
      try
      {
        BISubject subject = BISubjectUtils.getBISubject();
        isAuthenticated = (subject != null && subject.isUserAuthenticated());
      }     
      catch (BISecurityException e)
      {
        // A failure here counts as not authenticated, and the token and header checks below still
        // run.
        _log.log(Level.WARNING, "Error while checking if the subject is authenticated. " + e.getMessage());
      }

      // check for logged in subject to determine authorisation
      if (isAuthenticated)
      { 
         logFine("Container Subject found - Authorized to use REST service ...");
         authStatus = AuthorisationStatus.JPS_SUBJECT_AUTH;
      }
      else if (containsIdentityToken(request, securityContext))
      {
         authStatus = AuthorisationStatus.IDENTITY_TOKEN_AUTH;
      }
      else if (containsBISystemUserHeader(request))
      {
         authStatus = AuthorisationStatus.BI_SYSTEM_USER_TOKEN_AUTH;
      }
      else if (containsValidBIToken(request, response, securityContext))
      {
         authStatus = AuthorisationStatus.BI_TOKEN_AUTH;
      }
      else if (containsBasicAuthorizationHeader(request))
      {
         authStatus = AuthorisationStatus.BASIC_HTTP_TOKEN_AUTH;
      }          
 
      return authStatus;     
    }
    
    /**
     * Check if a system user token is present and valid
     * @param request the http request
     * @return true if valid system user token is detected, false otherwise
     */
    private boolean containsBISystemUserHeader(HttpServletRequest request)
    {
      boolean validHeader = false;
      String systemUserToken = request.getHeader(BI_SYSTEM_USER_HEADER);
      if (!StringUtils.isEmpty(systemUserToken))
      {
        // check the header value
        //
        try
        {
          // does the header value match
          SystemUser systemUser = SystemUser.getInstance();      
          if (systemUser.matchesSystemUserToken(systemUserToken))
          {
            logFine("Valid System User HTTP Token detected - REST service invocation permitted.");
            validHeader = true;
          }
        }
        catch (BISecurityException ex)
        {
          // A verification error is treated as no valid header, so the BI cookie and Basic checks
          // are still tried.
          logFine("An error occurred whilst verifying the System User HTTP Token: " + ex);        
        }
      }

      return validHeader;
    }
    
    /**
     * Check if an identity token is present and valid
     * @param request the http request
     * @param securityContext the security context
     * @return true if a valid Identity Token is detected
     */
    private boolean containsIdentityToken(HttpServletRequest request, BISecurityContext securityContext) 
    {

        // does the request contain an identity token
        //
        boolean containsToken = false;
        try 
        {
            BIInternalIdentityStore idStore = (BIInternalIdentityStore)new BIIdentityStoreFactory().getBIIdentityStore(securityContext);
            containsToken = idStore.containsIdentityToken(request);
            
            if (containsToken)
            {
               logFine("Valid Identity token detected - REST service invocation permitted.");
            }
        } 
        catch (BIIdentityStoreException e) 
        {
            // Identity store errors are logged at FINE only and treated as no token present.
            _log.log(Level.FINE, "An error occurred whilst verifying the Identity Token: ", e);         
        }
        
        return containsToken;
    }

    private boolean containsBasicAuthorizationHeader(HttpServletRequest request) throws UnsupportedEncodingException
    {
      boolean validHeader = false;

      // Only the header's shape is checked here. The credentials are verified later in
      // handleBasicHttpUserSubject, and a failure there ends in a ServletException.
      String basicAuthToken = request.getHeader(AUTHORIZATION);
      if (basicAuthToken != null && !StringUtils.isEmpty(basicAuthToken))
      {
        BasicAuthorization auth = splitBasicAuthToken(basicAuthToken);
        if (auth != null)
        {
          validHeader = true;
          logFine("Basic Auth HTTP Token detected - REST service invocation permitted.");
        }
      }

      return validHeader;
    }

    private BasicAuthorization splitBasicAuthToken(String basicAuthToken) throws UnsupportedEncodingException
    {
      // Encoded-words in the header are decoded first. The value is then trimmed and split on
      // single spaces, so it must be exactly the scheme and one token. A double space yields three
      // parts, and the method returns null.
      String decoded = MimeUtility.decodeText(basicAuthToken);
      decoded = decoded.trim(); // remove spaces at the ends of the string
      String[] parts = decoded.split(" "); // is the string in the 'basic xyz=' format
      if (parts.length == 2 && parts[0] !=null && parts[0].equalsIgnoreCase("Basic") && parts[1] != null)
      {
        // Base64 input that cannot be decoded makes the method return null.
        byte[] temp;
        try
        {
          temp = Base64.getDecoder().decode(parts[1]);
        }
        catch (IllegalArgumentException e)
        {
          return null;
        }
        // The bytes are read with the JVM default charset, so how non-ASCII user names and
        // passwords come out depends on that setting.
        decoded = new String(temp, Charset.defaultCharset());
        // For example, "alice:a:b" gives user "alice" and password "a:b". A value with no colon
        // gives one part, and the method returns null. A leading colon gives an empty user name,
        // which is accepted.
        String[] tokenparts = decoded.split(":", 2); // split on the first colon, the password may contain more
        if (tokenparts.length == 2 && tokenparts[0] != null && tokenparts[1] != null)
          return new BasicAuthorization(tokenparts[0], tokenparts[1].toCharArray());
      }

      return null;
    }

    /**
     * Check if a BI SessionToken is present and valid
     * @param request the http request
     * @return true if a valid BI SessionToken is detected
     */
    private boolean containsValidBIToken(HttpServletRequest request, HttpServletResponse response, BISecurityContext securityContext)
    {
      // check if a BI SessionToken is present and is valid
      //
      boolean validToken = false;
      try
      {
          validToken = BISessionToken.isValidCookieAvailable(request);
      }
      catch (BISecurityException e)
      {
          // A cookie verification error is treated as no valid cookie, so the Basic header check
          // still runs.
          logFine("An error occurred whilst verifying the BI Token : " + e);  
      }
      return validToken;
    }
    
    /**
     * Handle a container Subject authorisation and populate the request
     * @param httpRequest the http request
     * @param httpResponse the http response
     * @param chain the filter chain
     * @throws IOException
     * @throws ServletException
     */
    private void handleContainerSubject(BIHttpServletRequest httpRequest, HttpServletResponse httpResponse, FilterChain chain, BISecurityContext securityContext) throws IOException, ServletException
    {
      try {

          Subject subject = BISubjectUtils.getSubject();
          BISecurityExecutionOptions executionOptions = new BISecurityExecutionOptions();
          // The filter's loginUserProfileMust setting is passed into subject enhancement through
          // the execution options.
          executionOptions.setUserProfileMust(loginUserProfileMust);
          Subject enhancedSubject = SubjectEnhancerFactory.getSubjectEnhancer(securityContext).enhanceSubject(subject, executionOptions);
      
          chainToNext(httpRequest, httpResponse, chain, enhancedSubject, securityContext, true);
      }
      catch (BISecurityException ex) 
      {
          throw new ServletException(ex);
      }
    }
 
    /**
     * Handle an identity token user subject authorisation and populate the request
     * @param httpRequest the http request
     * @param httpResponse the http response
     * @param chain the filter chain
     * @throws IOException
     * @throws ServletException
     */
    private void handleIdentityTokenSubject(BIHttpServletRequest httpRequest, HttpServletResponse httpResponse, FilterChain chain, BISecurityContext securityContext) throws IOException, ServletException
    {
            // leverage the identity store token to return Subject for the 
            // asserted user
            //
            try 
            {
                BIInternalIdentityStore idStore = (BIInternalIdentityStore)new BIIdentityStoreFactory().getBIIdentityStore(securityContext);
                BISubject biSubject = idStore.getAssertedUser(httpRequest);
                chainToNext(httpRequest, httpResponse, chain, biSubject.getJavaSubject(), securityContext, true);
            }
            catch (BISecurityException ex) 
            {
                throw new ServletException(ex);
            }
    }
    
    private void handleBasicHttpUserSubject(BIHttpServletRequest req, HttpServletResponse httpResponse, FilterChain chain, BISecurityContext securityContext) throws IOException, ServletException
    {
      String authToken = req.getHeader(AUTHORIZATION);
      // The header is parsed again here. The request only reaches this method after
      // containsBasicAuthorizationHeader parsed the same header successfully.
      final BasicAuthorization auth = splitBasicAuthToken(authToken);
      BISubject biSubject = null;
      try
      {
          biSubject = (BISubject) doPrivlegedInternalAction(new PrivilegedInternalAction<Object>()
          {
              @Override
              public Object doPrivileged() throws BISecurityException
              {

                  AuthNandAuthZService authService = new AuthNandAuthZServiceFactory().getAuthNandAuthZService(securityContext);
                  // The locale passed to authentication is always "en_US", whatever the request
                  // asks for.
                  return authService.authenticateUser(auth.user, auth.passwd, "en_US", BISecurityRESTFilter.this.loginUserProfileMust);


              }
          });
      }
      catch (BISecurityException e)
      {
          _log.log(Level.WARNING, "Basic authorization failed: " + e);
          throw new ServletException("Basic authorization failed: ", e);
      }

      chainToNext(req, httpResponse, chain, biSubject.getJavaSubject(), securityContext, true);
    }

    /**
     * Get a property from the system environment or java property
     */
    private static String getProperty(String name)
    {
      // An environment variable takes precedence over a system property of the same name. The
      // result is null when neither is set.
      String tmp = System.getenv(name);
      if (tmp == null)
      {
        tmp = System.getProperty(name);
      }
      
      return tmp;
    }
    
    /**
     * Handle the system user subject authorisation and populate the request
     * @param httpRequest the http request
     * @param httpResponse the http response
     * @param chain the filter chain
     * @throws IOException
     * @throws ServletException
     */
    private void handleSystemUserSubject(BIHttpServletRequest httpRequest, HttpServletResponse httpResponse, FilterChain chain, BISecurityContext securityContext) throws IOException, ServletException
    {
        // the user to run the request as
        //
        String runAsUsernameHeader = httpRequest.getHeader(BI_REMOTE_USER_HEADER);

        // fall back to the environment variable or system property
        if (StringUtils.isEmpty(runAsUsernameHeader)) 
        {
          // An empty header falls back to process-level configuration, so one value can apply to
          // every system user request that names no user.
          runAsUsernameHeader = getProperty(DVD_BI_REMOTE_USER);
        } 
        
        if (!StringUtils.isEmpty(runAsUsernameHeader))
        {
          // populate the subject of the asserted user
          //
          final String runAsUsername = MimeUtility.decodeText(runAsUsernameHeader);
          BISubject biSubject;
          try
          {
              AuthNandAuthZService authService = new AuthNandAuthZServiceFactory().getAuthNandAuthZService(securityContext);
              PrivilegedExceptionAction<BISubject> assertAction =
                  () -> authService.assertUser(runAsUsername, null, false);
              // Checked exceptions thrown by assertUser arrive wrapped in
              // PrivilegedActionException.
              biSubject = AccessController.doPrivileged(assertAction);
          }
          catch (BISecurityException | PrivilegedActionException ex)
          {
              _log.log(Level.WARNING, "Subject assertion failed: " + ex);
              throw new ServletException("Subject assertion failed: ", ex);
          }       

          // run the chain as the asserted user
          //
          chainToNext(httpRequest, httpResponse, chain, biSubject.getJavaSubject(), securityContext, false);    
        }
        else
        {
          // With no user to run as, the system user's own Subject is used only if configuration
          // allows it, either globally or for this request. Otherwise the request fails.
          if (_configProvider.allowSysUserContext() || _configProvider.allowSysUserContext(httpRequest))
          {
            // create a subject for the system user
            Subject subject = null;
            
            try
            {
              AuthNandAuthZService authService = new AuthNandAuthZServiceFactory().getAuthNandAuthZService(securityContext);
              subject = authService.authenticateBISystemUser();
            }
            catch (BISecurityException e)
            {
              _log.log(Level.WARNING, "BISystemUser subject enhancement failed: " + e);
              throw new ServletException("BISystemUser subject enhancement failed: ", e);
            }
            
            // run the chain as the system user
            chainToNext(httpRequest, httpResponse, chain, subject, securityContext, false);   
          }        
          else
          {
            _log.log(Level.WARNING, "BI_REMOTE_USER_HEADER not passed: ");
            throw new ServletException("BI_REMOTE_USER_HEADER not passed: ");        
          }
        }
    }

    /**
     * Handle a bi SessionToken user subject authorisation and populate the request
     * @param httpRequest the http request
     * @param httpResponse the http response
     * @param chain the filter chain
     * @throws IOException
     * @throws ServletException
     */
    private void handleBITokenSubject(BIHttpServletRequest httpRequest, HttpServletResponse httpResponse, FilterChain chain, BISecurityContext securityContext) throws IOException, ServletException
    {
        Subject javaSubject = null;

        // construct a Subject from the session token
        //
        try {
            BISubject user = BISessionToken.getUserSubject(httpRequest, securityContext);
            if (user != null)
            {
               // create a Subject object
               //
               javaSubject = user.getJavaSubject();
            }
            else
            {
               // A valid cookie that yields no user falls back to whatever Subject is already on
               // the thread.
               _log.log(Level.WARNING, "Valid subject from cookie could not be constructed, using current Subject... ");
               javaSubject = BISubjectUtils.getSubject();
            }

            // Session preferences are applied to the request before chaining so that downstream
            // code sees them.
            SessionPreferences.updateRequestWithPrefs(httpRequest);

            chainToNext(httpRequest, httpResponse, chain, javaSubject, securityContext, true);         
        } 
        catch (BISecurityException e) 
        {
            throw new ServletException(e);
        }

    }
    
    /**
     * Chain to the next filter within a do asprivileged block to enable security checks
     * @param request the http request
     * @param response the http response
     * @param chain the chain to pass on to
     * @param subject the subject that is to be constructed
     * @param doAsPrivileged if false it attempts to perform every access control
     * check that might occur in the normal servlet runtime. Use sparingly.
     * @throws IOException
     * @throws ServletException
     */
	private void chainToNext(final BIHttpServletRequest request, final HttpServletResponse response,
       final FilterChain chain, Subject subject, final BISecurityContext securityContext, boolean doAsPrivileged) throws IOException, ServletException
	{
		try {
			// Chain the code in a priviledged block to allow subsequent security calls
			// to be made.
			PrivilegedExceptionAction<Object> chainAction = () -> {
				logFine("Invoking servlet chain with enhanced Subject and Policy Store context...");

				// The policy store application id is set inside the action, so it runs on the same
				// thread and under the same Subject as the downstream chain.
				BIPolicyStore policyStore = 
				    new BIPolicyStoreFactory().getBIPolicyStore(securityContext);
				policyStore.setPolicyStoreContextAppId();

				chain.doFilter(request, response);
				return null;
			};

			// Subject.doAsPrivileged with a null context runs the chain with a fresh
			// AccessControlContext that holds only the Subject's domains. Subject.doAs combines
			// the Subject with the caller's current context instead.
			if (doAsPrivileged) { Subject.doAsPrivileged(subject, chainAction, null); }
			else                { Subject.doAs(subject, chainAction); }
		} catch (PrivilegedActionException ex) {
			// IOException, ServletException and RuntimeException from the chain are rethrown
			// unchanged so the container sees the original type. Any other checked cause is
			// wrapped in a ServletException.
			Throwable cause = ex.getCause();
			if (cause instanceof IOException)         { throw (IOException)cause; }
			if (cause instanceof ServletException)    { throw (ServletException)cause; }
			if (cause instanceof RuntimeException)    { throw (RuntimeException)cause; }
			throw new ServletException(cause);
		}
	}
	
    // Nested Classes ///////////////////////////////////////////////////////////

    /**
     * A basic authorization, which is parsed from the request's
     * AUTHORIZATION header.
     */
    private static class BasicAuthorization
    {
      public BasicAuthorization (String u, char[] p)
      {
        user = u;
        passwd = p;
      }
      String user;
      /**
       * The password is kept as a char array rather than a String.
       */
      char[] passwd;
    }

    /**
     * This interface narrows the checked exception to BISecurityException so callers do not have
     * to unwrap PrivilegedActionException.
     */
    interface PrivilegedInternalAction<T>
    {
        T doPrivileged() throws BISecurityException;
    }


    private static <T> T doPrivlegedInternalAction(final PrivilegedInternalAction<T> action) throws BISecurityException
    {
        try
        {
            return AccessController.doPrivileged(new PrivilegedExceptionAction<T>()
            {
                @Override
                public T run() throws BISecurityException
                {
                    return action.doPrivileged();
                }
            });
        } catch (PrivilegedActionException x)
        {
            // run declares only BISecurityException, so any other checked cause is treated as
            // impossible and raised as an Error. Unchecked exceptions are not wrapped by
            // AccessController and propagate directly.
            Exception cause = x.getException();

            if (cause instanceof BISecurityException)
            {
                throw (BISecurityException) cause;
            } else
            {
                throw new Error("Unexpected exception type", cause);
            }
        }
    }
}
