package oracle.bi.security.model.basic;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BIUserPrincipal;

/**
 * The login ID serves as both the principal name and the login ID.
 */
public class BISystemUserPrincipal implements BIUserPrincipal
{
  private String _loginId;

  public BISystemUserPrincipal(String loginID)
  {
    _loginId = loginID;
  }

  @Override
  public String getName()
  {
    return _loginId;
  }

  /**
   * returns the login Id of the user
   *
   * @return the login ID of the user
   */
  @Override
  public String getLoginID()
  {
    return _loginId;
  }

  @Override
  public JsonObjectBuilder toJSONObject()
  {
    JsonObjectBuilder builder = Json.createObjectBuilder();
    // add returns the same builder. A null login ID throws NullPointerException here.
    builder = builder.add("loginID", _loginId);
    return builder;
  }
}
