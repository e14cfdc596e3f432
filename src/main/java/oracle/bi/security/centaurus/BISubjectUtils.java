/*
 * Static helpers that read the JAAS Subject bound to the current access control context and derive
 * from it either a BISubject, built by SubjectFactory, or the first BISecurityContext principal
 * the Subject carries. When no Subject is bound, the no-argument lookups return null instead of
 * failing.
 */
package oracle.bi.security.centaurus;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.subject.SubjectFactory;

public class BISubjectUtils
{
	public static Subject getSubject()
	{
		AccessControlContext controlContext = AccessController.getContext();
		return javax.security.auth.Subject.getSubject(controlContext);
	}

	public static BISubject getBISubject()
	    throws BISecurityException
	{
		Subject subject = getSubject();
		return subject == null ? null : getBISubject(subject);
	}

	public static BISubject getBISubject(Subject subject)
	    throws BISecurityException
	{
		return new SubjectFactory().getBISubject(subject);
	}

  @Deprecated
	public static BISecurityContext getBISecurityConext()
	{
	  return getBISecurityContext();
	}
  
  public static BISecurityContext getBISecurityContext() 
  {
    Subject subject = getSubject();
    if (subject == null) {
      return null;
    }
    Set<BISecurityContext> principals = subject.getPrincipals(BISecurityContext.class);
    // A Subject may hold several BISecurityContext principals; only the first one the set's
    // iterator yields is returned, and an empty set gives null.
    if (principals != null && !principals.isEmpty()) {
      // get first
      return principals.iterator().next();
    }
    else {
      return null;
    }
  }

}
