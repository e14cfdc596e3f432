/*
 * Guards desktop BI web requests with a system-user check, then may inject Analytics login details
 * into the query string. doFilter lets a request through when its ORA_BI_SESSTOK cookie carries
 * SESSION_TOKEN, or when needsProtection treats it as a WSDL or SOAP call. Otherwise the
 * credentials come from the BISECURITY_SYSUSER_NAME and BISECURITY_SYSUSER_CRED parameters or from
 * the encoded T parameter, and they must match the configured system user. A match sets the marker
 * cookie. Finally doFilter decides whether downstream code should see NQUser, NQPassword and
 * Impersonate in the query, sets the service instance key and forwards the wrapped request.
 */
package oracle.bi.security.filter;

import java.io.IOException;
import java.util.Base64;
import java.util.UUID;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import oracle.bi.util.http.HTTPUtils;

public class DVDesktopSecurityFilter implements Filter {

    static final Logger logger = Logger.getLogger(DVDesktopSecurityFilter.class.getName());

    private static final String ORACLE_BISECURITY_SYSUSER_CRED = "oracle.bisecurity.sysuser.cred";
    private static final String ORACLE_BISECURITY_SYSUSER_NAME = "oracle.bisecurity.sysuser.name";
    private static final String ORACLE_BISECURITY_REMOTE_USER = "oracle.bisecurity.remote.user";
    /**
     * A random value created once when the class is initialized, so it differs after each restart
     * and older cookies stop matching; DVDesktopRESTSecurityFilter reads it too.
     */
    static final String SESSION_TOKEN = UUID.randomUUID().toString();

    @Override
    public void init(FilterConfig filterConfig) {}

    @Override
    public void destroy() {}

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        HttpServletRequest httprequest = (HttpServletRequest) request;
        Cookie sessionCookie = HTTPUtils.getCookie(httprequest, "ORA_BI_SESSTOK");
        // A matching cookie skips both needsProtection and the credential check.
        if (sessionCookie == null || !SESSION_TOKEN.equals(sessionCookie.getValue())) {
            // inspect the request URL and query to decide whether the request needs protection
            if (needsProtection(httprequest)) {

                String systemUser = getPropertyThrowException(ORACLE_BISECURITY_SYSUSER_NAME);
                String systemUserCred = getPropertyThrowException(ORACLE_BISECURITY_SYSUSER_CRED);
                // Explicit parameters take precedence; T is consulted only when either of them is
                // missing.
                String reqSysUser = httprequest.getParameter("BISECURITY_SYSUSER_NAME");
                String reqSysUserCred = httprequest.getParameter("BISECURITY_SYSUSER_CRED");
                if (reqSysUser == null || reqSysUserCred == null) {
                    String secret = httprequest.getParameter("T");
                    // T must be longer than 8 characters so that something remains after the
                    // skipped prefix.
                    if (secret != null && secret.length() > 8) {
                        // secret is a Base64 encoded string - however the first 8 chars are
                        // skipped.
                        String encoded = secret.substring(8);
                        // Malformed Base64 throws IllegalArgumentException, which nothing here
                        // catches, so it propagates out of doFilter.
                        String decoded = new String(Base64.getDecoder().decode(encoded), "utf-8");
                        // The limit of 2 keeps later colons in the credential, so "user:pa:ss"
                        // yields "user" and "pa:ss".
                        String[] parts = decoded.split(":", 2);
                        if (parts.length == 2) {
                            reqSysUser = parts[0];
                            reqSysUserCred = parts[1];
                        }
                    }
                }

                // The request is rejected if either value is still null or differs from the
                // configured user or credential. The exception propagates to the container rather
                // than producing a response here.
                if (reqSysUser == null
                        || reqSysUserCred == null
                        || !systemUser.equals(reqSysUser)
                        || !systemUserCred.equals(reqSysUserCred)) {
                    throw new RuntimeException(
                            "DVDesktopSecurityFilter: doFilter - Unauthorized access to BI Application.");
                } else {
                    // marker cookie, so that the sys user doesn't HAVE to re-authenticate
                    // for every request:
                    sessionCookie = new Cookie("ORA_BI_SESSTOK", SESSION_TOKEN);
                    // Path "/" sends the cookie to every context, including the REST endpoints. A
                    // negative max age makes it a browser-session cookie that is not persisted,
                    // and HttpOnly hides it from page scripts.
                    sessionCookie.setPath("/");
                    sessionCookie.setMaxAge(-1);
                    sessionCookie.setHttpOnly(true);
                    ((HttpServletResponse) response).addCookie(sessionCookie);
                }
            }
        }

        String ctx = httprequest.getContextPath();

