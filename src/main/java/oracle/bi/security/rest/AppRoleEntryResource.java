package oracle.bi.security.rest;

import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.basic.BasicSearchDescriptor;

/**
 * This is a JAX-RS resource class which manages BI security AppRole objects. The
 * general procedure to enable this resource is specified in the
 * <code>CentaurusRestApplication</code> JavaDoc. Any request submitted to this
 * resource requires resolving a security context. The resulting BiSecurity
 * object available in the security context can be obtained using SecurityContext.getUserPrincipal().
 * This class has a default constructor.
 */
@Path("/roles/{value}")
public class AppRoleEntryResource
{
    /**
     * Searches for zero or more app role objects using a prefix-based
     * approach. All app roles whose names begin with the specified
     * value are returned. If the prefix represents a full name, a
     * security entry with the specified name is returned if the
     * entry exists.
     *
     * @param securityContext security context to use to execute
     *                        required operation (not <code>null</code>).
     * @param request HTTP servlet request.
     * @param response HTTP servlet response.
     * @param value prefix of (or full) app role name.
     * @return JSON payload representing an array of simple entries
     * whose type is <code>SecurityEntryType.APPLICATION_ROLE</code>
     */
    @GET
    @Produces("application/json")
    public String searchAppRoles(
            @Context SecurityContext securityContext,
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @PathParam("value") String value)
    {
        // This method answers GET /bi-security/resources/roles/{value}, where the base comes from
        // CentaurusRestApplication. The value is one path segment, so a prefix containing '/'
        // cannot match this template. JAX-RS hands the method the percent-decoded value by
        // default, so "ad%20min" arrives as "ad min".
        try
        {
            Centaurus centaurus = RestCentaurus.getCentaurus(request);
            BISearchDescriptor descriptor = new BasicSearchDescriptor(BISearchAttribute.NAME, value + "*");
            List<BIApplicationRoleEntry> appRoles = centaurus.getBIPolicyStore().searchAppRoles(descriptor);

            JsonArrayBuilder entries = Json.createArrayBuilder();
            appRoles.forEach(appRole -> entries.add(appRole.toJSONObject()));
            return entries.build().toString();
        }
        catch (BISecurityException ex)
        {
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                .entity(ex.getMessage()).type(MediaType.TEXT_PLAIN).build());
        }
    }
}
