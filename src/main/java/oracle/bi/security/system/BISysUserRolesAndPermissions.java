/*
 * Fixed role and permission descriptors that SystemUser copies, in declaration order, into each
 * authenticated system user it builds. Each ROLES constant carries a name, display name and
 * description, and each PERMISSIONS constant carries a resource type, resource name and action
 * string.
 */
package oracle.bi.security.system;

/**
 * BI specific roles and permissions associated with system user.
 */
public class BISysUserRolesAndPermissions 
{
  /**
   * Adding a constant here adds a role to every authenticated system user, since SystemUser
   * iterates values().
   */
  public enum ROLES
  {
    AUTHENTICATED_USER_ROLE("AuthenticatedUser", "Authenticated User Role", "A role granted to every user."),
    BI_CONSUMER("BIConsumer", "BI Consumer Role", "A role for consumers of BI content."),
    BI_SYSTEM("BISystem","BI System Role", "A role granted to the system user.");
    
    private String name, displayName, description;
    private ROLES(String name, String displayName, String description)
    {
      this.name = name;
      this.displayName = displayName;
      this.description = description;
    }
    
    public String getName(){return name;}
    public String getDisplayName(){return displayName;}
    public String getDescription() {return description;}
  }

  /**
   * All three constants grant the action string "_all_" on their resource.
   */
  public enum PERMISSIONS
  {
    MANAGE_JOBS("oracle.bi.scheduler.permission", "oracle.bi.scheduler.manageJobs", "_all_"),
    MANAGEREPOSITORIES("oracle.bi.server.permission","oracle.bi.server.manageRepositories","_all_"),
    QUERYUSERPOPULATION("oracle.bi.server.permission", "oracle.bi.server.queryUserPopulation","_all_");
    
    private String resourceType, resourceName, actions;
    private PERMISSIONS(String resourceType, String resourceName, String actions)
    {
      this.resourceType = resourceType;
      this.resourceName = resourceName;
      this.actions = actions;
    }
    
    public String getResourceType() {return resourceType;}
    public String getResourceName() {return resourceName;}
    public String getActions() {return actions;}
  }
}