        boolean appendAnalyticsLoginDetails = false;
        // The condition "> 0" requires "analytics" after the first character; a context path such
        // as "/analytics" matches at index 1.
        if (ctx != null && ctx.toLowerCase().indexOf("analytics") > 0) {
            // BI - so see if we have a session cookie NQID, which means the user is
            // potentially already
            // logged into Analytics - and if there is no cookie present, inject the
            // login details please
            Cookie[] cookies = httprequest.getCookies();
            boolean loggedin = false;
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    // Any cookie named ORA_BIPS_NQID, compared ignoring case, marks the user as
                    // already logged in.
                    if (cookie.getName().equalsIgnoreCase("ORA_BIPS_NQID")) {
                        loggedin = true;
                    }
                }
            }

            if (!loggedin) {
                String query = httprequest.getQueryString();
                // With no query string at all nothing is appended, even when the user is not
                // logged in.
                if (query != null) {
                    // NQUser anywhere in the query, even inside another value, suppresses the
                    // injection.
                    if (!query.contains("NQUser")) {
                        appendAnalyticsLoginDetails = true;
                    }
                }
            }
        }
        // set the service instance key
        request.setAttribute(SecurityAttribute.SERVICE_INSTANCE_KEY.value(), "ssi");
        // The wrapper is applied even when nothing is appended; its getQueryString then returns
        // the original query, or "" instead of null.
        chain.doFilter(
                new DesktopHttpServletRequestWrapper(
                        (HttpServletRequest) request, appendAnalyticsLoginDetails),
                response);
    }

    /**
     * Returns false when the request URL contains "wsdl" or the query contains "wsdl" or
     * "soapimpl", all compared in lower case. For example, "...?WSDL" is unprotected and "...?a=1"
     * is protected.
     */
    private boolean needsProtection(HttpServletRequest httprequest) {
        // A null query is treated as empty so the indexOf checks below can run.
        String query = httprequest.getQueryString() == null ? "" : httprequest.getQueryString();
        if (httprequest.getRequestURL().toString().toLowerCase().indexOf("wsdl")
                < 0) { // wsdl requests are not protected
            if (query.toLowerCase().indexOf("wsdl") < 0
                    && query.toLowerCase().indexOf("soapimpl") < 0) {
                return true;
            }
        }
        // do not protect the wsdls
        return false;
    }

    private static class DesktopHttpServletRequestWrapper extends HttpServletRequestWrapper {
        /**
         * Decided once per request in doFilter and fixed for the wrapper's lifetime.
         */
        private final boolean appendAnalyticsLogin;

        public DesktopHttpServletRequestWrapper(
                HttpServletRequest request, boolean appendAnalyticsLogin) {
            super(request);
            this.appendAnalyticsLogin = appendAnalyticsLogin;
        }

        /**
         * @return the configured remote user override, else "weblogic"
         */
        @Override
        public String getRemoteUser() {
            // Unlike the REST filter's wrapper, this one consults no client-supplied user: only
            // the configured override, else "weblogic".
            try {
                return getPropertyThrowException(ORACLE_BISECURITY_REMOTE_USER);
            } catch (RuntimeException e) {
                logger.finest("no remote user override " + e.toString());
                return "weblogic";
            }
        }

        /**
         * The query is rebuilt on every call. Only this method sees the injected values, since
         * getParameter is not overridden and still reads the wrapped request. For example, "a=1"
         * becomes "a=1&NQUser=<name>&NQPassword=<cred>&Impersonate=weblogic", and an empty query
         * gets no leading "&".
         */
        public String getQueryString() {

            String q = "";
            if (super.getQueryString() != null) {
                q = super.getQueryString();
            }
            StringBuffer queryString = new StringBuffer(q);
            if (appendAnalyticsLogin) {
                if (!q.isEmpty()) {
                    queryString.append("&");
                }
                queryString.append("NQUser=");
                // Throws RuntimeException to whoever calls getQueryString if the property is unset
                // at that moment.
                queryString.append(getPropertyThrowException(ORACLE_BISECURITY_SYSUSER_NAME));
                queryString.append("&");
                queryString.append("NQPassword=");
                queryString.append(getPropertyThrowException(ORACLE_BISECURITY_SYSUSER_CRED));
                queryString.append("&");
                queryString.append("Impersonate=weblogic");
            }
            return queryString.toString();
        }
    }

    /**
     * Same lookup as the REST filter's: environment first, then system properties, else
     * RuntimeException.
     */
    private static String getPropertyThrowException(String name) {
        String tmp = System.getenv(name);
        if (tmp == null) {
            tmp = System.getProperty(name);
        }
        if (tmp == null) {
            throw new RuntimeException(
                    "DVDesktopSecurityFilter doFilter: Expected system property: "
                            + name
                            + " not passed in.");
        }
        return tmp;
    }
}
