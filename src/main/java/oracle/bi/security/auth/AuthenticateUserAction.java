/*
 * Checks a login ID and password and returns that user's BISubject in the chosen language. Normal
 * credential authentication runs first. If it fails with LoginException or
 * BIIdentityStoreException, the credentials are compared with the BI system user's, and a match
 * gives the system-user subject from AuthenticateBISystemUserAction. Otherwise the failure is
 * logged and CentaurusException OBI-SEC-00020 is thrown. The password array is stored by
 * reference, not copied.
 */
package oracle.bi.security.auth;

import java.util.logging.Level;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.BISecurityExecutionOptions;
import oracle.bi.security.centaurus.AbstractServiceAction;
import oracle.bi.security.centaurus.CentaurusException;
import oracle.bi.security.identity.BIIdentityStoreException;
import oracle.bi.security.identity.IdentityStoreProviderException;
import oracle.bi.security.logging.SecurityLoggerHelper;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.subject.SubjectAuthenticator;
import oracle.bi.security.subject.SubjectFactory;
import oracle.bi.security.system.SystemUser;

/**
 * This class represents logic to validate and authenticate user.
 * 
 * 
 */
final class AuthenticateUserAction extends AbstractServiceAction {
	private final String _loginID;
	/**
	 * Holds the caller's own array, so any change the caller makes to it before run is seen here.
	 */
	private final char[] _password;
	private final String _language;

	AuthenticateUserAction(String loginID, char[] password, String language, BISecurityContext securityContext) {
		super(securityContext);
		_loginID = loginID;
		_password = password;
		_language = language;
	}

	public BISubject run(BISecurityExecutionOptions executionOptions) throws BISecurityException {
		Subject subject;
		try {
			subject = SubjectAuthenticator.authenticateUserCredentials(_loginID, _password, _securityContext,executionOptions);
	    } catch(LoginException | BIIdentityStoreException ex) {
	        // System-user credentials are checked only after normal login fails, which the BI
	        // identity stores report as BIIdentityStoreException. A match switches to the
	        // system-user subject.
	        if(!SystemUser.getInstance().matchesSystemUserCredentials(_loginID, _password)){
	            // At FINER, the detailed OBI-SEC-00021 entry with the login ID is written; at
	            // coarser levels only a SEVERE entry without the login ID is written.
	            if (_authenticationLog.isLoggable(Level.FINER)) {
	                SecurityLoggerHelper.log(_authenticationLog, Level.FINER, "OBI-SEC-00021", new Object[]{_loginID}, ex);
	            }
	            else{
	                _authenticationLog.log(Level.SEVERE, "OBI-SEC-00020", ex);
	            }
	            SecurityLoggerHelper.log(_authenticationLog, Level.FINER, "OBI-SEC-00020", new Object[]{_loginID}, ex);
	            throw new CentaurusException("OBI-SEC-00020", ex);
	        }
	        else{
	            //else it is BI system user.
	            AuthenticateBISystemUserAction action = new AuthenticateBISystemUserAction(_securityContext);
	            // Any other BISecurityException from authentication is not caught here and leaves
	            // run before the second try is reached.
	            subject = action.run();
	        }
		}

		try {
			SubjectFactory subjectFactory = new SubjectFactory();
			BISubject biSubject = subjectFactory.getBISubject(subject, _language);

			_authenticationLog.log(Level.INFO, "OBI-SEC-00023", _loginID);
			return biSubject;
		} catch (IdentityStoreProviderException ex) {
			// Only IdentityStoreProviderException from the conversion is translated, into
			// OBI-SEC-00500; the finally closes the action on both success and failure.
			SecurityLoggerHelper.log(_serviceLog, Level.SEVERE, "OBI-SEC-00500", null, ex);
			throw new CentaurusException("OBI-SEC-00500", ex);
		} finally {
			super.close();
		}
	}
}
