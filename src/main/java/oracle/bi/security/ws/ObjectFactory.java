/*
 * Registry of JAXB factory methods for the security web service types. There is one no-argument
 * method per bound class, and each call returns a new instance. Three further methods wrap a value
 * in a JAXBElement together with its element name. SecurityWebService lists this class in
 * @XmlSeeAlso, so a JAXB context built for that service also learns every class named here. The
 * QName constants feed the JAXBElement methods, and each one has to match the namespace and name
 * in the @XmlElementDecl above it, or marshalled names and declared names drift apart.
 */
package oracle.bi.security.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Marks the class so that JAXB scans its create methods and element declarations when the class is
 * handed to a context.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Fault element name, in the namespace of its @XmlElementDecl and of the @WebFault of
     * SecurityWebServiceException. Clients match faults by this qualified name.
     */
    private final static QName _SecurityWebServiceException_QNAME = new QName("http://oracle/bi/security/", "SecurityWebServiceException");
    /**
     * Local element names inside BIImpersonation. They are used only by
     * createBIImpersonationOriginalUser and createBIImpersonationRunAsUser.
     */
    private final static QName _BIImpersonationOriginalUser_QNAME = new QName("", "originalUser");
    private final static QName _BIImpersonationRunAsUser_QNAME = new QName("", "runAsUser");

    /**
     * Holds no state, so one instance can serve any number of calls from any number of callers.
     */
    public ObjectFactory() {
    }

    /**
     * Each create method builds a fresh object with default field values, and nothing is cached or
     * shared between calls.
     */
    public GetRoles createGetRoles() {
        return new GetRoles();
    }

    public GetBootstrapRoleDefinitions createGetBootstrapRoleDefinitions() {
        return new GetBootstrapRoleDefinitions();
    }

    public GetGrantedRolesForUser createGetGrantedRolesForUser() {
        return new GetGrantedRolesForUser();
    }

    public GetDirectRoleMembersForRoleResponse createGetDirectRoleMembersForRoleResponse() {
        return new GetDirectRoleMembersForRoleResponse();
    }

    public GetIdentitiesWithPropertiesByTenant createGetIdentitiesWithPropertiesByTenant() {
        return new GetIdentitiesWithPropertiesByTenant();
    }

    public GetAuthenticatedUserWithLanguageAndPropertiesResponse createGetAuthenticatedUserWithLanguageAndPropertiesResponse() {
        return new GetAuthenticatedUserWithLanguageAndPropertiesResponse();
    }

    public GetRunAsUserWithLanguageAndProperties createGetRunAsUserWithLanguageAndProperties() {
        return new GetRunAsUserWithLanguageAndProperties();
    }

    public BIImpersonation createBIImpersonation() {
        return new BIImpersonation();
    }

    public BIToken createBIToken() {
        return new BIToken();
    }

    public GetRoleUsersWithPropertiesByTenantResponse createGetRoleUsersWithPropertiesByTenantResponse() {
        return new GetRoleUsersWithPropertiesByTenantResponse();
    }

    public BIProperty createBIProperty() {
        return new BIProperty();
    }

    public BITokenType createBITokenType() {
        return new BITokenType();
    }

    public BIExternalRoleSet createBIExternalRoleSet() {
        return new BIExternalRoleSet();
    }

    public ProxyUserWithLanguageAndProperties createProxyUserWithLanguageAndProperties() {
        return new ProxyUserWithLanguageAndProperties();
    }

    public BIUser createBIUser() {
        return new BIUser();
    }

    public ImpersonateUserWithLanguageAndPropertiesResponse createImpersonateUserWithLanguageAndPropertiesResponse() {
        return new ImpersonateUserWithLanguageAndPropertiesResponse();
    }

    public GetRunAsUserWithLanguageAndPropertiesResponse createGetRunAsUserWithLanguageAndPropertiesResponse() {
        return new GetRunAsUserWithLanguageAndPropertiesResponse();
    }

    public GetGrantedRolesForUserResponse createGetGrantedRolesForUserResponse() {
        return new GetGrantedRolesForUserResponse();
    }

    public BIAuthenticatedUser createBIAuthenticatedUser() {
        return new BIAuthenticatedUser();
    }

    public GetUsersWithPropertiesByTenant createGetUsersWithPropertiesByTenant() {
        return new GetUsersWithPropertiesByTenant();
    }

    public GetAuthenticatedUserWithLanguageAndProperties createGetAuthenticatedUserWithLanguageAndProperties() {
        return new GetAuthenticatedUserWithLanguageAndProperties();
    }

    public BIPrincipal createBIPrincipal() {
        return new BIPrincipal();
    }

    public ImpersonateUserWithLanguageAndProperties createImpersonateUserWithLanguageAndProperties() {
        return new ImpersonateUserWithLanguageAndProperties();
    }

    public ImpersonateAndProxyUserWithLanguageAndProperties createImpersonateAndProxyUserWithLanguageAndProperties() {
        return new ImpersonateAndProxyUserWithLanguageAndProperties();
    }

    public ConvertToken createConvertToken() {
        return new ConvertToken();
    }

    public ValidateExternalRolesResponse createValidateExternalRolesResponse() {
        return new ValidateExternalRolesResponse();
    }

    public BIPermission createBIPermission() {
        return new BIPermission();
    }

    public UserExists createUserExists() {
        return new UserExists();
    }

    public GetDirectRoleMembersForRole createGetDirectRoleMembersForRole() {
        return new GetDirectRoleMembersForRole();
    }

    public ProxyUserWithLanguageAndPropertiesResponse createProxyUserWithLanguageAndPropertiesResponse() {
        return new ProxyUserWithLanguageAndPropertiesResponse();
    }

    public GetRoleUsersWithPropertiesByTenant createGetRoleUsersWithPropertiesByTenant() {
        return new GetRoleUsersWithPropertiesByTenant();
    }

    public UserExistsResponse createUserExistsResponse() {
        return new UserExistsResponse();
    }

    public ImpersonateAndProxyUserWithLanguageAndPropertiesResponse createImpersonateAndProxyUserWithLanguageAndPropertiesResponse() {
        return new ImpersonateAndProxyUserWithLanguageAndPropertiesResponse();
    }

    /**
     * BISearchFilter is the criterion type taken by most operations of SecurityWebService; this
     * method only builds an empty one.
     */
    public BISearchFilter createBISearchFilter() {
        return new BISearchFilter();
    }

    public BIRole createBIRole() {
        return new BIRole();
    }

    /**
     * GUID is the type of the tenantGUID parameter of the three ByTenant operations.
     */
    public GUID createGUID() {
        return new GUID();
    }

    public GetRolesResponse createGetRolesResponse() {
        return new GetRolesResponse();
    }

    public GetBootstrapRoleDefinitionsResponse createBootstrapGetRoleDefinitionsResponse() {
        return new GetBootstrapRoleDefinitionsResponse();
    }

    public ConvertTokenResponse createConvertTokenResponse() {
        return new ConvertTokenResponse();
    }

    public GetIdentitiesWithPropertiesByTenantResponse createGetIdentitiesWithPropertiesByTenantResponse() {
        return new GetIdentitiesWithPropertiesByTenantResponse();
    }

    /**
     * FaultInfo is the payload type of the fault element that createSecurityWebServiceException
     * wraps.
     */
    public FaultInfo createFaultInfo() {
        return new FaultInfo();
    }

    public GetUsersWithPropertiesByTenantResponse createGetUsersWithPropertiesByTenantResponse() {
        return new GetUsersWithPropertiesByTenantResponse();
    }

    public ValidateExternalRoles createValidateExternalRoles() {
        return new ValidateExternalRoles();
    }

    /**
     * Declares a global element, which is why the scope argument below is null: the name is valid
     * anywhere, not only inside one class.
     */
    @XmlElementDecl(namespace = "http://oracle/bi/security/", name = "SecurityWebServiceException")
    public JAXBElement<FaultInfo> createSecurityWebServiceException(FaultInfo value) {
        // Wraps the fault detail so it marshals under the fault QName. A null value marks the
        // element as nil instead of giving it content.
        return new JAXBElement<FaultInfo>(_SecurityWebServiceException_QNAME, FaultInfo.class, null, value);
    }

    /**
     * Scope BIImpersonation.class limits this declaration to originalUser elements found inside a
     * BIImpersonation; elsewhere JAXB does not map that name to BIPrincipal.
     */
    @XmlElementDecl(namespace = "", name = "originalUser", scope = BIImpersonation.class)
    public JAXBElement<BIPrincipal> createBIImpersonationOriginalUser(BIPrincipal value) {
        // The scope passed to the JAXBElement repeats the annotation's scope,
        // BIImpersonation.class, so the wrapper matches its declaration.
        return new JAXBElement<BIPrincipal>(_BIImpersonationOriginalUser_QNAME, BIPrincipal.class, BIImpersonation.class, value);
    }

    /**
     * Same scoping as originalUser, but for runAsUser elements, which map to BIAuthenticatedUser.
     */
    @XmlElementDecl(namespace = "", name = "runAsUser", scope = BIImpersonation.class)
    public JAXBElement<BIAuthenticatedUser> createBIImpersonationRunAsUser(BIAuthenticatedUser value) {
        // Returns a new wrapper on every call. It reuses the shared QName constant, so the element
        // name stays equal to the one declared above.
        return new JAXBElement<BIAuthenticatedUser>(_BIImpersonationRunAsUser_QNAME, BIAuthenticatedUser.class, BIImpersonation.class, value);
    }

}
