/*
 * SOAP endpoint contract, in JAX-WS wrapped document style, for token conversion, user and role
 * lookup, tenant-scoped searches, impersonation and external role checks. Each operation names a
 * request wrapper class and a response wrapper class. JAX-WS copies the Java arguments into the
 * request wrapper and reads the return value from the response wrapper's result element, so the
 * @WebParam names, the wrapper propOrder and the wrapper classes must all agree. Every operation
 * declares SecurityWebServiceException, which travels as a SOAP fault whose detail element
 * ObjectFactory builds.
 */
package oracle.bi.security.ws;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The service namespace differs from the namespace of the fault element declared in ObjectFactory.
 * The two are separate namespaces, and clients match on each one.
 */
@WebService(name = "SecurityWebService", targetNamespace = "http://oracle/bi/security/ws/")
@XmlSeeAlso({
    ObjectFactory.class
})
public interface SecurityWebService {

    // The action string becomes the SOAPAction of the call. Client and server must use the exact
    // same text, so it stays fixed even if the Java method is renamed.
    @WebMethod(action = "http://oracle/bi/security/ws//convertToken")
    @WebResult(name = "result", targetNamespace = "")
    @RequestWrapper(localName = "convertToken", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.ConvertToken")
    @ResponseWrapper(localName = "convertTokenResponse", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.ConvertTokenResponse")
    public BIToken convertToken(
        @WebParam(name = "sourceToken", targetNamespace = "")
        BIToken sourceToken,
        @WebParam(name = "targetTokenType", targetNamespace = "")
        BITokenType targetTokenType)
        throws SecurityWebServiceException
    ;

    // Every action follows the same pattern, the service namespace followed by the operation name,
    // and a new operation would follow it too.
    @WebMethod(action = "http://oracle/bi/security/ws//getAuthenticatedUserWithLanguageAndProperties")
    @WebResult(name = "result", targetNamespace = "")
    @RequestWrapper(localName = "getAuthenticatedUserWithLanguageAndProperties", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetAuthenticatedUserWithLanguageAndProperties")
    @ResponseWrapper(localName = "getAuthenticatedUserWithLanguageAndPropertiesResponse", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetAuthenticatedUserWithLanguageAndPropertiesResponse")
    public BIAuthenticatedUser getAuthenticatedUserWithLanguageAndProperties(
        @WebParam(name = "language", targetNamespace = "")
        String language,
        @WebParam(name = "requiredProperties", targetNamespace = "")
        List<String> requiredProperties)
        throws SecurityWebServiceException
    ;

    @WebMethod(action = "http://oracle/bi/security/ws//getDirectRoleMembersForRole")
    @WebResult(name = "result", targetNamespace = "")
    @RequestWrapper(localName = "getDirectRoleMembersForRole", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetDirectRoleMembersForRole")
    @ResponseWrapper(localName = "getDirectRoleMembersForRoleResponse", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetDirectRoleMembersForRoleResponse")
    public List<BIRole> getDirectRoleMembersForRole(
        @WebParam(name = "searchCriterion", targetNamespace = "")
        BISearchFilter searchCriterion)
        throws SecurityWebServiceException
    ;

    @WebMethod(action = "http://oracle/bi/security/ws//getGrantedRolesForUser")
    @WebResult(name = "result", targetNamespace = "")
    @RequestWrapper(localName = "getGrantedRolesForUser", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetGrantedRolesForUser")
    @ResponseWrapper(localName = "getGrantedRolesForUserResponse", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetGrantedRolesForUserResponse")
    public List<BIRole> getGrantedRolesForUser(
        @WebParam(name = "searchCriterion", targetNamespace = "")
        BISearchFilter searchCriterion)
        throws SecurityWebServiceException
    ;

    @WebMethod(action = "http://oracle/bi/security/ws//getIdentitiesWithPropertiesByTenant")
    @WebResult(name = "result", targetNamespace = "")
    @RequestWrapper(localName = "getIdentitiesWithPropertiesByTenant", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetIdentitiesWithPropertiesByTenant")
    @ResponseWrapper(localName = "getIdentitiesWithPropertiesByTenantResponse", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetIdentitiesWithPropertiesByTenantResponse")
    public List<BIPrincipal> getIdentitiesWithPropertiesByTenant(
        @WebParam(name = "searchCriteria", targetNamespace = "")
        List<BISearchFilter> searchCriteria,
        @WebParam(name = "requiredProperties", targetNamespace = "")
        List<String> requiredProperties,
        @WebParam(name = "tenantGUID", targetNamespace = "")
        GUID tenantGUID)
        throws SecurityWebServiceException
    ;

    @WebMethod(action = "http://oracle/bi/security/ws//getRoles")
    @WebResult(name = "result", targetNamespace = "")
    @RequestWrapper(localName = "getRoles", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetRoles")
    @ResponseWrapper(localName = "getRolesResponse", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetRolesResponse")
    public List<BIRole> getRoles(
        @WebParam(name = "searchCriteria", targetNamespace = "")
        List<BISearchFilter> searchCriteria)
        throws SecurityWebServiceException
    ;

    @WebMethod(action = "http://oracle/bi/security/ws//getBootstrapRoleDefinitions")
    @WebResult(name = "result", targetNamespace = "")
    @RequestWrapper(localName = "getBootstrapRoleDefinitions", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetBootstrapRoleDefinitions")
    @ResponseWrapper(localName = "getBootstrapRoleDefinitionsResponse", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetBootstrapRoleDefinitionsResponse")
    public List<BIRole> getBootstrapRoleDefinitions()
        throws SecurityWebServiceException
    ;

    @WebMethod(action = "http://oracle/bi/security/ws//getRoleUsersWithPropertiesByTenant")
    @WebResult(name = "result", targetNamespace = "")
    @RequestWrapper(localName = "getRoleUsersWithPropertiesByTenant", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetRoleUsersWithPropertiesByTenant")
    @ResponseWrapper(localName = "getRoleUsersWithPropertiesByTenantResponse", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetRoleUsersWithPropertiesByTenantResponse")
    public List<BIUser> getRoleUsersWithPropertiesByTenant(
        @WebParam(name = "searchCriteria", targetNamespace = "")
        List<BISearchFilter> searchCriteria,
        @WebParam(name = "requiredProperties", targetNamespace = "")
        List<String> requiredProperties,
        @WebParam(name = "tenantGUID", targetNamespace = "")
        GUID tenantGUID)
        throws SecurityWebServiceException
    ;

    @WebMethod(action = "http://oracle/bi/security/ws//getRunAsUserWithLanguageAndProperties")
    @WebResult(name = "result", targetNamespace = "")
    @RequestWrapper(localName = "getRunAsUserWithLanguageAndProperties", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetRunAsUserWithLanguageAndProperties")
    @ResponseWrapper(localName = "getRunAsUserWithLanguageAndPropertiesResponse", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetRunAsUserWithLanguageAndPropertiesResponse")
    public BIAuthenticatedUser getRunAsUserWithLanguageAndProperties(
        @WebParam(name = "runAsUsername", targetNamespace = "")
        String runAsUsername,
        @WebParam(name = "language", targetNamespace = "")
        String language,
        @WebParam(name = "requiredProperties", targetNamespace = "")
        List<String> requiredProperties)
        throws SecurityWebServiceException
    ;

    @WebMethod(action = "http://oracle/bi/security/ws//getUsersWithPropertiesByTenant")
    @WebResult(name = "result", targetNamespace = "")
    @RequestWrapper(localName = "getUsersWithPropertiesByTenant", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetUsersWithPropertiesByTenant")
    @ResponseWrapper(localName = "getUsersWithPropertiesByTenantResponse", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.GetUsersWithPropertiesByTenantResponse")
    public List<BIUser> getUsersWithPropertiesByTenant(
        @WebParam(name = "searchCriteria", targetNamespace = "")
        List<BISearchFilter> searchCriteria,
        @WebParam(name = "requiredProperties", targetNamespace = "")
        List<String> requiredProperties,
        @WebParam(name = "tenantGUID", targetNamespace = "")
        GUID tenantGUID)
        throws SecurityWebServiceException
    ;

    @WebMethod(action = "http://oracle/bi/security/ws//impersonateUserWithLanguageAndProperties")
    @WebResult(name = "result", targetNamespace = "")
    @RequestWrapper(localName = "impersonateUserWithLanguageAndProperties", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.ImpersonateUserWithLanguageAndProperties")
    @ResponseWrapper(localName = "impersonateUserWithLanguageAndPropertiesResponse", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.ImpersonateUserWithLanguageAndPropertiesResponse")
    public BIImpersonation impersonateUserWithLanguageAndProperties(
        @WebParam(name = "searchCriterion", targetNamespace = "")
        BISearchFilter searchCriterion,
        @WebParam(name = "language", targetNamespace = "")
        String language,
        @WebParam(name = "requiredProperties", targetNamespace = "")
        List<String> requiredProperties)
        throws SecurityWebServiceException
    ;

    @WebMethod(action = "http://oracle/bi/security/ws//userExists")
    @WebResult(name = "result", targetNamespace = "")
    @RequestWrapper(localName = "userExists", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.UserExists")
    @ResponseWrapper(localName = "userExistsResponse", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.UserExistsResponse")
    public boolean userExists(
        @WebParam(name = "searchCriterion", targetNamespace = "")
        BISearchFilter searchCriterion)
        throws SecurityWebServiceException
    ;

    @WebMethod(action = "http://oracle/bi/security/ws//validateExternalRoles")
    @WebResult(name = "result", targetNamespace = "")
    @RequestWrapper(localName = "validateExternalRoles", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.ValidateExternalRoles")
    @ResponseWrapper(localName = "validateExternalRolesResponse", targetNamespace = "http://oracle/bi/security/ws/", className = "oracle.bi.security.ws.ValidateExternalRolesResponse")
    public BIExternalRoleSet validateExternalRoles(
        @WebParam(name = "roleNames", targetNamespace = "")
        List<String> roleNames)
        throws SecurityWebServiceException
    ;

}
