package oracle.bi.security.rest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

/**
 * This resource is served at /bi-security/resources/subjecttoken/{username} through the package
 * scan in CentaurusRestApplication.
 */
@Path("/subjecttoken/{username}")
public class SubjectTokenResource
{
    @GET
    @Produces("application/json")
    public String getSubjectToken(
            @Context SecurityContext securityContext,
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @PathParam("username") String username)
    {
        throw new RuntimeException();
    }
}
