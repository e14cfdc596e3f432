package oracle.bi.security.context;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements a security context for an HTTP servlet request.
 */
final class HTTPSecurityContext extends AbstractSecurityContext {

    /**
     * Establishes a new client HTTP security context.
     * 
     * @param request the HTTP servlet request.
     * @throws InvalidServiceInstanceKeyException 
     */
    HTTPSecurityContext(HttpServletRequest request) throws  InvalidServiceInstanceKeyException {
        // The superclass constructor takes the request first. An exception raised there ends
        // construction before the log line.
        super(request);
        logFine("Establishing HTTP security context from servlet request...");
    }
}
