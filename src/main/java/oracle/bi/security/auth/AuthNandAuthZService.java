/*
 * Declares the authentication and authorization entry points: asserting a user by name, checking a
 * login ID with a password, building the system-user Subject, impersonation, converting a JAAS
 * Subject into a BISubject, and checking permissions.
 */
package oracle.bi.security.auth;

import javax.security.auth.Subject;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BISubject;

public interface AuthNandAuthZService {

	public BISubject assertUser(String username, String language) throws BISecurityException;

	public BISubject assertUser(String username, String language, boolean loginUserProfileMust) throws BISecurityException;

	public BISubject authenticateUser(String loginID, char[] password, String language) throws BISecurityException;

	public BISubject authenticateUser(String loginID, char[] password, String language, boolean loginUserProfileMust) throws BISecurityException;

	public Subject authenticateBISystemUser() throws BISecurityException;

	public BISubject authenticateAndImpersonateUser(String loginID, char[] password, String username, String language)
			throws BISecurityException;

	public BISubject getSubject(Subject subject, String language) throws BISecurityException;

	/**
	 * Takes a user name rather than a subject, so an implementation must resolve the user before
	 * it can check the permission.
	 */
	public boolean hasPermission(BIPermissionEntry permission, String username) throws BISecurityException;

}
