package oracle.bi.security.filter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.logging.Level;

import javax.security.auth.Subject;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.BISecurityExecutionOptions;
import oracle.bi.security.centaurus.BISubjectUtils;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.context.InvalidServiceInstanceKeyException;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.identity.BIIdentityStoreFactory;
import oracle.bi.security.identity.BIInternalIdentityStore;
import oracle.bi.security.login.BISessionToken;
import oracle.bi.security.login.SessionPreferences;
import oracle.bi.security.login.SessionTokenFactory;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.policy.BIPolicyStore;
import oracle.bi.security.policy.BIPolicyStoreFactory;
import oracle.bi.security.subject.SubjectEnhancerFactory;
import oracle.bi.security.system.SystemUser;

public class BISecurityFilter extends AbstractSecurityFilter {

  @Override
  public void init(FilterConfig config) throws ServletException {
    super.init(config);
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    logFine("begin UI Filter doFilter()");

    // assert valid method
    boolean validHTTPMethod = super.assertValidHttpMethod((HttpServletRequest) request, (HttpServletResponse) response);
    if (!validHTTPMethod) {
      _log.log(Level.WARNING, "UI endpoint invoked with unsupported HTTP method, not allowing request...");
      return;
    }

    BIHttpServletRequest httpRequest = new BIHttpServletRequest((HttpServletRequest) request);
    HttpServletResponse httpResponse = (HttpServletResponse) response;

    // establish Security Context
    BISecurityContext securityContext = super.establishSecurityContext(httpRequest);

    if (_log.isLoggable(Level.FINEST)) {
      _log.finest(dumpRequest(httpRequest));
    }

    httpRequest.setAttribute(LOGIN_USER_PROFILE_MUST_ATTR, loginUserProfileMust);

    // if we already have an authenticated user handle that
    BISubject subject = null;
    boolean isAuthenticated = false;
    try {
      subject = BISubjectUtils.getBISubject();
      isAuthenticated = (subject == null) ? false : subject.isUserAuthenticated();
    } catch (BISecurityException e) {
      _log.log(Level.WARNING, "Error while fetching the Subject: " + e.getMessage());
    }
    if (subject != null && isAuthenticated) {
      String serviceInstanceKey = securityContext.getServiceInstanceKey();
      if (serviceInstanceKey == null)
        throw new RuntimeException("No SIKey!");

      logFine("Handling container subject");
      handleContainerSubject(httpRequest, httpResponse, chain, subject, securityContext);
    } else {
      // if we get a user asserted via token treat that user like a service host
      // provided user
      logFine("Checking for presence of OAuth token");
      BISubject biSubject = getAssertedUser(httpRequest, securityContext);

      if (biSubject != null) {
        handleAssertedUser(biSubject, httpRequest, httpResponse, chain, securityContext);
      }
      // we don't have any user with us so we need to figure out if we need to login
      else if (_configProvider.requiresLogin((HttpServletRequest) request)) {
        logFine("Checking for presence of BI token");
        handleLogin(httpRequest, httpResponse, chain, securityContext);
      } else {
        handleAnonymousSubject(httpRequest, httpResponse, chain);
      }
    }
  }

  private BISubject getAssertedUser(HttpServletRequest httpRequest, BISecurityContext securityContext) {
    BISubject cachedBISubject = fetchCachedSubject(httpRequest);
    BISubject biSubject = null;
    try {
      BIInternalIdentityStore idStore = (BIInternalIdentityStore) new BIIdentityStoreFactory()
          .getBIIdentityStore(securityContext);
      biSubject = idStore.getAssertedUser(httpRequest, cachedBISubject);
    } catch (BISecurityException ex) {
      _log.log(Level.WARNING, "Exception while building BISubject", ex);
    }

    return biSubject;
  }

  /**
   * Handles a user that was asserted via token: caches the subject and chains
   * to the next step with it.
   * 
   * @param biSubject
   * @param httpRequest
   * @param httpResponse
   * @param chain
   * @param securityContext
   * @throws IOException
   * @throws ServletException
   */
  private void handleAssertedUser(BISubject biSubject, HttpServletRequest httpRequest,
      HttpServletResponse httpResponse, FilterChain chain, BISecurityContext securityContext)
      throws IOException, ServletException {
    cacheSubject(httpRequest, biSubject);
    chainToNext(httpRequest, httpResponse, chain, biSubject.getJavaSubject(), securityContext);
  }

  @Override
  protected BISecurityContext getSecurityContext(BIHttpServletRequest httpRequest)
      throws InvalidServiceInstanceKeyException {
    BISecurityContext securityContext = SecurityContextFactory.getApplicationSecurityContext(httpRequest);
    return securityContext;
  }

