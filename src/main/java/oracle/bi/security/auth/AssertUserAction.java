/*
 * Asserts a user by name, with no password, and converts the JAAS Subject it gets into a BISubject
 * for the requested language. A LoginException becomes a CentaurusException. Any other security
 * failure is rethrown unless the name matches the BI system user, in which case the system-user
 * subject is built instead. The action is closed before the conversion runs.
 */
package oracle.bi.security.auth;

import java.util.logging.Level;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.BISecurityExecutionOptions;
import oracle.bi.security.centaurus.AbstractServiceAction;
import oracle.bi.security.centaurus.CentaurusException;
import oracle.bi.security.logging.SecurityLoggerHelper;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.subject.SubjectAsserter;
import oracle.bi.security.subject.SubjectFactory;
import oracle.bi.security.system.SystemUser;

/**
 * This class represents logic to assert the user.
 */
final class AssertUserAction extends AbstractServiceAction
{
	AssertUserAction(BISecurityContext securityContext)
	{
		super(securityContext);
	}

	BISubject execute(final String username, String language, 
						BISecurityExecutionOptions executionOptions, String ...requiredProperties) throws BISecurityException
	{
	    Subject subject;
	    try
	    {
	        subject = SubjectAsserter.assertUser(username, _securityContext, executionOptions);
	        
	    }
	    catch(LoginException ex)
	    {
	        SecurityLoggerHelper.log(_authenticationLog, Level.FINER, "OBI-SEC-00018", new Object[]{username}, ex);
			throw new CentaurusException("OBI-SEC-00018", ex, username);
	        
	    }
	    catch(BISecurityException ex)
	    {
	        // rethrow unless the user is the BI system user
            if (!username.equalsIgnoreCase(SystemUser.getInstance().getSystemUserName()))  {
               throw ex;
            }
            
            //else it is BI system user
            AuthenticateBISystemUserAction action = new AuthenticateBISystemUserAction(_securityContext);
            // Reached only when the name equals the system user's name ignoring case, for example
            // an upper-case spelling of it, so a failed assertion falls back to a freshly built
            // system-user subject.
            subject = action.run();
            
        }
	    finally
        {
            // Runs on success and on every failure path, so the action is always closed before
            // getBISubject is called.
            super.close();
        }
		
		SubjectFactory subjectFactory = new SubjectFactory();
		BISubject biSubject = subjectFactory.getBISubject(subject, language);
		
		// Logged only after the conversion succeeds; a failure there propagates without this
		// entry.
		_authenticationLog.log(Level.INFO, "OBI-SEC-00019", username);
		
		return biSubject;
	}
		
}
