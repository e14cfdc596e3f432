/*
 * Answers FilterConfigurationProvider questions from the filter's init parameters. The allowed
 * HTTP methods are read once in the constructor, while the login and system-user flags are re-read
 * from the FilterConfig on every call. No request analyser or callback handler is provided.
 */
package oracle.bi.security.filter;

import java.util.List;

import javax.security.auth.callback.CallbackHandler;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;

import oracle.bi.util.StringUtils;
import oracle.bi.util.http.HTTPUtils;

final class DefaultConfigurationProvider implements FilterConfigurationProvider {

    private final FilterConfig _config;
    private List<String> _allowedHttpMethods;

    DefaultConfigurationProvider(FilterConfig filterConfig) {
        _config = filterConfig;

        // When present, this parameter replaces the default list from HTTPUtils entirely rather
        // than extending it.
        String httpMethods = _config.getInitParameter("oracle.bi.security.filter.allowedHttpMethods");
        if (httpMethods != null) {
            // if allowedHttpMethods is set, then it overrides the defaults
            _allowedHttpMethods = StringUtils.convertToList(httpMethods);
        } else {
            // if allowedHttpMethods is not set, then use the default
            _allowedHttpMethods = HTTPUtils.getDefaultAllowedMethods();
        }
    }

    @Override
    public boolean requiresLogin(HttpServletRequest request) {
        String loginParam = _config.getInitParameter("oracle.bi.security.filter.requiresLogin");
        // default is 'false' if the initparam is not defined
        return Boolean.parseBoolean(loginParam);
    }

    public RequestAnalyser getRequestAnalyserInstance() {
        // default implementation has no analyser
        return null;
    }

    @Override
    public boolean isHTTPMethodAllowed(String httpMethod) {

        if (httpMethod == null) {
            return false;
        }

        // List.contains uses equals, so the method name must match a listed entry exactly,
        // including case.
        return _allowedHttpMethods.contains(httpMethod);
    }

    @Override
    public boolean allowSysUserContext() {
        String loginParam = _config.getInitParameter("oracle.bi.security.filter.allowSysUserContext");
        return Boolean.parseBoolean(loginParam);
    }

    /**
     * Ignores the request and uses the init parameter alone.
     */
    public boolean allowSysUserContext(HttpServletRequest request) {
        return allowSysUserContext();
    }

    @Override
    public CallbackHandler getCallbackHandler(HttpServletRequest request) {
        return null;
    }

    /**
     * Unlike requiresLogin, this defaults to true: a missing or empty parameter requires login.
     * Otherwise parseBoolean decides, so "no" gives false.
     */
    public boolean requiresRESTLogin(HttpServletRequest request) {
        String val = _config.getInitParameter("oracle.bi.security.filter.REST.requiresLogin");
        if (StringUtils.isEmpty(val)) {
            return true;
        }
        return Boolean.parseBoolean(val);
    }
}
