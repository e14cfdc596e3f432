package oracle.bi.security.subject;

import javax.security.auth.Subject;

import oracle.bi.security.BISecurityExecutionOptions;

/**
 * Interface for enhancing a Subject. Implementations of this interface are expected to get called by
 * SubjectAuthenticator and SubjectAsserter to enhance the Subject by adding Subject
 * elements that are necessary for running the application within BI.
 *
 */
public interface SubjectEnhancer {
  
  /**
   * This method enhances the Subject by adding Subject elements that are necessary for running the 
   * application within BI.
   * @param subject - user Subject.
   * @param options - BISecurityExecutionOptions.
   * @return - The enhanced Subject.
   * @throws BISubjectEnhancerException.
   */
  public Subject enhanceSubject(Subject subject, BISecurityExecutionOptions options) 
      throws BISubjectEnhancerException;
  
/**
 * This method enhances the BI System user Subject by adding Subject elements that are 
 * necessary for running the  application within BI.
 * @param subject - System user Subject.
 * @return - The enhanced System user Subject.
 * @throws BISubjectEnhancerException.
 */
 public Subject enhanceBISystemUserSubject(Subject subject) throws BISubjectEnhancerException;
}
