package oracle.bi.security.rest;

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
import oracle.bi.security.model.BISubject;

/**
 * This is a JAX-RS resource class which manages BI security Subject objects. The
 * general procedure to enable this resource is specified in the
 * <code>CentaurusRestApplication</code> JavaDoc. Any request submitted to this
 * resource requires resolving a security context. The resulting BiSecurity
 * object available in the security context can be obtained using SecurityContext.getUserPrincipal().
 * This class has a default constructor.
 */
@Path("/subject/{username}")
public class SubjectResource
{
    /**
     * Retrieves a BISubject instance for a given
     * user as identified by the username path parameter.
     *
     * @param securityContext security context to use to execute
     *                        required operation (not <code>null</code>).
     * @param request HTTP servlet request.
     * @param response HTTP servlet response.
     * @param username username of logged in user.
     * @return the subject corresponding to the given name as JSON payload.
     */
    @GET
    @Produces("application/json")
    public String getSubject(
            @Context SecurityContext securityContext,
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @PathParam("username") String username)
    {
        // This method answers GET /bi-security/resources/subject/{username}. The singular
        // "subject" differs from the plural users and groups paths, and it must stay distinct from
        // /subjecttoken/{username}. A username containing '/' cannot match this single-segment
        // template.
        try
        {
            Centaurus centaurus = RestCentaurus.getCentaurus(request);
            BISubject subject = centaurus.getAuthNandAuthZService().assertUser(username, null);
            return subject.toJSONObject().build().toString();
        }
        catch (BISecurityException ex)
        {
            // the user cannot be asserted: unknown to the identity store
            throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND)
                .entity(ex.getMessage()).type(MediaType.TEXT_PLAIN).build());
        }
    }
}
