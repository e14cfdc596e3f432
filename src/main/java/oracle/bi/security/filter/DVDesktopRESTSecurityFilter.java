/*
 * Authenticates REST calls to the desktop BI server before passing them down the filter chain.
 * doFilter first accepts a request whose ORA_BI_SESSTOK cookie holds the token that
 * DVDesktopSecurityFilter issued. Otherwise the request must carry, in the X-BI-SYSTEM-USER
 * header, a Base64 "user:credential" pair that matches the system user configured through
 * environment variables or system properties. Any failure becomes a 401 and the chain is not
 * called; this includes a missing property, an undecodable header or a mismatch. On success the
 * filter stores a service instance key as a request attribute and forwards a wrapper whose
 * getRemoteUser and getUserPrincipal fall back to fixed identities.
 */
package oracle.bi.security.filter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Base64;
import java.util.Enumeration;
import java.util.logging.Level;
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

public class DVDesktopRESTSecurityFilter implements Filter {

    /**
     * Package-visible logger; the nested wrapper logs through it as well.
     */
    static final Logger logger = Logger.getLogger(DVDesktopRESTSecurityFilter.class.getName());

    /**
     * These names are looked up by getPropertyThrowException, first as environment variables and
     * then as system properties.
     */
    private static final String ORACLE_BISECURITY_SYSUSER_CRED = "oracle.bisecurity.sysuser.cred";
    private static final String ORACLE_BISECURITY_SYSUSER_NAME = "oracle.bisecurity.sysuser.name";
    private static final String ORACLE_BISECURITY_REMOTE_USER = "oracle.bisecurity.remote.user";

    /**
     * Header carrying the service instance key; when it is absent doFilter uses "ssi".
     */
    private static final String SERVICE_INSTANCE_GUID = "X-RESOURCE-SERVICE-INSTANCE-GUID";

    @Override
    public void init(FilterConfig filterConfig) {}

