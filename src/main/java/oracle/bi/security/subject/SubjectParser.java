package oracle.bi.security.subject;

import java.security.Principal;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.bi.security.model.BIUserPrincipal;
import oracle.bi.security.model.basic.BISystemUserPrincipal;

/**
 * Finds principals in a Java subject.
 */
public class SubjectParser
{
  private SubjectParser()
  {
  }

  /**
   * The subject's user: its system user principal when it has one, as in BasicSubject, else its
   * first user principal; null when it has neither.
   */
  public static Principal getUserPrincipalForSubject(Subject subject)
  {
    Set<BISystemUserPrincipal> systemUsers = subject.getPrincipals(BISystemUserPrincipal.class);
    if (!systemUsers.isEmpty())
    {
      return systemUsers.iterator().next();
    }
    Set<BIUserPrincipal> users = subject.getPrincipals(BIUserPrincipal.class);
    return users.isEmpty() ? null : users.iterator().next();
  }
}
