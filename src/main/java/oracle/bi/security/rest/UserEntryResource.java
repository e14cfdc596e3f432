package oracle.bi.security.rest;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.basic.BasicSearchDescriptor;

/**
 * This is a JAX-RS resource class which manages BI security User objects. The
 * general procedure to enable this resource is specified in the
 * <code>CentaurusRestApplication</code> JavaDoc. Any request submitted to this
 * resource requires resolving a security context. The resulting BiSecurity
 * object available in the security context can be obtained using SecurityContext.getUserPrincipal().
 * This class has a default constructor.
 */
@Path("/users/{value}")
public class UserEntryResource
{
    /** Logger for user entries */
    private Logger _logger;
    
    /**
     * Creates a new JAX-RS user resource. This resource is normally
     * instantiated by the JAX-RS runtime.
     */
    public UserEntryResource()
    {
        // JAX-RS creates root resources per request by default, so this constructor runs on every
        // request. It fetches the shared REST_LOGGER, the same one GroupEntryResource uses, so
        // user and group messages go to one logger.
        _logger = SecurityLoggerFactory.getLogger(SecurityLoggers.REST_LOGGER);
    }

    /**
     * Searches for zero or more user objects using a prefix-based
     * approach. All users whose names begin with the specified
     * value are returned. If the prefix represents a full name, a
     * security entry with the specified name is returned if the
     * entry exists.
     *
     * @param securityContext security context to use to execute
     *                        required operation (not <code>null</code>).
     * @param request HTTP servlet request.
     * @param response HTTP servlet response.
     * @param value prefix of (or full) user name.
     * @return JSON payload representing an array of zero or more user entries.
     */
    @GET
    @Produces("application/json")
    public String searchUsers(
            @Context SecurityContext securityContext,
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
        @PathParam("value") String value)
    {
        // This method answers GET /bi-security/resources/users/{value}. The value is one
        // percent-decoded path segment. Because the template needs at least one character after
        // /users/, a search with an empty prefix cannot reach this method.
        try
        {
            Centaurus centaurus = RestCentaurus.getCentaurus(request);
            BISearchDescriptor descriptor = new BasicSearchDescriptor(BISearchAttribute.NAME, value + "*");
            List<BIUserEntry> users = centaurus.getBIIdentityStore().searchUsers(descriptor);

            JsonArrayBuilder entries = Json.createArrayBuilder();
            users.forEach(user -> entries.add(user.toJSONObject()));
            return entries.build().toString();
        }
        catch (BISecurityException ex)
        {
            _logger.log(Level.WARNING, "User search failed: " + ex.getMessage());
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                .entity(ex.getMessage()).type(MediaType.TEXT_PLAIN).build());
        }
    }
}
