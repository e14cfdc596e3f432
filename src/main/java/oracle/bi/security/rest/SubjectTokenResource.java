/*
 * Serves a user's subject token as JSON: the user named in the path is asserted through the
 * Centaurus instance bound to the request, the subject is turned into its token form, and that
 * token is serialized. Any BISecurityException on the way becomes a 404 response whose plain-text
 * body is the exception message.
 */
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
 * Served at /subjecttoken/{username} under the application path; it matches SubjectResource except
 * that it returns the token form instead of the full subject.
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
        try
        {
            // The Centaurus instance comes from the request, so each call works against whatever
            // RestCentaurus has bound to that request.
            Centaurus centaurus = RestCentaurus.getCentaurus(request);
            // Only the user name identifies the user here, since the second argument is always
            // null; a failure goes to the catch block and becomes a 404.
            BISubject subject = centaurus.getAuthNandAuthZService().assertUser(username, null);
            // The subject is converted to its token before serialization, so the payload is the
            // token's JSON, not the subject's JSON as in SubjectResource.
            return subject.toSubjectToken().toJSONObject().build().toString();
        }
        catch (BISecurityException ex)
        {
            // the user cannot be asserted: unknown to the identity store
            throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND)
                .entity(ex.getMessage()).type(MediaType.TEXT_PLAIN).build());
        }
    }
}
