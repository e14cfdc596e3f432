/*
 * Application-role interface whose constants give the authenticated-user role's name and display
 * label.
 */
package oracle.bi.security.model;

public interface BIAuthenticatedRoleEntry extends BIApplicationRoleEntry {
    public static final String AUTHENTICATED_USER_NAME = "AuthenticatedUser";
    public static final String AUTHENTICATED_USER_DISPLAY_NAME = "Authenticated User";

}
