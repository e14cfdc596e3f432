/*
 * Builds an authenticated JAAS Subject for the BI system user without checking any password. A
 * Subject holding one system-user principal goes to the subject enhancer chosen for the context,
 * and the enhanced result is returned. The system user's login name is resolved once, at class
 * load, and shared by every instance. IdentityStoreProviderException raised during enhancement
 * becomes a CentaurusException, and the action is closed whether run succeeds or fails.
 */
package oracle.bi.security.auth;

import java.security.Principal;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.AbstractServiceAction;
import oracle.bi.security.centaurus.CentaurusException;
import oracle.bi.security.identity.IdentityStoreProviderException;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggerHelper;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.basic.BISystemUserPrincipal;
import oracle.bi.security.subject.SubjectEnhancerFactory;
import oracle.bi.security.system.SystemUser;

/**
 * This class represents logic to validate and authenticate BI System user.
 * 
 * 
 */
final class AuthenticateBISystemUserAction extends AbstractServiceAction {
	private final static String BI_SYSTEM_USER_LOGIN_ID;

	private static Logger _authenticationLog;

	static {
		// the logger must exist before getSystemUser() may log
		_authenticationLog = SecurityLoggerFactory.getLogger(SecurityLoggers.AUTHENTICATION_LOGGER);
		// Resolved once for the class; if the lookup fails, getSystemUser logs it and returns null
		// rather than stopping class loading.
		BI_SYSTEM_USER_LOGIN_ID = getSystemUser();
	}

	AuthenticateBISystemUserAction(BISecurityContext securityContext) {
		super(securityContext);

	}

	public Subject run() throws BISecurityException {
		try {
			Subject subject = new Subject();
			Set<Principal> principals = subject.getPrincipals();

			BISystemUserPrincipal sysUserPrin = new BISystemUserPrincipal(BI_SYSTEM_USER_LOGIN_ID);
			principals.add(sysUserPrin);

			// IdentityStoreProviderException is the only exception translated below; any other
			// BISecurityException from the enhancer propagates unchanged.
			Subject enhancedSubject = SubjectEnhancerFactory.getSubjectEnhancer(_securityContext)
					.enhanceBISystemUserSubject(subject);

			_authenticationLog.log(Level.INFO, "OBI-SEC-00023", BI_SYSTEM_USER_LOGIN_ID);
			return enhancedSubject;

		} catch (IdentityStoreProviderException ex) {
			SecurityLoggerHelper.log(_serviceLog, Level.SEVERE, "OBI-SEC-00018", null, ex);
			throw new CentaurusException("OBI-SEC-00018", ex);
		} finally {
			super.close();
		}
	}

	private static String getSystemUser() {
		String BISysUserName = null;
		try {
			BISysUserName = SystemUser.getInstance().getSystemUser().getName();
			if (BISysUserName == null) {
				_authenticationLog.log(Level.WARNING, "Failed to retrieve BI System user name");
			}
		} catch (Exception e) {
			// Catching every exception keeps a failing SystemUser lookup from aborting static
			// initialisation.
			_authenticationLog.log(Level.WARNING, "Failed to retrieve BI System user name", e);
		}

		return BISysUserName;
	}
}
