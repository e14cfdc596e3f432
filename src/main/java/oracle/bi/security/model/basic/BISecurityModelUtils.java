/*
 * Turns parts of a BISubject into compact JSON text, and tags each result with the version string
 * the caller passes in. Three methods cover groups, permissions and application roles. Each walks
 * its collection, wraps every item in an object under "name", puts the array under a plural key
 * and then adds "version". The fourth method writes user profile fields instead. The methods are
 * static and share no state.
 */
package oracle.bi.security.model.basic;

import java.util.Collection;
import java.util.Iterator;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.identity.BIUserProfile;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BIPermissionPrincipal;
import oracle.bi.security.model.BISubject;

/**
 * The Class BISecurityModelUtils.
 */
public class BISecurityModelUtils
{

  public static String getGroupsAsJson(BISubject subject, String version)
  {
    Collection<BIGroupEntry> groups = subject.getBIGroups();
    Iterator<BIGroupEntry> itr = groups.iterator();
    // An empty group collection gives an empty "groups" array. Groups g1 and g2 with version "2"
    // give groups [{"name":"g1"},{"name":"g2"}] and version "2".
    JsonArrayBuilder groupArray = Json.createArrayBuilder();
    while (itr.hasNext())
    {
      BIGroupEntry entry = itr.next();
      JsonObjectBuilder groupBuilder = Json.createObjectBuilder();
      groupBuilder.add("name", entry.getName());
      groupArray.add(groupBuilder);
    }
    JsonObjectBuilder permObj = Json.createObjectBuilder();
    permObj.add("groups", groupArray);
    permObj.add("version", version);
    return permObj.build().toString();
  }

  public static String getPermissionsAsJson(BISubject subject, String version)
  {
    Collection<BIPermissionPrincipal> permissions = subject.getPermissions();
    Iterator<BIPermissionPrincipal> itr = permissions.iterator();
    JsonArrayBuilder permArray = Json.createArrayBuilder();
    while (itr.hasNext())
    {
      BIPermissionPrincipal entry = itr.next();
      JsonObjectBuilder permBuilder = Json.createObjectBuilder();
      // Unlike the group and role methods, "name" here holds the permission's whole JSON object
      // rather than a plain string.
      permBuilder.add("name", entry.toJSONObject());
      permArray.add(permBuilder);
    }
    JsonObjectBuilder permObj = Json.createObjectBuilder();
    permObj.add("permissions", permArray);
    permObj.add("version", version);
    return permObj.build().toString();
  }

  public static String getAppRolesAsJson(BISubject subject, String version)
  {
    Collection<BIApplicationRoleEntry> appRoles = subject.getBIAppRoles();
    Iterator<BIApplicationRoleEntry> itr = appRoles.iterator();
    JsonArrayBuilder roleArray = Json.createArrayBuilder();
    while (itr.hasNext())
    {
      BIApplicationRoleEntry entry = itr.next();
      JsonObjectBuilder roleBuilder = Json.createObjectBuilder();
      roleBuilder.add("name", entry.getName());
      roleArray.add(roleBuilder);
    }
    JsonObjectBuilder appRoleObj = Json.createObjectBuilder();
    appRoleObj.add("roles", roleArray);
    appRoleObj.add("version", version);
    return appRoleObj.build().toString();
  }

  public static String getUserInfoAsJson(BISubject subject, String version)
  {
    JsonObjectBuilder userInfoObj = Json.createObjectBuilder();
    try
    {
      BIUserProfile user = subject.getUserProfile();
      // Each profile field is written only when it is non-null, because JsonObjectBuilder.add
      // rejects a null value with NullPointerException. Absent fields are left out of the output.
      if (user.getUserName() != null)
      {
        userInfoObj.add("user-name", user.getUserName());
      }
      if (user.getDisplayName() != null)
      {
        userInfoObj.add("display-name", user.getDisplayName());
      }
      if (user.getDescription() != null)
      {
        userInfoObj.add("description", user.getDescription());
      }
    }
    catch (BISecurityException e)
    {
      // When the try block raises BISecurityException, the principal's name goes under "name"
      // instead of "user-name". Callers must therefore accept both shapes, and any keys added
      // before the failure stay in the output.
      userInfoObj.add("name", subject.getUser().getName());
    }
    // The version is added on both the normal and the fallback path.
    userInfoObj.add("version", version);
    return userInfoObj.build().toString();
  }
}
