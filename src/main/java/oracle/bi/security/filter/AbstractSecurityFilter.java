package oracle.bi.security.filter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.bi.security.context.InvalidServiceInstanceKeyException;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BISecurityContext;

/**
 * Represents an abstract security filter.
 * 
 */
abstract class AbstractSecurityFilter implements Filter {

  protected final Logger _log = SecurityLoggerFactory
      .getLogger(SecurityLoggers.FILTER_LOGGER);

  private static final String DMS_ATTR_SERVICE_INSTANCE_KEY = "SI-Key";

  /* Init Parameters */
  static final String FILTER_CONFIGURATION_CLASS = "oracle.bi.security.filter.configuration.class";

  /*
   * Init parameter controlling whether a login user profile is required
   */
  static final String LOGIN_USER_PROFILE_MUST_ATTR = SecurityAttribute.LOGIN_USER_PROFILE_MUST
      .value();

  /**
   * These fields are static, so the disable flag and the cached classes apply to every filter
   * instance loaded by this class loader.
   */
  private static boolean shouldSetDmsContext = true;
  private static Class<?> executionContextClass;
  private static Class<?> dmsContextManagerClass;

  protected FilterConfigurationProvider _configProvider;

  /**
   * Defaults to true. Only the exact init value "false" turns it off.
   */
  protected boolean loginUserProfileMust = true;

  protected AbstractSecurityFilter() {
  }

  /* Filter Interface Methods */

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
   */
  @Override
  public void init(FilterConfig config) throws ServletException {
    _log.log(Level.FINEST, "Initialising AbstractSecurityFilter...");

    // Obtain the configuration provider from the deployment descriptor (if one
    // is specified):
    String configProviderClassName = config
        .getInitParameter(FILTER_CONFIGURATION_CLASS);
    // With no init parameter, the default provider is used.
    if (configProviderClassName != null) {
      // Loaded through the thread context class loader so a provider class packaged in the web
      // application can be found.
      try {
        // Try and load the configuration provider class:
        Class<?> configProviderClass = Thread.currentThread()
            .getContextClassLoader().loadClass(configProviderClassName);

        // Check the class implements the FilterConfigurationProvider interface
        // before attempting instantiation:
        if (FilterConfigurationProvider.class
            .isAssignableFrom(configProviderClass)) {
          // Create an instance of the filter configuration provider class:
          _configProvider = (FilterConfigurationProvider) configProviderClass
              .newInstance();
          _log.log(Level.FINE,
              "Abstract Security Filter initialised using configuration provider class: "
                  + configProviderClassName);
        } else {
          // A class not implementing the interface is logged and ignored. Init still completes,
          // using the default provider.
          _log.log(Level.SEVERE, "Invalid filter configuration class - \""
              + configProviderClass
              + "\" is not an implementation of interface FilterConfigurationProvider.");
        }
      } catch (ClassNotFoundException ex) {
        // Load and instantiation failures are logged and not rethrown, so a bad class name never
        // stops the filter from starting.
        _log.log(Level.SEVERE,
            "Filter configuration class \"" + configProviderClassName
                + "\" could not be located:");
      } catch (Exception ex) {
        _log.log(Level.SEVERE, ex.getMessage(), ex);
      }
    } else {
      _log.log(Level.FINE,
          "No FilterConfigurationProvider implementation specified - "
              + "using default configuration.");
    }

    // If we were unable to load the configuration provider, then use the
    // default configuration:
    if (_configProvider == null) {
      // Reached both when no class was named and when loading or instantiation failed above.
      _configProvider = new DefaultConfigurationProvider(config);
    }

    String loginUserProfileMustParam = config
        .getInitParameter(LOGIN_USER_PROFILE_MUST_ATTR);

    // The comparison is case-sensitive, so "False" or "FALSE" keep the requirement on.
    if (loginUserProfileMustParam != null
        && loginUserProfileMustParam.equals("false")) {
      loginUserProfileMust = false;
      _log.log(Level.FINE, "Login user profile required flag is false");
    }

    _log.log(Level.FINEST, "Abstract Security Filter initialised.");
  }

  /* Protected Methods */

