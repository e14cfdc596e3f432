package oracle.bi.security.rest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.bi.security.token.TokenConverter;
import oracle.bi.security.token.TokenConverterException;
import oracle.bi.security.token.TokenConverterFactory;
import oracle.bi.security.token.TokenType;

/**
 * This is a JAX-RS resource class which manages BI security user, application
 * role, and group names. The general procedure to enable this resource is
 * specified in the <code>CentaurusRestApplication</code> JavaDoc.
 * The operation in this class takes no security context.
 * This class has a default constructor.
 */
@Path("/token/{sourceType}/{targetType}/{value}")
public class TokenResource
{
    /**
     * Converts a token value from one entity type to another.
     * The converted value in the form of plain text is returned.
     *
     * @param sourceType entity type to convert.
     * @param targetType entity type to convert to.
     * @param value value to convert.
     * @return converted name in plain text.
     */
    @GET
    @Produces("text/plain")
    public String convertToken(
        @PathParam("sourceType") String sourceType,
        @PathParam("targetType") String targetType,
        @PathParam("value") String value)
    {
        // All three segments are required and each must be free of '/'. This method takes no
        // SecurityContext, so the request's caller identity never reaches the conversion.
        TokenType source = TokenType.fromString(sourceType);
        TokenType target = TokenType.fromString(targetType);
        try
        {
            // a type name that is none of TokenType's has no converter either
            if (source == null || target == null)
            {
                throw new TokenConverterException("OBI-SEC-00031", sourceType, targetType);
            }
            TokenConverter converter = TokenConverterFactory.getInstance().getTokenConverter(source, target);
            return converter.convertToken(source, value, target);
        }
        catch (TokenConverterException ex)
        {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
                .entity(ex.getMessage()).type(MediaType.TEXT_PLAIN).build());
        }
    }
}
