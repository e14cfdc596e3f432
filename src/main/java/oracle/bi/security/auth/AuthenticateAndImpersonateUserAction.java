package oracle.bi.security.auth;

import java.util.logging.Level;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.BISecurityExecutionOptions;
import oracle.bi.security.centaurus.AbstractServiceAction;
import oracle.bi.security.centaurus.CentaurusException;
import oracle.bi.security.centaurus.UnauthorisedAccessException;
import oracle.bi.security.logging.SecurityLoggerHelper;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.model.basic.BasicPermissionEntry;
import oracle.bi.security.subject.BasicSubject;
import oracle.bi.security.subject.SubjectAuthenticator;
import oracle.bi.security.subject.SubjectFactory;

/**
 * This class represents logic to impersonate as other BI user
 * 
 * 
 */
final class AuthenticateAndImpersonateUserAction extends AbstractServiceAction {
	AuthenticateAndImpersonateUserAction(BISecurityContext securityContext) {
		super(securityContext);
	}

	/**
	 * Checks if impersonator can impersonate the impersonatee.
	 * 
	 * @param impersonator The subject of the user who wants to impersonate as
	 *                     another user
	 * @param username     The user name of the user for whom the impersonator wants
	 *                     to be impersonated.
	 * 
	 * @throws oracle.bi.security.centaurus.UnauthorisedAccessException In case the
	 *                                                                  impersonator
	 *                                                                  doesn't have
	 *                                                                  permission to
	 *                                                                  impersonate
	 *                                                                  "username"
	 */
	private void checkImpersonatePermission(Subject impersonator, String username) throws UnauthorisedAccessException {
		// Stays false if any check throws, so the method then always throws
		// UnauthorisedAccessException.
		boolean hasPermission = false;
		BISubject biSubject = null;
		try {
		    biSubject = new SubjectFactory().getBISubject(impersonator);
		    
			// now check if impersonator has oracle.bi.user impersonate permission for
			// wildCard '*'
			BIPermissionEntry impersonateAllUsersPermission = getImpersonateUserPermission("*");
			// The wildcard is checked first. Holding "*" skips the per-user check.
			hasPermission = biSubject.hasPermission(impersonateAllUsersPermission);

			// if it has impersonate all users permission no need to check for a specific
			// user
			if (!hasPermission) {
				BIPermissionEntry impersonateSingleUserPermission = getImpersonateUserPermission(username);
				hasPermission = biSubject.hasPermission(impersonateSingleUserPermission);
			}
		} catch (BISecurityException e) {
			// a failed check counts as no permission
		    SecurityLoggerHelper.log(_authenticationLog, Level.WARNING, "OBI-SEC-00062", new Object[] {username},e);
		}

		if (!hasPermission) {
			// If subject conversion failed, biSubject is null and the impersonator shows as an
			// empty string in the message.
			String impersonatorName = (biSubject == null) ? "" : biSubject.getLoginID();
			throw new UnauthorisedAccessException("OBI-SEC-00060", impersonatorName, username);
		}

	}

	/**
	 * Helper method to create BIPermissionEntry object representing
	 * the oracle.bi.user impersonate permission used to check impersonate
	 * permission.
	 * 
	 * @param resourceName The resource name.
	 * @return The BIPermissionEntry object.
	 */
	private BIPermissionEntry getImpersonateUserPermission(String resourceName) {
		// Built from the resource name ("*" or a user name), "oracle.bi.user" and "impersonate",
		// in that order.
		BasicPermissionEntry entry = new BasicPermissionEntry(resourceName, "oracle.bi.user", "impersonate");
		return entry;
	}

	/**
	 * This method will do the following: 1. Authenticate the user represented by
	 * loginID and password 2. Check if user is privileged to impersonate the user
	 * represented by "username" and return the subject for user represented by
	 * "username"
	 * 
	 * @param loginID        LoginID of the BI user who wants to impersonate as
	 *                       another user.
	 * @param password       Password of LoginID.
	 * @param username       The user name of the user for whom BI user wants to be
	 *                       impersonated.
	 * @param language       The preferred language.
	 * @return BISubject     The BISubject object of "username"
	 * @throws CentaurusException If credentials of loginID is not valid or
	 *                                  the generic error occured.
	 */
	BISubject execute(String loginID, char[] password, String username, String language) throws CentaurusException {
		Subject impersonatorSubject;

		// check the permission of loginID, if it has permission to impersonate username

		try
		{
		    // A BISecurityException maps to OBI-SEC-00022 and a LoginException to OBI-SEC-00020.
		    // The loginID is logged but not put in the thrown message.
		    impersonatorSubject = SubjectAuthenticator.authenticateUserCredentials(loginID, password, _securityContext);
		}
		catch(BISecurityException ex)
	    {
	        SecurityLoggerHelper.log(_authenticationLog, Level.FINER, "OBI-SEC-00022", new Object[]{loginID}, ex);
			throw new CentaurusException("OBI-SEC-00022", ex);
	    }
		catch(LoginException ex)
		{
			SecurityLoggerHelper.log(_authenticationLog, Level.FINER, "OBI-SEC-00020", new Object[]{loginID}, ex);
			throw new CentaurusException("OBI-SEC-00020", ex);
		}

		// Permission is checked before the impersonatee is asserted, so an unauthorised caller
		// never triggers that assertion.
		checkImpersonatePermission(impersonatorSubject, username);

		BISubject impersonatedSubject = null;
		// Return the BISubject of the user being impersonated. If the impersonatee
		// cannot be asserted, an empty subject is returned instead.

		try {
			AssertUserAction assertAction = new AssertUserAction(_securityContext);
			// Default options, so userProfileMust is true here.
			impersonatedSubject = assertAction.execute(username, language, new BISecurityExecutionOptions());
		} catch (BISecurityException ex) {
			// fall back to an empty subject below
		} finally {
			super.close();
		}

		// Reached when the impersonatee could not be asserted. The caller still gets a subject,
		// just an empty one.
		if (impersonatedSubject == null) {
			SubjectFactory subjectFactory = new SubjectFactory();
			impersonatedSubject = subjectFactory.getEmptyBISubject();
		}

		// Set the impersonator in the impersonated subject
		try {
			// If this conversion fails, the subject is returned without an impersonator set.
			BISubject biSubject = new SubjectFactory().getBISubject(impersonatorSubject);
			// Both asserted and empty subjects must be BasicSubject for this cast.
			BasicSubject basicSubject = (BasicSubject) impersonatedSubject;
			basicSubject.setImpersonator(biSubject.getUser());
		} catch (BISecurityException e) {

		}

		return impersonatedSubject;

	}
}