  /**
   * Chains to the next step without any subject.
   * 
   * @param httpRequest
   * @param httpResponse
   * @param chain
   * @throws IOException
   * @throws ServletException
   */
  private void handleAnonymousSubject(BIHttpServletRequest httpRequest, HttpServletResponse httpResponse,
      FilterChain chain) throws IOException, ServletException {
    logFine("Chaining to servlet with anonymous subject.");
    chain.doFilter(httpRequest, httpResponse);
  }

  /**
   * Handles a user that was already authenticated and provided to us by the
   * container.
   * 
   * @param httpRequest
   * @param httpResponse
   * @param chain
   * @param biSubject
   * @param securityContext
   * @throws IOException
   * @throws ServletException
   */
  private void handleContainerSubject(BIHttpServletRequest httpRequest, HttpServletResponse httpResponse,
      FilterChain chain, BISubject biSubject, BISecurityContext securityContext) throws IOException, ServletException {
    try {
      BISubject cachedSubject = fetchCachedSubject(httpRequest);
      if (_log.isLoggable(Level.FINE)) {
        _log.fine("dumping cached subject: ");
        dumpBISubject(cachedSubject);
        _log.fine("dumping container subject: ");
        dumpBISubject(biSubject);
      }

      Subject enhancedSubject = null;

      // we don't want to reenhance the subject everytime through here since that is
      // really expensive.
      // we'll check to see if the loginID or service instance key has changed and if
      // so re-enhance.
      if (cachedSubject != null && isCachedSubjectValid(cachedSubject, biSubject, securityContext)) {
        enhancedSubject = cachedSubject.getJavaSubject();
      } else {
        enhancedSubject = SubjectEnhancerFactory.getSubjectEnhancer(securityContext)
            .enhanceSubject(biSubject.getJavaSubject(), new BISecurityExecutionOptions());

        BISubject enhancedBISubject = BISubjectUtils.getBISubject(enhancedSubject);

        cacheSubject(httpRequest, enhancedBISubject);
      }

      chainToNext(httpRequest, httpResponse, chain, enhancedSubject, securityContext);
    } catch (BISecurityException ex) {
      throw new ServletException(ex);
    }
  }

  private void dumpBISubject(BISubject subject) {
    _log.fine("bi subject: " + subject);
    if (subject != null) {
      _log.fine("java subject: " + subject.getJavaSubject());
    }
  }

  private boolean isCachedSubjectValid(BISubject cachedSubject, BISubject biSubject, BISecurityContext securityContext) {
    boolean valid = false;
    if (cachedSubject.getLoginID().equals(biSubject.getLoginID())) {
      try {
        valid = cachedSubject.getServiceInstanceKey().equals(securityContext.getServiceInstanceKey());
      } catch (Exception e) {
        _log.log(Level.WARNING, "Error while comparing service instance keys", e);
      }
    }

    return valid;
  }

  /**
   * Caches the BI subject in the HTTP Session.
   * 
   * @param request
   * @param biSubject
   */
  private void cacheSubject(HttpServletRequest request, BISubject biSubject) {
    try {
      HttpSession session = request.getSession();
      session.setAttribute(SecurityAttribute.SUBJECT.value(), biSubject);

      if (_log.isLoggable(Level.FINE)) {
        _log.fine("Using " + session + " to cache subject: " + biSubject);
      }
    } catch (Exception e) {
      _log.log(Level.FINE, "Error while caching BI subject: " + e.getMessage());
    }
  }

  /**
   * fetches the cached subject from the HTTPSession.
   * 
   * @param request
   */
  private BISubject fetchCachedSubject(HttpServletRequest request) {
    BISubject cachedSubject = null;
    try {
      HttpSession session = request.getSession(false);

      if (session != null) {
        cachedSubject = (BISubject) session.getAttribute(SecurityAttribute.SUBJECT.value());
      }

      if (_log.isLoggable(Level.FINE)) {
        _log.fine("Using " + session + " fetched cached subject: " + cachedSubject);
      }
    } catch (Exception e) {
      _log.log(Level.FINE, "Error while fetching cached BI subject: " + e.getMessage());
    }

    return cachedSubject;
  }

