package oracle.bi.security.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.security.auth.Subject;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.identity.BIUserProfile;
import oracle.bi.security.model.json.JSONable;

/**
 * A {@link JSONable} object representing a logged in user.
 *
 * This is a wrapper on top of a {@link Subject} and represents a user who has successfully logged into the system.
 *
 * From {@link BISubject}, you can retrieve the JavaSubject or the user and impersonator information. For authorization, also retrieve the application roles,
 * groups and permissions associated with the subject.
 */
public interface BISubject extends JSONable, Serializable {

    /**
     * Get the user associated with this subject.
     * @return BIUserPrincipal object for the user associated with this subject.
     */
    public BIUserPrincipal getUser();

    /**
     * Unlike getUser, this can throw BISecurityException, so callers must handle a failed profile
     * lookup.
     */
    public BIUserProfile getUserProfile() throws BISecurityException;

    /**
     * Retrieve simple loginID of a user logged into a system.
     * @return loginID of the user.
     */
    String getLoginID();

    /**
     * If the application is being impersonated, get the user corresponding to the impersonator.
     * @return impersonated User object.
     */
    public BIUserPrincipal getImpersonator();

    /**
     * Identity domain name of the user
     * @return Identity Domain Name of the user, null if the ID Domain is not present.
     */
    String getIdentityDomainName();

    /**
     * Instance name of the service
     * @return Instance Name of the service, null if the instance name is not present.
     */
    String getServiceInstanceName();

    /**
     *
     * @return The tenant key of the service
     */
    public String getServiceInstanceKey() throws BISecurityException;

    /**
     * Get the list of all application roles associated with the subject.
     *
     */
    public Collection<BIApplicationRoleEntry> getBIAppRoles();

    /**
     * Get the list of all application roles associated with the subject.
     * @deprecated Use getBIAppRoles
     */
    @Deprecated
    public BIPrincipalTree getAppRoles();

    /**
     * Get the collection of groups that this subject belongs to.
     * @return {@link Collection}, can be empty if the subject doesn't belong to any groups.
     */
    public Collection<BIGroupEntry> getBIGroups ();

    /**
     * Get the tree of groups that this subject belongs to.
     * @return {@link BIPrincipalTree} of the groups.
     */
    public BIPrincipalTree getGroups ();

    /**
     * Get all the permissions associated with the subject.
     *
     * @return list of {@link BIPermissionPrincipal} associated with the subject.
     */
    public java.util.List<BIPermissionPrincipal> getPermissions();

    /**
     * check if the subject has a particular permission.
     *
     * @param permission permission object
     * @return boolean value for permission - true if the subject has the permission.
     * @throws BISecurityException
     */
    public boolean hasPermission(BIPermissionEntry permission) throws BISecurityException;

    /**
     * Indicates if a user is authenticated or not.
     *
     * @return true is the user is authenticated false - if the user is not authenticated.
     * @throws BISecurityException BISecurityException if there is any error while authenticating user
     */
    public boolean isUserAuthenticated() throws BISecurityException;

    /**
     * Get all the properties that the application associates with the user.
     *
     * @return list of the properties.
     */
    @Deprecated
    public java.util.List<BIPropertyPrincipal> getProperties();

    /**
     * Get the underlying Java subject.
     *
     * @return the {@link Subject} this object wraps.
     */
    public Subject getJavaSubject();

    /**
     * Convert a BISubject to a subject token.
     * @return BISubjectToken
     */
    public BISubjectToken toSubjectToken() throws BISecurityException;



    /**
     * Get the value of a property associated with the user.
     *
     * @return value of the property.
     */
    @Deprecated
    public String getProperty(String key);

}
