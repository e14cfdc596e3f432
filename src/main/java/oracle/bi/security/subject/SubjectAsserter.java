package oracle.bi.security.subject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.BISecurityExecutionOptions;
import oracle.bi.security.identity.BIIdentityStore;
import oracle.bi.security.identity.BIIdentityStoreFactory;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.model.BISecurityContext;

/**
 * Utility class for asserting user identity.
 *
 */
public final class SubjectAsserter {

  /**
   * Only static methods; no instances.
   */
  private SubjectAsserter() {
  }
  
  /**
   * Gets the BI Subject for given login ID without authenticating the user.
   * This method is for cases in which user authentication is handled by the application.
   *
   * @param loginID User login ID.
   * @param securityContext BI Security Context.
   * @return BI Subject.
   *
   * @exception LoginException Thrown if there was a problem.
   */
  public static Subject assertUser(String loginID, BISecurityContext securityContext)
    throws LoginException, BISecurityException {

    // Uses default execution options.
    return SubjectAsserter.assertUser(loginID, securityContext, new BISecurityExecutionOptions());
  }

  /**
   * Gets the BI Subject for given login ID without authenticating the user.
   * This method is for cases in which user authentication is handled by the application.
   *
   * @param loginID User login ID.
   * @param securityContext BI Security Context.
   * @param executionOptions execution options.
   * @return BI Subject.
   *
   * @exception LoginException Thrown if there was a problem.
   */
  public static Subject assertUser(
      String loginID, 
      BISecurityContext securityContext,
      BISecurityExecutionOptions executionOptions)
    throws LoginException, BISecurityException {
    
    Logger authenticationLog = SecurityLoggerFactory.getAuthenticationLogger();

    authenticationLog.log(Level.FINE, "Asserting user identity with loginID=" + loginID);

    BIIdentityStoreFactory idStoreFactory = new BIIdentityStoreFactory();
    // No password is checked: the store returns a subject for the login ID, and the same enhancer
    // used after authentication then completes it.
    BIIdentityStore idStore = idStoreFactory.getBIIdentityStore(securityContext);

    //
    // Get the Subject for the asserted Subject.
    //
    Subject assertedSubject = idStore.getAssertedUser(loginID);

    //
    // Enhance the asserted Subject.
    //
    Subject enhancedSubject = SubjectEnhancerFactory.getSubjectEnhancer(
                                 securityContext).enhanceSubject(assertedSubject, executionOptions);

    // The full enhanced subject is logged only at FINE; otherwise just the login ID is logged at
    // INFO, so each assertion leaves one line.
    if (authenticationLog.isLoggable(Level.FINE)) {
      authenticationLog.log(Level.FINE, "Asserted user identity: " + enhancedSubject);
    }
    else {
      authenticationLog.log(Level.INFO, "Asserted user identity: " + loginID);
    }
    return enhancedSubject;
  }
  
}
