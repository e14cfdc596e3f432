/*
 * Extends the SOAP contract of SecurityWebService with plain Java methods that carry no web
 * annotations, and adds three string key constants. Nothing in this interface stores or reads
 * values under those keys.
 */
package oracle.bi.security.ws;

import java.util.List;

public interface SecurityService
    extends SecurityWebService
{
    public static final String AUTHENTICATED_SUBJECT_KEY = "oracle.bi.security.ws.AuthenticatedSubject";
    public static final String SECURITY_CONTEXT_KEY = "oracle.bi.security.ws.SecurityContext";
    public static final String SYSTEM_USER_KEY = "oracle.bi.security.ws.SystemUser";

    /**
     * The password is a char array, which, unlike a String, the caller can overwrite once the call
     * returns.
     */
    BIAuthenticatedUser authenticateUser(String username, char[] password)
            throws SecurityWebServiceException;

    BIAuthenticatedUser authenticateUserWithLanguageAndProperties(String username, char[] password, String language, List<String> requiredProperties)
            throws SecurityWebServiceException;

    BIAuthenticatedUser getAuthenticatedUser()
            throws SecurityWebServiceException;

    /**
     * Overloads the inherited getRoles, which takes a list of filters and is the one exposed as a
     * web operation.
     */
    List<BIRole> getRoles(BISearchFilter searchCriterion)
            throws SecurityWebServiceException;

    List<BIUser> getRoleUsers(BISearchFilter searchCriterion)
            throws SecurityWebServiceException;

    List<BIUser> getUsers(BISearchFilter searchCriterion)
            throws SecurityWebServiceException;

    BIImpersonation impersonateUser(BISearchFilter searchCriterion)
            throws SecurityWebServiceException;
}