    @Override
    public void destroy() {}

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        logger.fine("begin DVD REST Filter");
        // The cast happens outside the try block, so a non-HTTP request fails with
        // ClassCastException instead of receiving a 401.
        HttpServletRequest httprequest = (HttpServletRequest) request;
        // Stays null when the session cookie path is taken, so the wrapper then falls back to the
        // configured or default user.
        String reqRemoteUser = null;
        try {
            if (logger.isLoggable(Level.FINE)) {
                // Only calling printHeaders() if FINE Level logging enabled as the call has
                // performance overhead
                printHeaders(httprequest);
            }
            // Read before authentication, but only stored as an attribute after authentication
            // succeeds.
            String siKey = httprequest.getHeader(SERVICE_INSTANCE_GUID);
            logger.fine("Service Instance Key obtained from WTSS: " + siKey);

            Cookie sessionCookie = HTTPUtils.getCookie(httprequest, "ORA_BI_SESSTOK");

            logger.fine("sessionCookie:: " + sessionCookie);

            // The cookie value is compared with the static UUID of DVDesktopSecurityFilter, so a
            // cookie issued by that filter lets REST calls skip the header check entirely.
            if (sessionCookie == null || !DVDesktopSecurityFilter.SESSION_TOKEN.equals(sessionCookie.getValue())) {
                // no session cookie from DVDesktopSecurityFilter: the request must carry the system user credentials
                String systemUser = getPropertyThrowException(ORACLE_BISECURITY_SYSUSER_NAME);
                // Both lookups throw RuntimeException when unset, and the catch below turns that
                // into a 401.
                String systemUserCred = getPropertyThrowException(ORACLE_BISECURITY_SYSUSER_CRED);
                // A missing header becomes an empty token, which decodes to a string with no
                // colon-separated pair.
                String reqSystemUserToken =
                        getHeaderWithDefault(httprequest, "X-BI-SYSTEM-USER", ""); // Base64 Encoding
                reqRemoteUser =
                        httprequest.getHeader(
                                "X-BI-REMOTE-USER"); // Remote User Id Pass through from client
                String reqSystemUser = "";
                String reqSystemUserCred = "";
                // The decoder throws IllegalArgumentException on malformed Base64, which the catch
                // turns into a 401.
                String decoded =
                        new String(
                                Base64.getDecoder().decode(reqSystemUserToken), StandardCharsets.UTF_8);
                // The limit of 2 keeps later colons in the credential: "sys:a:b" gives user "sys"
                // and credential "a:b".
                String[] parts = decoded.split(":", 2);
                // Without a colon, both values remain empty strings and go to the comparison below
                // as they are.
                if (parts.length == 2) {
                    reqSystemUser = parts[0];
                    reqSystemUserCred = parts[1];
                }

                // Both parts must equal the configured values exactly, including case.
                if (!reqSystemUser.equals(systemUser) || !reqSystemUserCred.equals(systemUserCred)) {
                    logger.info(
                            "DVDesktopRESTSecurityFilter doFilter: Unauthorised access to REST endpoint as: "
                                    + reqSystemUser);
                    // Thrown inside the try, so the client receives a bare 401 rather than this
                    // message.
                    throw new RuntimeException(
                            "DVDesktopRESTSecurityFilter doFilter: Unauthorised access to REST endpoint as: "
                                    + reqSystemUser);
                }
            }

            if (siKey == null) {
                // fall back to the default service instance key
                siKey = "ssi";
            }
            logger.fine("Service Instance Key being passed in : " + siKey);
            // Downstream code reads the key through SecurityAttribute.SERVICE_INSTANCE_KEY; it is
            // set on both the cookie path and the header path.
            request.setAttribute(SecurityAttribute.SERVICE_INSTANCE_KEY.value(), siKey);

        } catch (Exception e) {
            // Every Exception lands here, whether a missing property, bad Base64 or the mismatch
            // above; the response is a 401 and the return skips the chain.
            logger.log(Level.SEVERE, "Caught unexpected exception in DV REST Security Filter", e);
            ((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
            // this request will be filtered out, but an exception here is probably fatal so
            // there is no point going any further.
            return;

        }
        // Reached only when the try completed; the wrapper carries the client-supplied remote
        // user, or null.
        chain.doFilter(new DesktopHttpServletRequestWrapper(httprequest, reqRemoteUser), response);
    }

    /**
     * Returns the header value, or defaultValue when the request lacks the header.
     */
    private String getHeaderWithDefault(
            HttpServletRequest httprequest, String name, String defaultValue) {
        String tmp = httprequest.getHeader(name);
        return tmp == null ? defaultValue : tmp;
    }

    /**
     * Logs the URL and then each header with a running index; doFilter calls it only when FINE is
     * enabled.
     */
    private static void printHeaders(HttpServletRequest httprequest) {
        Enumeration headerNames = httprequest.getHeaderNames();
        int index = 0;
        logger.fine("REST Request URL: " + httprequest.getRequestURL());
        logger.fine("PRINTING ALL HTTP HEADERS IN DVDesktopRESTSecurityFilter");
        while (headerNames.hasMoreElements()) {
            String headerName = (String) headerNames.nextElement();
            // the system user header carries credentials and is not logged
            String headerValue =
                    "X-BI-SYSTEM-USER".equalsIgnoreCase(headerName)
                            ? "****"
                            : httprequest.getHeader(headerName);
            // The pre-increment makes the first header "HEADER 1".
            logger.fine(
                    "HEADER " + ++index + " = " + headerName + ": " + headerValue);
        }
    }

    /**
     * Overrides the identity lookups so downstream code always sees a user, even when the
     * container authenticated nobody.
     */
    private static class DesktopHttpServletRequestWrapper extends HttpServletRequestWrapper {
        /**
         * Value of X-BI-REMOTE-USER, or null when that header is absent or when the session cookie
         * path skipped reading it.
         */
        private String _remoteUser = null;

        public DesktopHttpServletRequestWrapper(HttpServletRequest request, String remoteUser) {
            super(request);
            _remoteUser = remoteUser;
        }

        /**
         * @return the remote user passed by the client, else the configured override, else
         *     "weblogic"
         */
        @Override
        public String getRemoteUser() {
            // Lookup order is the client header, then oracle.bisecurity.remote.user from the
            // environment or properties, then the literal "weblogic".
            if (_remoteUser != null) {
                return _remoteUser;
            }
            try {
                return getPropertyThrowException(ORACLE_BISECURITY_REMOTE_USER);
            } catch (RuntimeException e) {
                // The exception only signals that the override is unset, so it is logged at FINEST
                // and replaced by the default.
                logger.finest("no remote user override " + e.toString());
                logger.info(
                        "DV Rest Security Filter.getRemoteUser(), returning weblogic. RequestURL: "
                                + getRequestURL());
                return "weblogic";
            }
        }

        /**
         * Keeps the container's principal when there is one; otherwise it builds a principal named
         * "weblogic", creating a new instance on each call.
         */
        public Principal getUserPrincipal() {
            Principal userPrincipal = super.getUserPrincipal();
            logger.fine("DV REST Security Filter - super.getUserPrincipal(): " + userPrincipal);
            if (userPrincipal == null) {
                userPrincipal =
                        new Principal() {
                            private String username = "weblogic";

                            @Override
                            public String getName() {
                                return username;
                            }

                            /**
                             * Returns a hashcode for this principal.
                             *
                             * @return a hashcode for this principal.
                             */
                            public int hashCode() {
                                // Derived from the name so that it agrees with equals, which also
                                // compares names.
                                return username.hashCode();
                            }

                            /**
                             * Compares the specified Object with this Principal for equality. Returns true if the
                             * given object is also a Principal and the two Principals have the same name. Returns
                             * false if the given object is null.
                             *
                             * @param another principal to compare with.
                             * @return true if the principal passed in is the same as that encapsulated by this
                             *     principal, and false otherwise.
                             */
                            public boolean equals(Object another) {
                                // Any Principal with the same name counts as equal, whatever its
                                // class; other objects fall back to identity comparison.
                                if (another instanceof Principal) {
                                    Principal principal = (Principal) another;
                                    return username.equals(principal.getName());
                                }
                                return super.equals(another);
                            }

                            /**
                             * Returns a human readable representation of this Principal.
                             *
                             * @return a human readable representation of this Principal.
                             */
                            public String toString() {
                                return "Principal=" + username;
                            }
                        };
            }
            logger.fine("userPrincipal being returned: " + userPrincipal);
            return userPrincipal;
        }
    }

    /**
     * Environment variables win over system properties of the same name. When the name is unset in
     * both, it throws RuntimeException naming the key; a value that is set but empty is returned
     * as is.
     */
    private static String getPropertyThrowException(String name) {
        String tmp = System.getenv(name);
        if (tmp == null) {
            tmp = System.getProperty(name);
        }
        if (tmp == null) {
            throw new RuntimeException(
                    "DVDesktopRESTSecurityFilter doFilter: Expected system property: "
                            + name
                            + " not passed in.");
        }
        return tmp;
    }
}
