package oracle.bi.security.subject;

import java.lang.reflect.Constructor;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.shiro.BISubjectEnhancer;

/**
 * SubjectEnhancerFactory provides subject enhancers
 */
public class SubjectEnhancerFactory 
{
  /**
   * Get a subject enhancer that adds BI identity details to the given subject.
   * @param securityContext the security context
   * @return the new subject enhancer
   * @throws  BISecurityException
   */
  public static SubjectEnhancer getSubjectEnhancer(BISecurityContext securityContext)
      throws BISecurityException
  {
    SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
    if (config.isBIPolicyStoreEnabled())
    {
      return new BISubjectEnhancer(securityContext);
    }

    try
    {
      Class opssSubjectEnhancerClass = Class.forName("oracle.bi.security.opss.OPSSSubjectEnhancer");
      Constructor opssSubjectEnhancerConstructor = opssSubjectEnhancerClass.getDeclaredConstructor(BISecurityContext.class);

      return (SubjectEnhancer) opssSubjectEnhancerConstructor.newInstance(securityContext);
    }
    catch (Exception ex)
    {
      throw new BISubjectEnhancerException("OBI-SEC-03109", ex, "OPSSSubjectEnhancer could not be initialised because of an error "+ ex.getLocalizedMessage());
    }
  }

  /**
   * Get a subject enhancer that adds BI identity details to the given subject.
   * @param siKey the key
   * @return the new subject enhancer
   * @throws  BISecurityException
   */
  @Deprecated
  public SubjectEnhancer getBISubjectEnhancer( String siKey)
      throws BISecurityException
  {
    return new BISubjectEnhancer( siKey);
  }
  
}
