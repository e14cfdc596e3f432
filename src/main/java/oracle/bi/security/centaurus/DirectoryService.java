package oracle.bi.security.centaurus;

import java.util.List;

/**
 * Centaurus Directory service interface that provides an easy way to perform general CRUD operations on Users and Groups.
 * It is necessary to perform create and get functions after performing checks with the {@link DirectoryService#userExists(String)} and
 * {@link DirectoryService#groupExists(String)} methods.
 *
 */
@Deprecated
public interface DirectoryService {


  /**
   * Enum class to identify the member type to be added or removed from a group.
   */
  public enum MemberType {
    /**
     * Tells addGroupMember, removeGroupMember and getGroupMembers whether the member name refers
     * to a user or to a group. It must match the actual type of the named entry. getGroupMembers
     * uses it to choose which kind of member to list, so listing both users and groups takes two
     * calls.
     */
    DIRECTORY_USER,
    DIRECTORY_GROUP
  }

  /**
   * Creates a directory user entry on the directory.
   * Optionally, attributes may also be set.
   *
   * @param user             a DirectoryUser object encapsulating the user attributes
   * @throws DirectoryException  if user already exists or insufficient permissions.
   */
  void createUser(DirectoryUser user) throws DirectoryException;

  /**
   * Creates a directory group entry on the directory.
   * Optional attributes may also be set.
   * Note that the group's membership is not set through this method; to add members to the group use {@link DirectoryService#addGroupMember(String, String, MemberType)}
   *
   * @param group a DirectoryGroup object encapsulating the group attributes
   * @throws DirectoryException if the group already exists or insufficient permissions.
   */
  void createGroup(DirectoryGroup group) throws DirectoryException;

  /**
   * Gets a {@link DirectoryUser} object for a user on the directory if present.
   *
   * @param userName the username of the directory user
   * @return an object of type {@link DirectoryUser}
   * @throws DirectoryException if the user does not exist
   */
  DirectoryUser getUser(String userName) throws DirectoryException;

  /**
   * Gets a {@link DirectoryGroup} object for a group on the directory if present.
   *
   * @param groupName the name of the directory group
   * @return an object of type {@link DirectoryGroup}
   * @throws DirectoryException if the group does not exist
   */
  DirectoryGroup getGroup(String groupName) throws DirectoryException;

  /**
   * Returns whether the subject corresponding to this user name exists in the directory.
   *
   * @param userName the name to be checked
   * @return true if user exists, false otherwise
   */
  public boolean userExists(String userName);

  /**
   * Returns whether the group corresponding to this group name exists in the directory.
   *
   * @param groupName the name to be checked
   * @return true if group exists, false otherwise
   */
  public boolean groupExists(String groupName);

  /**
   * Deletes the user with name <code>userName</code> from the directory.
   *
   * @param userName the username of the user to be deleted
   * @throws DirectoryException when the user doesn't exist or if there are not enough permissions for a delete.
   */
  public void deleteUser(String userName) throws DirectoryException;

  /**
   * Deletes the group with name <code>groupName</code> from the directory.
   *
   * @param groupName the name of the group to be deleted
   * @throws DirectoryException when the group doesn't exist or if there are not enough permissions for a delete.
   */
  public void deleteGroup(String groupName) throws DirectoryException;

  /**
   * Allows updating directory user records by providing a new DirectoryUser object with updated values.
   *
   * @param user a DirectoryUser object with the modified attributes
   * @throws DirectoryException if user doesn't exist or insufficient permissions.
   * @see DirectoryUser
   */
  public void updateUser(DirectoryUser user) throws DirectoryException;

  /**
   * Allows updating directory group records by providing a new DirectoryGroup object with updated values.
   *
   * @param group a DirectoryGroup object with the modified attributes
   * @throws DirectoryException if the group doesn't exist or there are insufficient permissions.
   * @see DirectoryGroup
   */
  public void updateGroup(DirectoryGroup group) throws DirectoryException;

  /**
   * Resets a user's password. This action could potentially be restricted to a privileged user and thus throw {@link DirectoryException}
   * if the current subject doesn't have sufficient permissions.
   *
   * @param userName    the user whose password is to be set
   * @param newPassword the new password to be set
   * @throws DirectoryException if the user doesn't exist or there are insufficient permissions.
   */
  public void resetUserPassword(String userName, char[] newPassword) throws DirectoryException;

  /**
   * Adds an existing group member to an existing directory group.
   *
   * @param groupName  the group to which the member is to be added
   * @param memberName the member to be added to the directory group
   * @param memberType one of DIRECTORY_USER or DIRECTORY_GROUP, should match the member type being added
   * @throws DirectoryException if the group or user doesn't exist or if there are insufficient permissions
   * or if the member doesn't exist.
   */
  void addGroupMember(String groupName, String memberName, MemberType memberType) throws DirectoryException;

  /**
   * Removes a directory group member from an existing directory group.
   *
   * @param groupName  the group from which the member is to be removed
   * @param memberName the member that is to be removed from the directory group
   * @param memberType one of DIRECTORY_USER or DIRECTORY_GROUP, should match the member type being removed
   * @throws DirectoryException if the group or user doesn't exist or if there are insufficient permissions.
   */
  void removeGroupMember(String groupName, String memberName, MemberType memberType) throws DirectoryException;

  /**
   * Gets a list of all the DirectoryGroup and DirectoryUser members of a group.
   *
   * @param groupName  the group whose members are to be listed
   * @param memberType DIRECTORY_USER or DIRECTORY_GROUP
   * @return List of Members
   * @throws DirectoryException if the group doesn't exist or there are insufficient permissions
   */
  List<String> getGroupMembers(String groupName, MemberType memberType) throws DirectoryException;

  /**
   * Gets all the groups for which this particular user is a member either directly or indirectly.
   *
   * @param userName - to retrieve group members for
   * @return List of distinct groups for which specified user is a member (direct or indirect)
   * @throws DirectoryException if the user doesn't exist or if there are insufficient permissions
   */
  List<String> getGroupsForUser(String userName) throws DirectoryException;
}