  /**
   * If this is a case of a user coming into the OBI authorization workflow we
   * need to try to find/read a previously established BI server session. If we
   * find one then we'll decrypt/interrogate it. If it's valid we'll assume it's
   * authenticated and let the user in, if not we'll redirect them to a login
   * page.
   * 
   * @param httpRequest
   * @param httpResponse
   * @param chain
   * @param securityContext
   * @throws IOException
   * @throws ServletException
   */
  private void handleLogin(BIHttpServletRequest httpRequest, HttpServletResponse httpResponse, FilterChain chain,
      BISecurityContext securityContext) throws IOException, ServletException {
    try {
      SessionTokenFactory tokenFactory = new SessionTokenFactory();
      BISessionToken sessionToken = tokenFactory.getSessionToken(httpRequest, httpResponse, securityContext);

      if (sessionToken != null && !sessionToken.isExpired(httpRequest.getSession(false))) {
        BISubject user = sessionToken.getUser();
        Subject javaSubject = user.getJavaSubject();
        SessionPreferences.updateRequestWithPrefs(httpRequest);
        chainToNext(httpRequest, httpResponse, chain, javaSubject, securityContext);

      } else {
        HttpSession session = httpRequest.getSession();

        // Remove the bi subject
        session.removeAttribute(SecurityAttribute.SUBJECT.value());

        // remove the subject token
        session.removeAttribute(SecurityAttribute.SUBJECT_TOKEN.value());

        String queryString = httpRequest.getQueryString();
        String path = httpRequest.getRequestURI();
        // the request URI may not start with the context path
        if (path.startsWith(httpRequest.getContextPath())) {
          String subpath = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length());
          // If the X-BI-FORWARDED-CONTEXT header has been set, we need to construct the full
          // context path
          String contextPath = httpRequest.getBIContextPath();
          path = contextPath + subpath;
        } else {
          // prepend the first segment of the context path
          int prefixlength = httpRequest.getContextPath().indexOf('/', 1);
          String prefix = httpRequest.getContextPath().substring(0, prefixlength);
          path = prefix + path;
        }

        _log.fine("redirecting to login using the updated path: " + path);

        if (queryString != null) {
          path = path + "?" + queryString;
        }

        String hash = getHash(path);
        if (queryString != null) {
          path = path + "&hash=" + hash;
        } else {
          path = path + "?hash=" + hash;
        }

        String encodedPath = Base64.getEncoder().encodeToString(path.getBytes(StandardCharsets.UTF_8));
        boolean msi = false;
        SecurityConfiguration securityConfiguration = SecurityConfigurationFactory.getSecurityConfigurationInstance();
        if (securityConfiguration.isMultipleServiceInstanceEnabled() && (securityConfiguration
            .getDomainNameSuffix() == null
            || httpRequest.getServerName().indexOf(securityConfiguration.getDomainNameSuffix()) == -1)) {
          msi = true;
        }

        boolean identityDomainEnabled = false;
        if (securityConfiguration.isIdentityDomainEnabled() &&
          (securityConfiguration.getDomainNameSuffix()
              == null
              || httpRequest.getServerName().indexOf(securityConfiguration.getDomainNameSuffix()) == -1)) {
          identityDomainEnabled = true;
        }

        String redirectURL = httpResponse.encodeRedirectURL(
            "/bi-security-login/login.jsp?msi=" + Boolean.toString(msi) + "&mt=" + Boolean.toString(identityDomainEnabled) +"&profileMust="
                + loginUserProfileMust
            + "&redirect=" + encodedPath);
        httpResponse.sendRedirect(redirectURL);
        session.invalidate();
      }
    } catch (BISecurityException ex) {
      throw new ServletException(ex);
    }
  }

  private String getHash(String text) throws BISecurityException {
    String hash = null;
    try {
      SystemUser systemUser = SystemUser.getInstance();
      byte[] hashbytes = systemUser.generateHash(text.getBytes("utf-8"));
      hash = systemUser.encryptWithSystemUserToken(hashbytes);
    } catch (UnsupportedEncodingException ex) {
      throw new BISecurityFilterException("", ex);
    }
    return hash;
  }

  /**
   * Chains to the actual OBI servlet.
   * 
   * @param request
   * @param response
   * @param chain
   * @param subject
   * @param securityContext
   * @throws IOException
   * @throws ServletException
   */
  private void chainToNext(final HttpServletRequest request, final HttpServletResponse response,
      final FilterChain chain, Subject subject, final BISecurityContext securityContext)
      throws IOException, ServletException {
    try {
      // need to pass the enhanced subject into the doAs here so that it's captured
      // for the next step in this process.
      PrivilegedExceptionAction<Object> chainAction = () -> {
        logFine("Invoking servlet chain with enhanced Subject and Policy Store context...");
        BIPolicyStore policyStore = new BIPolicyStoreFactory().getBIPolicyStore(securityContext);
        policyStore.setPolicyStoreContextAppId();

        chain.doFilter(request, response);

        return null;
      };

      Subject.doAsPrivileged(subject, chainAction, null);
    } catch (PrivilegedActionException ex) {
      Throwable cause = ex.getCause();
      if (cause instanceof IOException) {
        IOException ioException = (IOException) cause;
        throw ioException;
      }
      if (cause instanceof ServletException) {
        ServletException servletException = (ServletException) cause;
        throw servletException;
      }
      if (cause instanceof RuntimeException) {
        RuntimeException runtimeException = (RuntimeException) cause;
        throw runtimeException;
      }
      throw new ServletException(cause);
    }
  }
}
