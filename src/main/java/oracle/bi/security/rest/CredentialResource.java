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
import oracle.bi.security.credential.BICredentialStoreException;
import oracle.bi.security.credential.BIPasswordCredential;

/**
 * This is a JAX-RS resource class which manages BI credentials.The general 
 * procedure to enable this resource is specified in the 
 * <code>CentaurusRestApplication</code> JavaDoc. Any request submitted to this 
 * resource requires resolving a security context. The resulting BiSecurity 
 * object available in the security context can be obtained using 
 * SecurityContext.getUserPrincipal(). This class has a default 
 * constructor.
 */
@Path("v1/credentials/{mapName}/{keyName}")
public class CredentialResource
{
    /**
     * Retrieves a BIPasswordCredential in BI SecureStore by its
     * mapName and keyName.
     *
     * @param securityContext security context to use to execute
     *                        required operation (not <code>null</code>).
     * @param request HTTP servlet request.
     * @param response HTTP servlet response.
     * @param mapName map name for the specified credential.
     * @param keyName key name for the specified credential.
     * @return the value contained in a BIPasswordcredential.
     */
    @GET
    @Produces("text/plain")
    public String getCredential(
            @Context SecurityContext securityContext,
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @PathParam("mapName") String mapName,
            @PathParam("keyName") String keyName)
    {
        // This method answers GET /bi-security/resources/v1/credentials/{mapName}/{keyName}. Both
        // segments are required and neither may contain '/'. A request with only a map name
        // matches no resource. The reply is text/plain, so the caller receives the credential
        // value as a bare string rather than JSON.
        try
        {
            Centaurus centaurus = RestCentaurus.getCentaurus(request);
            BIPasswordCredential credential = centaurus.getBICredentialStore(mapName).getPasswordCredential(keyName);
            if (credential == null)
            {
                String message = new BICredentialStoreException("OBI-SEC-00036", mapName, keyName).getMessage();
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND)
                    .entity(message).type(MediaType.TEXT_PLAIN).build());
            }
            return new String(credential.getPassword());
        }
        catch (BISecurityException ex)
        {
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                .entity(ex.getMessage()).type(MediaType.TEXT_PLAIN).build());
        }
    }
}
