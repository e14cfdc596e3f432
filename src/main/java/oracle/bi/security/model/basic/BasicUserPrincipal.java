/*
 * Wraps a login ID as a BIUserPrincipal; the ID doubles as the Principal name and is the only
 * value written to JSON.
 */
package oracle.bi.security.model.basic;

import java.security.Principal;

import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.security.auth.Subject;

import oracle.bi.security.model.BIUserPrincipal;
import oracle.bi.security.subject.SubjectParser;

/**
 * Implementation of interface oracle.bi.security.model.BIUserPrincipal 
 */
public class BasicUserPrincipal implements BIUserPrincipal
{
  private String _loginID;
  
  public BasicUserPrincipal(String loginID)
  {
    _loginID = loginID;
  }
  
  /**
   * Copies only the login ID from the other principal.
   */
  BasicUserPrincipal(BIUserPrincipal user)
  {
    _loginID = user.getLoginID();
  }

  /**
   * @see oracle.bi.security.model.BIUserPrincipal#getLoginID()
   */
  public String getLoginID()
  {
    return _loginID;
  }

  protected void setLoginID(String loginID)
  {
    _loginID = loginID;
  }
  
  public static BIUserPrincipal fromSubject(Subject subject)
  {
    // Takes the user principal that SubjectParser finds in the subject and keeps only its name as
    // the login ID.
    Principal authenticatedPrincipal = SubjectParser.getUserPrincipalForSubject(subject);
    String loginID = authenticatedPrincipal.getName();
    
    BIUserPrincipal userPrincipal = new BasicUserPrincipal(loginID);
    
    return userPrincipal;
  }
  
  @Override
  public JsonObjectBuilder toJSONObject()
  {
    JsonObjectBuilder builder = Json.createObjectBuilder();
    builder = builder.add("loginID", _loginID);
    return builder;
  }

  /**
   * Required by the Principal object
   */
  public String getName()
  {
    // Returns the login ID, so the Principal name and getLoginID always match.
    return _loginID;
  }
  
}