  /**
   * Asserts that the HTTP method being used is one supported by the Oracle BI
   * platform.
   * 
   * @param request
   * @param response
   * @return 'True' if the HTTP method is supported.
   */
  protected boolean assertValidHttpMethod(HttpServletRequest request,
      HttpServletResponse response) throws IOException {
    boolean valid = true;
    String method = request.getMethod();
    // For a disallowed method the 403 is sent here. Callers must stop handling the request when
    // false is returned, since the response is then committed.
    if (!_configProvider.isHTTPMethodAllowed(method)) {
      String errorMsg = "Cannot service request, unsupported HTTP method - "
          + method;
      // above error should be logged always.
      _log.log(Level.SEVERE, errorMsg);
      _log.log(Level.SEVERE, "Request URL: " + request.getRequestURL());
      response.sendError(HttpServletResponse.SC_FORBIDDEN, errorMsg);
      valid = false;
    }
    return valid;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.Filter#destroy()
   */
  @Override
  public void destroy() {
  }

  /* Protected abstract Methods */

  /**
   * Returns a security context capable of being acted on.
   * 
   * @param httpRequest
   * @return the security context for the request
   * @throws InvalidServiceInstanceKeyException
   */
  protected abstract BISecurityContext getSecurityContext(
      BIHttpServletRequest httpRequest) throws InvalidServiceInstanceKeyException;

  /**
   * Establishes a security context and injects all of the required security
   * attributes and properties into the servlet request so that they can be made
   * available to other servlets/JSPs/etc. in the filter chain.
   * <p>
   * 
   * @param httpRequest
   *          The servlet request.
   * @throws ServletException
   *           if an security exception error occurs.
   */
  protected final BISecurityContext establishSecurityContext(
      BIHttpServletRequest httpRequest) throws ServletException {
    // This method is final, so subclasses shape the context only through getSecurityContext and
    // injectSecurityAttributes.
    try {
      // Obtain the security context and add named attributes:
      BISecurityContext securityContext = getSecurityContext(httpRequest);

      // Expose the security context in the request as an attribute:
      injectSecurityAttributes(httpRequest, securityContext);

      return securityContext;
    } catch (InvalidServiceInstanceKeyException ex) {
      // Wrapped to fit the servlet filter signature, with the original kept as cause.
      throw new ServletException(ex);
    }
  }

  /**
   * Saves the BI Platform security context and service instance key to the request as attributes.
   * <p>
   * 
   * @param request
   *            The request to save the security attributes to.
   * @param securityContext
   *            The security context to save.
   */
  protected void injectSecurityAttributes(final BIHttpServletRequest request, final BISecurityContext securityContext) {
    // DMS is updated before the key is checked, so a null key is still passed to the execution
    // context.
    setDMSContext(securityContext);
    final String serviceInstanceKey = securityContext.getServiceInstanceKey();
    // Without a key, neither attribute is set and no exception is raised. Later code then finds no
    // security context on the request.
    if(serviceInstanceKey == null) {
      _log.log(Level.SEVERE, "No service instance key available in service-enabled environment.");
    } else {
      logFine("Injecting service instance key attribute [Name=" + SecurityAttribute.SERVICE_INSTANCE_KEY.value() + ", Value=" + serviceInstanceKey + "].");
      request.setAttribute(SecurityAttribute.SECURITY_CONTEXT.value(), securityContext);
      request.setAttribute(SecurityAttribute.SERVICE_INSTANCE_KEY.value(), serviceInstanceKey);
    }
  }

  // Sets the service instance key in the DMS execution context via reflection; disabled after the first failure.
  private void setDMSContext(BISecurityContext securityContext) {
        // Skips all reflection once any earlier call has failed.
        if (!shouldSetDmsContext) return;
        try {
            // Loaded by name so the filter runs where DMS classes are absent. A missing class
            // fails once and disables further DMS updates.
            if (executionContextClass == null) {
                executionContextClass = Class.forName("oracle.dms.context.ExecutionContext");
            }
            Method getMethod = executionContextClass.getMethod("get");
            // Static get() returns the current execution context. The key is stored there under
            // SI-Key.
            Object executionContext = getMethod.invoke(null);
            Method setValueMethod = executionContextClass.getMethod("setValue", String.class, String.class);
            setValueMethod.invoke(executionContext, DMS_ATTR_SERVICE_INSTANCE_KEY, securityContext.getServiceInstanceKey());
            if (dmsContextManagerClass == null) {
                dmsContextManagerClass = Class.forName("oracle.dms.context.DMSContextManager");
            }
            // Registers SI-Key as a key attribute, using the level read from the static LOG field.
            Method setKeyAttributeMethod = dmsContextManagerClass.getMethod("setKeyAttribute", String.class, int.class);
            Field logField = dmsContextManagerClass.getDeclaredField("LOG");
            int log = (Integer) logField.get(null);
            setKeyAttributeMethod.invoke(null, DMS_ATTR_SERVICE_INSTANCE_KEY, log);
        } catch (Exception e) {
            logFine("Error while setting DMS attributes. " + e.getMessage());
            // Any failure, whether a missing class, method or field or an invocation error, stops
            // further attempts for all instances.
            shouldSetDmsContext = false;
        }
    }

  protected void logFine(String message) {
    // Skips the log call when FINE is off. The message string has already been built by the
    // caller.
    final boolean logFine = _log.isLoggable(Level.FINE);
    if (logFine) {
      _log.log(Level.FINE, message);
    }
  }

  /**
   * Builds a multi-line diagnostic dump of the request, including header, attribute and cookie
   * values.
   */
  protected String dumpRequest(HttpServletRequest request) {
    StringBuffer buf = new StringBuffer();
    String name;
    String value;

    buf.append("=============== Dump HttpServletRequest Begin ===============");
    buf.append("\ngetRequestURI: " + request.getRequestURI());
    buf.append("\ngetCharacterEncoding: " + request.getCharacterEncoding());
    buf.append("\ngetContentType: " + request.getContentType());
    buf.append("\ngetMethod: " + request.getMethod());
    buf.append("\ngetProtocol: " + request.getProtocol());
    buf.append("\ngetQueryString: " + request.getQueryString());
    buf.append("\ngetRemoteAddr: " + request.getRemoteAddr());
    buf.append("\ngetRemoteHost: " + request.getRemoteHost());
    buf.append("\ngetRemoteUser: " + request.getRemoteUser());
    buf.append("\ngetRequestedSessionId: " + request.getRequestedSessionId());
    buf.append("\nisRequestedSessionIdValid: "
        + Boolean.toString(request.isRequestedSessionIdValid()));
    buf.append("\nisRequestedSessionIdFromCookie: "
        + Boolean.toString(request.isRequestedSessionIdFromCookie()));
    buf.append("\nsRequestedSessionIdFromURL: "
        + Boolean.toString(request.isRequestedSessionIdFromURL()));
    buf.append("\ngetScheme: " + request.getScheme());
    buf.append("\ngetServerName: " + request.getServerName());
    buf.append("\ngetServerPort: " + request.getServerPort());
    buf.append("\ngetServletPath: " + request.getServletPath());
    buf.append("\ngetContextPath: " + request.getContextPath());

    buf.append("\nHeader:");
    for (Enumeration<?> e = request.getHeaderNames(); e.hasMoreElements();) {
      name = (String) e.nextElement();
      value = request.getHeader(name);
      buf.append("\n  " + name + " : " + value);
    }

    buf.append("\nAttributes:");
    for (Enumeration<?> e = request.getAttributeNames(); e.hasMoreElements();) {
      name = (String) e.nextElement();
      Object obj = request.getAttribute(name);
      buf.append("\n  " + name + " : " + obj.toString());
    }

    buf.append("\nCookies:");
    Cookie[] cookies = request.getCookies();
    // getCookies returns null when the request carries no cookies.
    if (cookies != null) {
      for (Cookie cookie : request.getCookies()) {
        buf.append("\n  " + cookie.getName() + " : " + cookie.getValue());
      }
    }
    buf.append("\n=============== Dump HttpServletRequest End ===============\n");
    return buf.toString();
  }
}
