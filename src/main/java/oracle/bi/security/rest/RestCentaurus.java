package oracle.bi.security.rest;

import javax.servlet.http.HttpServletRequest;

import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.filter.SecurityAttribute;
import oracle.bi.security.model.BISecurityContext;

/**
 * Gives the resources of this package the Centaurus service of a request. BISecurityRESTFilter
 * puts the request's security context on it; DVDesktopRESTSecurityFilter puts only the service
 * instance key, from which the context is then made.
 */
final class RestCentaurus
{
    private RestCentaurus()
    {
    }

    static Centaurus getCentaurus(HttpServletRequest request)
    {
        BISecurityContext securityContext = (BISecurityContext) request.getAttribute(SecurityAttribute.SECURITY_CONTEXT.value());
        if (securityContext == null)
        {
            return CentaurusFactory.getLocalCentaurus((String) request.getAttribute(SecurityAttribute.SERVICE_INSTANCE_KEY.value()));
        }
        return CentaurusFactory.getLocalCentaurus(securityContext);
    }
}
