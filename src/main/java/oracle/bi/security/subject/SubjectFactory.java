package oracle.bi.security.subject;

import java.lang.reflect.Constructor;

import javax.security.auth.Subject;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.model.BISubject;

/**
 * Implementation of a SubjectFactory.
 */
public final class SubjectFactory
{
  /**
   * Constructor
   */
  public SubjectFactory()
  {
  }

  /**
   * Get an empty BISubject
   * @return an empty BISubject
   */
  public BISubject getEmptyBISubject()
  {
    try
    {
      Class opssClass = Class.forName("oracle.bi.security.subject.OPSSSubjectInternal");
      Constructor opssConstructor = opssClass.getDeclaredConstructor();

      return (BISubject) opssConstructor.newInstance();
    }
    catch (Exception ex)
    {
      throw new RuntimeException("OPSSSubjectInternal could not be initialised because of an error "+ ex.getLocalizedMessage());
    }
  }

  /**
   * Get a BI Subject created from the given Subject
   * @param subject the subject
   * @return the BI subject
   * @throws BISecurityException
   */
  public BISubject getBISubject(Subject subject)
      throws BISecurityException
  {
    return getBISubject(subject, null);
  }

  /**
   * Get a BI Subject created from the given Subject
   * @param subject the subject
   * @param language the language, may be null
   * @return the BI subject
   * @throws BISecurityException
   */
  public BISubject getBISubject(Subject subject, String language)
      throws BISecurityException
  {
    SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
    if (config.isBIPolicyStoreEnabled())
    {
      return new BISubjectInternal(subject);
    }

    try
    {
      Class opssClass = Class.forName("oracle.bi.security.subject.OPSSSubjectInternal");
      Constructor opssConstructor = opssClass.getDeclaredConstructor(Subject.class, String.class);

      return (BISubject) opssConstructor.newInstance(subject, language);
    }
    catch (Exception ex)
    {
      throw new BISubjectEnhancerException("OBI-SEC-03109", "OPSSSubjectInternal could not be initialised because of an error "+ ex.getLocalizedMessage());
    }
  }

}
