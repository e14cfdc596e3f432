package oracle.bi.security.filter;

import javax.security.auth.callback.CallbackHandler;
import javax.servlet.http.HttpServletRequest;

import oracle.bi.util.http.HTTPUtils;

public interface FilterConfigurationProvider {

  /**
   * @deprecated Use {@link #requiresLogin(HttpServletRequest)} passing in the request object
   *     instead.
   * @return whether login is required or not.
   */
  @Deprecated
  default boolean requiresLogin() {
    return false;
  }

  /**
   * @param request The client request object.
   * @return whether login is required or not.
   */
  default boolean requiresLogin(HttpServletRequest request) {
    return false;
  }

  /**
   * @return whether login is required for REST requests or not.
   */
  default boolean requiresRESTLogin(HttpServletRequest request) {
    return true;
  }

  RequestAnalyser getRequestAnalyserInstance();

  /**
   * @param httpMethod the HTTP method name
   * @return whether the specified method is allowed or not.
   */
  default boolean isHTTPMethodAllowed(String httpMethod) {
    return HTTPUtils.isMethodAllowed(httpMethod);
  }

  /**
   * @deprecated Use {@link #allowSysUserContext(HttpServletRequest)} passing in the
   *     {@link HttpServletRequest} object.
   * @return allow system user context
   */
  @Deprecated
  default boolean allowSysUserContext() {
    return false;
  }

  /**
   * @return whether to allow system user context or not.
   */
  default boolean allowSysUserContext(HttpServletRequest request) {
    return false;
  }

  CallbackHandler getCallbackHandler(HttpServletRequest request);
}
