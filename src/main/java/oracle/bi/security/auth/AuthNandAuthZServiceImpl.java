package oracle.bi.security.auth;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.BISecurityExecutionOptions;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.subject.SubjectFactory;

/**
 * This class represents the implementation of Authentication and Authorization
 * related API Service.
 */
final class AuthNandAuthZServiceImpl implements AuthNandAuthZService {
	/**
	 * Set once in the static block and shared by all instances.
	 */
	private static Logger logger;
	BISecurityContext _securityContext;

	static {
		logger = SecurityLoggerFactory.getLogger(SecurityLoggers.AUTHENTICATION_LOGGER);
	}

	/**
	 * The constructor assigning security context
	 * 
	 * @param securityContext securityContext
	 */
	public AuthNandAuthZServiceImpl(BISecurityContext securityContext) {
		_securityContext = securityContext;
	}

	/**
	 * API to assert user
	 *
	 * @param username        username
	 * @param language        language
	 * @return BISubject object
	 * @throws BISecurityException BISecurityException is thrown in case of failure
	 */
	@Override
	public BISubject assertUser(String username, String language) throws BISecurityException {
		// Passes true, so the user-profile option stays at its default.
		return assertUser(username, language, true);
	}

	/**
	 * API to assert user
	 *
	 * @param username        username
	 * @param language        language
	 * @param loginUserProfileMust loginUserProfileMust
	 * @return BISubject object
	 * @throws BISecurityException BISecurityException isthrown in case of failure
	 */
	@Override
	public BISubject assertUser(String username, String language, boolean loginUserProfileMust)
			throws BISecurityException {
		try {
			// Wall-clock milliseconds. Elapsed time is logged only on success, and only when FINE
			// is enabled.
			long startTime = System.currentTimeMillis();

			// A fresh options object per call, so concurrent calls never share settings.
			BISecurityExecutionOptions executionOptions = new BISecurityExecutionOptions();
			executionOptions.setUserProfileMust(loginUserProfileMust);
			AssertUserAction action = new AssertUserAction(_securityContext);
			BISubject assertedSubject = action.execute(username, language, executionOptions);
			long endTime = System.currentTimeMillis();

			// The guard avoids building the message string when FINE is off.
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Time taken (in ms) by assertUser API: " + (endTime - startTime));
			}
			return assertedSubject;
		} catch (BISecurityException ex) {
			throw ex;
		}
	}

	/**
	 * API to authenticate user
	 *
	 * @param loginID         loginID
	 * @param password        password
	 * @param language        language
	 * @return BISubject object
	 * @throws BISecurityException BISecurityException isthrown in case of failure
	 */
	@Override
	public BISubject authenticateUser(String loginID, char[] password, String language) throws BISecurityException {
		// Passes true, matching the default of BISecurityExecutionOptions.
		return authenticateUser(loginID, password, language, true);
	}

	/**
	 * API to authenticate user
	 *
	 * @param loginID         loginID
	 * @param password        password
	 * @param language        language
	 * @param loginUserProfileMust loginUserProfileMust
	 * @return BISubject object
	 * @throws BISecurityException BISecurityException isthrown in case of failure
	 */
	@Override
	public BISubject authenticateUser(String loginID, char[] password, String language, boolean loginUserProfileMust)
			throws BISecurityException {
		try {
			long startTime = System.currentTimeMillis();

			BISecurityExecutionOptions executionOptions = new BISecurityExecutionOptions();
			executionOptions.setUserProfileMust(loginUserProfileMust);
			// The password array is passed on as the same reference.
			AuthenticateUserAction action = new AuthenticateUserAction(loginID, password, language, _securityContext);
			BISubject subject = action.run(executionOptions);
			long endTime = System.currentTimeMillis();

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Time taken (in ms) by authenticateUser API: " + (endTime - startTime));
			}
			return subject;
		} catch (BISecurityException ex) {
			throw ex;
		}
	}

	/**
	 * API to authenticate system user
	 *
	 * @return Subject object
	 * @throws BISecurityException BISecurityException isthrown in case of failure
	 */
	@Override
	public Subject authenticateBISystemUser() throws BISecurityException {
		try {
			AuthenticateBISystemUserAction action = new AuthenticateBISystemUserAction(_securityContext);
			Subject subject = action.run();
			return subject;
		} catch (BISecurityException ex) {
			throw ex;
		}
	}

	/**
	 * This method authenticates the user represented by loginID and password,
	 * checks if user is privileged to impersonate the user represented by
	 * "username" and returns the subject for user represented by "username"
	 * 
	 * @param loginID        LoginID of the BI user who wants to impersonate as
	 *                       another user.
	 * @param password       Password of LoginID.
	 * @param username       The user name of the user for whom BI user wants to be
	 *                       impersonated.
	 * @param language       The preferred language.
	 * @return BISubject     The BISubject object of "username"
	 * 
	 * @throws BISecurityException      If any generic error occurred while
	 *                                  validating the impersonation.
	 * 
	 */
	@Override
	public BISubject authenticateAndImpersonateUser(String loginID, char[] password, String username, String language)
			throws BISecurityException {
		try {
			AuthenticateAndImpersonateUserAction impersonateAction = new AuthenticateAndImpersonateUserAction(
					_securityContext);
			// Failures surface as CentaurusException or its subclasses thrown by execute.
			BISubject impersonatedSubject = impersonateAction.execute(loginID, password, username, language);

			return impersonatedSubject;
		} catch (BISecurityException ex) {
			throw ex;
		}
	}

	/**
	 * API to getSubject
	 *
	 * @param subject         subject
	 * @param language        language
	 * @return BISubject object
	 * @throws BISecurityException BISecurityException is thrown in case of failure
	 */
	@Override
	public BISubject getSubject(Subject subject, String language) throws BISecurityException {
		// The Subject is converted as given, with no authentication or assertion step.
		return new SubjectFactory().getBISubject(subject, language);
	}

	/**
	 * API to check if user has permission
	 *
	 * @param permission      permission
	 * @param username        username
	 * @return true if the user has the permission
	 * @throws BISecurityException BISecurityException is thrown in case of failure
	 */
	@Override
	public boolean hasPermission(BIPermissionEntry permission, String username) throws BISecurityException {
		// Asserts with a null language and loginUserProfileMust true. A failed assertion
		// propagates instead of returning false.
		BISubject biSubject = assertUser(username, null);
		return biSubject.hasPermission(permission);
	}

}
