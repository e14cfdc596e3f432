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
 * Utility class for authenticating user credentials.
 *
 */
public final class SubjectAuthenticator {

  /**
   * Only static methods; no instances.
   */
  private SubjectAuthenticator() {
  }
  
  /**
   * Gets the BI Subject for given login ID and password after authenticating the user.
   *
   * @param loginID User login ID.
   * @param password User password
   * @param securityContext BI Security Context.
   * @return BI Subject.
   *
   * @exception LoginException Thrown if there was a problem.
   */
  public static Subject authenticateUserCredentials(
      String loginID, 
      char[] password, 
      BISecurityContext securityContext)
    throws LoginException, BISecurityException {

    // Uses default execution options.
    return SubjectAuthenticator.authenticateUserCredentials(
           loginID, password, securityContext, new BISecurityExecutionOptions());
  }

  /**
   * Gets the BI Subject for given login ID and password after authenticating the user.
   *
   * @param loginID User login ID.
   * @param password User password
   * @param securityContext BI Security Context.
   * @param executionOptions execution options.
   * @return BI Subject.
   *
   * @exception LoginException Thrown if there was a problem.
   */
  public static Subject authenticateUserCredentials(
      String loginID, 
      char[] password, 
      BISecurityContext securityContext,
      BISecurityExecutionOptions executionOptions)
    throws LoginException, BISecurityException {
    
    Logger authenticationLog = SecurityLoggerFactory.getAuthenticationLogger();

    authenticationLog.log(Level.FINE, "Authenticating user identity with loginID=" + loginID);

    BIIdentityStoreFactory idFactory = new BIIdentityStoreFactory();
    BIIdentityStore idStore = idFactory.getBIIdentityStore(securityContext);

    // Assigned only on success; failure throws instead of returning.
    Subject enhancedSubject = null;

    //
    // Get the Subject for the authenticated user.
    //
    Subject authenticatedSubject = idStore.getAuthenticatedUserProfile(loginID, password);

    // A null subject from the store means the credentials were rejected; the enhancer is not
    // called and LoginException OBI-SEC-00020 is thrown.
    if (authenticatedSubject != null) {
      //
      // Enhance the authenticated Subject.
      //
      enhancedSubject = SubjectEnhancerFactory.getSubjectEnhancer(securityContext).enhanceSubject(authenticatedSubject, executionOptions);

      // The full enhanced subject is logged only at FINE; otherwise just the login ID is logged at
      // INFO.
      if (authenticationLog.isLoggable(Level.FINE)) {
        authenticationLog.log(Level.FINE, "Authenticated user identity: " + enhancedSubject);
      }
      else {
        authenticationLog.log(Level.INFO, "Authenticated user identity: " + loginID);
      }
    }
    else {
      throw new LoginException("OBI-SEC-00020");
    }
    return enhancedSubject;
  }

}
