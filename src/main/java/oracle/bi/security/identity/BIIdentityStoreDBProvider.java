/*
 * Stores users, groups, group memberships and passwords in four relational tables:
 * BI_SECURITY_USERS, BI_SECURITY_AUTH, BI_SECURITY_GROUPS and BI_SECURITY_GROUPMEMBERS. Every
 * statement is filtered by the one tenant name chosen when the instance is built. Each public
 * method opens its own connection from BISecurityDataSourceFactory and closes it with
 * try-with-resources. Write methods report a per-name outcome plus an overall code in a
 * BIIdentityStoreStatus. Read methods map rows onto Basic*Entry objects, and the paged variants
 * wrap a ROW_NUMBER subquery that shares getSortColumn and the BIIdentityStoreHelper index
 * helpers. The authentication methods combine a user row with its group rows into a JAAS Subject.
 */
package oracle.bi.security.identity;

import java.nio.charset.Charset;
import java.security.Principal;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.security.auth.Subject;

import oracle.bi.security.BIMemberType;
import oracle.bi.security.centaurus.BISecurityCapabilityMatrix;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.entity.BasicGroupEntryImpl;
import oracle.bi.security.entity.BasicUserEntryImpl;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BIGroupPrincipal;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISecuritySearchResults;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.BIUserPrincipal;
import oracle.bi.security.model.basic.BasicGroupEntry;
import oracle.bi.security.model.basic.BasicGroupPrincipal;
import oracle.bi.security.model.basic.BasicUserEntry;
import oracle.bi.security.model.basic.BasicUserPrincipal;
import oracle.bi.util.BISecurityDataSourceFactory;
import oracle.bi.util.StringUtils;

/**
 * Keeps no connection or cache between calls; the only per-instance state is the tenant name, so
 * one instance serves exactly one tenant and can be shared across threads as long as that tenant
 * never changes.
 */
final class BIIdentityStoreDBProvider implements BIInternalIdentityStore {

	// Logger
	private static final Logger idStoreLog = SecurityLoggerFactory.getLogger(SecurityLoggers.IDENTITY_STORE_LOGGER);

	/**
	 * Read only by the constructor to pick the tenant; no other method consults it.
	 */
	private final BISecurityContext _securityContext;

	/**
	 * Bound as the TENANT_NAME parameter of every query and write, so rows belonging to other
	 * tenants are neither seen nor changed through this instance.
	 */
	private String tenantName = null;
	/**
	 * Fallback tenant shared by all instances, read once when the class is initialised.
	 */
	private static String defaultTenantName;

	static {
		// Runs once per class load; if the configuration lookup throws here, the class fails to
		// initialise and no instance can be built.
		SecurityConfiguration securityConfiguration = SecurityConfigurationFactory.getSecurityConfigurationInstance();
		defaultTenantName = securityConfiguration.getDefaultIDDName();
	}

	/**
	 * An empty or null identity domain name on the context selects the configured default tenant;
	 * any other value is used verbatim as the tenant name.
	 */
	BIIdentityStoreDBProvider(BISecurityContext securityContext) {
		_securityContext = securityContext;
		tenantName = StringUtils.isEmpty(_securityContext.getIdentityDomainName()) ? defaultTenantName
				: _securityContext.getIdentityDomainName();
	}

	/**
	 * Each user becomes one BI_SECURITY_AUTH row (name, tenant, password) and one
	 * BI_SECURITY_USERS row (profile attributes). Every entry is cast to BasicUserEntry, so any
	 * other BIUserEntry implementation fails with ClassCastException, which the SQLException
	 * handlers do not catch.
	 */
	@Override
	public BIIdentityStoreStatus createUsers(Collection<? extends BIUserEntry> users) throws BIIdentityStoreException {
		BIIdentityStoreStatus status = new BIIdentityStoreStatus();
		// FAILED is the starting value, so a failure to obtain the connection returns FAILED with
		// no per-user entries.
		status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);

		String authSql = "INSERT INTO BI_SECURITY_AUTH (USER_NAME, TENANT_NAME, PASSWORD) VALUES (?, ?, ?)";
		String usersSql = "INSERT INTO BI_SECURITY_USERS (USER_NAME, GUID, TENANT_NAME, DISPLAY_NAME, LANGUAGE, DESCRIPTION, CLASS, TIME_ZONE, FIRST_NAME, LAST_NAME, E_MAIL) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			int failedUsers = 0;
			for (BIUserEntry rawUser : users) {
				int retCode1 = -1;
				int retCode2 = -1;
				BasicUserEntry user = (BasicUserEntry) rawUser;
				// Both statements are prepared inside the loop, so a SQL error on one user is
				// caught here and the loop moves on to the next user.
				try (PreparedStatement ps1 = conn.prepareStatement(authSql);
						PreparedStatement ps2 = conn.prepareStatement(usersSql)) {

					int index = 1;
					ps1.setString(index++, user.getName());
					ps1.setString(index++, tenantName);
					// Fetch user password if there or set a default random password
					char[] password = null;
					if (user instanceof BasicUserEntryImpl) {
						password = ((BasicUserEntryImpl) user).getPassword();
					}
					if (password == null || password.length == 0 || StringUtils.isEmpty(new String(password))) {
						password = generateRandomPassword();
					}
					ps1.setString(index++, new String(password));
					// The auth row is written before the profile row, so if the second insert
					// fails, the auth row for that user has already been executed.
					retCode1 = ps1.executeUpdate();

					index = 1;
					ps2.setString(index++, user.getName());
					// GUID falls back to the user name when absent, e.g. user "jdoe" with no GUID
					// is stored with GUID "jdoe"; updateUsers applies the same rule.
					ps2.setString(index++, StringUtils.isEmpty(user.getGuid()) ? user.getName() : user.getGuid());
					ps2.setString(index++, tenantName);
					ps2.setString(index++, user.getDisplayName());
					ps2.setString(index++, user.getLanguage());
					ps2.setString(index++, user.getDescription());
					// Entries with no class name are stored with the fixed default class name, the
					// same literal updateUsers and the search methods use.
					ps2.setString(index++, StringUtils.isEmpty(user.getUserClassName())
							? "oracle.bi.security.BIUserImpl" : user.getUserClassName());
					ps2.setString(index++, user.getTimezone());
					ps2.setString(index++, user.getFirstName());
					ps2.setString(index++, user.getLastName());
					ps2.setString(index++, user.getMail());
					retCode2 = ps2.executeUpdate();
				} catch (final SQLIntegrityConstraintViolationException e) {
					idStoreLog.log(Level.SEVERE, "createUsers failed: User Already Exists " + rawUser.getName(), e);
					// This overall code is provisional; it is always recomputed after the loop
					// from failedUsers.
					status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
					retCode1 = 0;
				} catch (final SQLException e) {
					idStoreLog.log(Level.SEVERE, "createUsers DB Connection failed for user " + rawUser.getName(), e);
					status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
				}

				// A zero from either insert means already-exists. Two 1s mean success. Any other
				// pair, such as 1 and -1 after a non-duplicate error, is FAILED. Both FAILED and
				// already-exists count toward failedUsers.
				if (retCode1 != 0 && retCode2 != 0) {
					if (retCode1 == 1 && retCode2 == 1) {
						status.addStatusCode(rawUser.getName(), BIIdentityStoreStatusCode.SUCCESS);
					} else {
						status.addStatusCode(rawUser.getName(), BIIdentityStoreStatusCode.FAILED);
						failedUsers++;
					}
				} else {
					status.addStatusCode(rawUser.getName(), BIIdentityStoreStatusCode.USER_ALREADY_EXISTS);
					failedUsers++;
				}
			}
			// Example: three users where the second is a duplicate gives failedUsers 1 of 3 and so
			// PARTIAL_SUCCESS. An empty collection gives 0 failures and so SUCCESS, because the
			// first branch is tested before comparing against size.
			if (failedUsers == 0) {
				status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);
			} else if (failedUsers == users.size()) {
				status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
			} else {
				status.setOperationStatusCode(BIIdentityStoreStatusCode.PARTIAL_SUCCESS);
			}

		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "createUsers DB Connection failed" + e);
			status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
		}
		return status;
	}

	/**
	 * Single SecureRandom shared by all instances and threads, used only for the fallback
	 * passwords in createUsers.
	 */
	static final Random random = new SecureRandom();

	/**
	 * Fills seven random bytes and decodes them as UTF-8. The resulting char array depends on how
	 * those bytes decode, so its length is not fixed at seven.
	 */
	private char[] generateRandomPassword() {
		byte[] array = new byte[7];
		random.nextBytes(array);
		return new String(array, Charset.forName("UTF-8")).toCharArray();
	}

	/**
	 * Inserts one BI_SECURITY_GROUPS row per entry and records a per-group outcome. Entries must
	 * be BasicGroupEntry or the cast throws ClassCastException, which is not caught here.
	 */
	@Override
	public BIIdentityStoreStatus createGroups(Collection<? extends BIGroupEntry> groups)
			throws BIIdentityStoreException {
		BIIdentityStoreStatus status = new BIIdentityStoreStatus();
		status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);

		String sql = "INSERT INTO BI_SECURITY_GROUPS (NAME, DISPLAY_NAME, DESCRIPTION, TENANT_NAME) VALUES (?, ?, ?, ?)";
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			int failedGroups = 0;
			for (BIGroupEntry rawGroup : groups) {
				// -1 marks "statement did not complete"; it survives only when a non-duplicate
				// SQLException is caught.
				int retCode = -1;
				BasicGroupEntry group = (BasicGroupEntry) rawGroup;
				try (PreparedStatement ps = conn.prepareStatement(sql);) {

					int index = 1;
					ps.setString(index++, group.getName());
					ps.setString(index++, group.getDisplayName());
					ps.setString(index++, group.getDescription());
					ps.setString(index++, tenantName);
					retCode = ps.executeUpdate();
				} catch (final SQLIntegrityConstraintViolationException e) {
					idStoreLog.log(Level.SEVERE, "createUsers failed: Group Already Exists " + rawGroup.getName(), e);
					status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
					retCode = 0;
				} catch (final SQLException e) {
					idStoreLog.log(Level.SEVERE, "createUsers DB Connection failed for group " + rawGroup.getName(), e);
					status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
				}

				// Mapping: 0 gives GROUP_ALREADY_EXISTS, 1 gives SUCCESS, anything else (in
				// practice -1 after an SQL error) gives FAILED. Only SUCCESS leaves failedGroups
				// unchanged.
				if (retCode == 0) {
					status.addStatusCode(rawGroup.getName(), BIIdentityStoreStatusCode.GROUP_ALREADY_EXISTS);
					failedGroups++;
				} else if (retCode == 1) {
					status.addStatusCode(rawGroup.getName(), BIIdentityStoreStatusCode.SUCCESS);
				} else {
					status.addStatusCode(rawGroup.getName(), BIIdentityStoreStatusCode.FAILED);
					failedGroups++;
				}
			}
			// Same rollup as createUsers: no failures gives SUCCESS (an empty input included), all
			// failed gives FAILED, otherwise PARTIAL_SUCCESS.
			if (failedGroups == 0) {
				status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);
			} else if (failedGroups == groups.size()) {
				status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
			} else {
				status.setOperationStatusCode(BIIdentityStoreStatusCode.PARTIAL_SUCCESS);
			}

		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "createGroups DB Connection failed" + e);
			status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
		}
		return status;
	}

	/**
	 * True as soon as one BI_SECURITY_USERS row matches the name within this tenant. A SQL error
	 * is logged and rethrown wrapped, rather than reported as false.
	 */
	@Override
	public boolean userExists(String userName) throws BIIdentityStoreException {
		boolean userExists = false;
		String sql = "SELECT * FROM BI_SECURITY_USERS WHERE USER_NAME = ? AND TENANT_NAME = ?";
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection();
				PreparedStatement ps = conn.prepareStatement(sql);) {
			int index = 1;
			ps.setString(index++, userName);
			ps.setString(index++, tenantName);
			try (ResultSet rs = ps.executeQuery();) {
				if (rs.next()) {
					userExists = true;
				}
			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "Error while checking if user {0} exists. ", userName);
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}
		return userExists;
	}

	/**
	 * Same lookup as userExists against BI_SECURITY_GROUPS.NAME; the result depends only on
	 * whether a row is returned.
	 */
	@Override
	public boolean groupExists(String groupName) throws BIIdentityStoreException {
		boolean groupExists = false;
		String sql = "SELECT * FROM BI_SECURITY_GROUPS WHERE NAME = ?  AND TENANT_NAME = ?";
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection();
				PreparedStatement ps = conn.prepareStatement(sql);) {
			int index = 1;
			ps.setString(index++, groupName);
			ps.setString(index++, tenantName);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					groupExists = true;
				}
			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "Error while checking if group {0} exists. ", groupName);
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}
		return groupExists;
	}

	/**
	 * For each name, removes its membership rows, its profile row and its auth row, in that order.
	 * The per-user code comes from the auth delete alone.
	 */
	@Override
	public BIIdentityStoreStatus deleteUsers(Collection<String> userNames) throws BIIdentityStoreException {
		BIIdentityStoreStatus status = new BIIdentityStoreStatus();
		status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);

		String deleteMembersSql = "DELETE FROM BI_SECURITY_GROUPMEMBERS WHERE G_MEMBER  = ? AND TENANT_NAME = ?";
		String deleteAuthSql = "DELETE FROM BI_SECURITY_AUTH WHERE USER_NAME  = ? AND TENANT_NAME = ?";
		String deleteUserSql = "DELETE FROM BI_SECURITY_USERS WHERE USER_NAME  = ? AND TENANT_NAME = ?";

		// Any exception, including an SQLException from a single user's statements, aborts the
		// whole loop; the catch below is for Exception, not just SQLException.
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			for (String user : userNames) {
				// Null or empty names are skipped and get no status entry.
				if (StringUtils.isEmpty(user)) {
					continue;
				}
				// Delete from group membership table
				try (PreparedStatement ps1 = conn.prepareStatement(deleteMembersSql);) {
					int index = 1;
					ps1.setString(index++, user);
					ps1.setString(index++, tenantName);
					ps1.executeUpdate();
				}

				// Delete from users table
				try (PreparedStatement ps2 = conn.prepareStatement(deleteUserSql);) {
					int index = 1;
					ps2.setString(index++, user);
					ps2.setString(index++, tenantName);
					ps2.executeUpdate();
				}

				//Delete from Auth table
				int result = 0;
				try (PreparedStatement ps3 = conn.prepareStatement(deleteAuthSql);) {
					int index = 1;
					ps3.setString(index++, user);
					ps3.setString(index++, tenantName);
					result = ps3.executeUpdate();
				}

				if (result == 0) {
					status.addStatusCode(user, BIIdentityStoreStatusCode.USER_NOT_FOUND);
				} else if (result == 1) {
					status.addStatusCode(user, BIIdentityStoreStatusCode.SUCCESS);
				} else {
					status.addStatusCode(user, BIIdentityStoreStatusCode.FAILED);
				}
			}
			// Reached only if the loop completes; an exception leaves the overall code FAILED
			// while keeping the per-user entries already added.
			status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);

		} catch (Exception e) {
			idStoreLog.log(Level.SEVERE, "Exception thrown while deleting users ", e);
		}
		return status;
	}

	/**
	 * Removes the group's own membership rows (GROUP_NAME match), then its BI_SECURITY_GROUPS row.
	 * Rows that list this group as a member of another group are not touched here.
	 */
	@Override
	public BIIdentityStoreStatus deleteGroups(Collection<String> groupNames) throws BIIdentityStoreException {
		BIIdentityStoreStatus status = new BIIdentityStoreStatus();
		status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);

		String deleteMembersSql = "DELETE FROM BI_SECURITY_GROUPMEMBERS WHERE GROUP_NAME  = ? AND TENANT_NAME = ?";
		String deleteUserSql = "DELETE FROM BI_SECURITY_GROUPS WHERE NAME  = ? AND TENANT_NAME = ?";

		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			for (String groupName : groupNames) {
				// Null or empty names are skipped without a status entry.
				if (StringUtils.isEmpty(groupName)) {
					continue;
				}
				// Delete from group membership table
				try (PreparedStatement ps1 = conn.prepareStatement(deleteMembersSql);) {
					int index = 1;
					ps1.setString(index++, groupName);
					ps1.setString(index++, tenantName);
					ps1.executeUpdate();
				}

				//Delete from Groups table
				int result = 0;
				try (PreparedStatement ps3 = conn.prepareStatement(deleteUserSql);) {
					int index = 1;
					ps3.setString(index++, groupName);
					ps3.setString(index++, tenantName);
					result = ps3.executeUpdate();
				}

				// Mapping from the group delete: 0 gives GROUP_NOT_FOUND, 1 gives SUCCESS, more
				// than one row gives FAILED.
				if (result == 0) {
					status.addStatusCode(groupName, BIIdentityStoreStatusCode.GROUP_NOT_FOUND);
				} else if (result == 1) {
					status.addStatusCode(groupName, BIIdentityStoreStatusCode.SUCCESS);
				} else {
					status.addStatusCode(groupName, BIIdentityStoreStatusCode.FAILED);
				}
			}
			// As in deleteUsers, any exception skips this line and leaves the overall code FAILED.
			status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);

		} catch (Exception e) {
			idStoreLog.log(Level.SEVERE, "Exception thrown while deleting groups ", e);
		}
		return status;
	}

	/**
	 * Overwrites every profile column except USER_NAME and TENANT_NAME for each entry, so a null
	 * attribute on the entry clears the stored value. The auth row is not touched.
	 */
	@Override
	public BIIdentityStoreStatus updateUsers(Collection<? extends BIUserEntry> users) throws BIIdentityStoreException {
		BIIdentityStoreStatus status = new BIIdentityStoreStatus();
		status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
		String sql = "UPDATE BI_SECURITY_USERS SET GUID = ? , DISPLAY_NAME = ? , LANGUAGE = ?, DESCRIPTION = ? , CLASS = ? , TIME_ZONE = ? , FIRST_NAME = ? , LAST_NAME = ? , E_MAIL = ? WHERE USER_NAME = ? AND TENANT_NAME = ? ";

		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			for (BIUserEntry rawUser : users) {
				BasicUserEntry user = (BasicUserEntry) rawUser;
				int result = 0;
				// A SQLException for one user is not caught per user; it ends the loop and makes
				// the overall code FAILED, while per-user entries from earlier users remain.
				try (PreparedStatement ps = conn.prepareStatement(sql);) {
					int index = 1;
					ps.setString(index++, StringUtils.isEmpty(user.getGuid()) ? user.getName() : user.getGuid());
					ps.setString(index++, user.getDisplayName());
					ps.setString(index++, user.getLanguage());
					ps.setString(index++, user.getDescription());
					ps.setString(index++, StringUtils.isEmpty(user.getUserClassName())
							? "oracle.bi.security.BIUserImpl" : user.getUserClassName());
					ps.setString(index++, user.getTimezone());
					ps.setString(index++, user.getFirstName());
					ps.setString(index++, user.getLastName());
					ps.setString(index++, user.getMail());
					ps.setString(index++, user.getName());
					ps.setString(index++, tenantName);
					result = ps.executeUpdate();
				}
				// The update count decides the code: 0 means no such user in this tenant, 1 means
				// success, more than 1 means FAILED.
				if (result == 0) {
					status.addStatusCode(user.getName(), BIIdentityStoreStatusCode.USER_NOT_FOUND);
				} else if (result == 1) {
					status.addStatusCode(user.getName(), BIIdentityStoreStatusCode.SUCCESS);
				} else {
					status.addStatusCode(user.getName(), BIIdentityStoreStatusCode.FAILED);
				}
			}
			status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "updateUsers DB Connection failed" + e);
			status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
		}
		return status;
	}

	/**
	 * Rewrites only DISPLAY_NAME and DESCRIPTION, keyed by name and tenant. Outcomes are mapped as
	 * in updateUsers, with GROUP_NOT_FOUND for zero rows.
	 */
	@Override
	public BIIdentityStoreStatus updateGroups(Collection<? extends BIGroupEntry> groups)
			throws BIIdentityStoreException {
		BIIdentityStoreStatus status = new BIIdentityStoreStatus();
		status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
		String sql = "UPDATE BI_SECURITY_GROUPS SET DISPLAY_NAME = ? , DESCRIPTION = ? WHERE NAME = ? AND  TENANT_NAME = ? ";

		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			for (BIGroupEntry rawGroup : groups) {
				BasicGroupEntry group = (BasicGroupEntry) rawGroup;
				int result = 0;
				try (PreparedStatement ps = conn.prepareStatement(sql);) {
					int index = 1;
					ps.setString(index++, group.getDisplayName());
					ps.setString(index++, group.getDescription());
					ps.setString(index++, group.getName());
					ps.setString(index++, tenantName);
					result = ps.executeUpdate();
				}
				if (result == 0) {
					status.addStatusCode(group.getName(), BIIdentityStoreStatusCode.GROUP_NOT_FOUND);
				} else if (result == 1) {
					status.addStatusCode(group.getName(), BIIdentityStoreStatusCode.SUCCESS);
				} else {
					status.addStatusCode(group.getName(), BIIdentityStoreStatusCode.FAILED);
				}
			}
			status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "updateGroups DB Connection failed" + e);
			status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
		}
		return status;
	}

	/**
	 * Sets the stored password for one user. The result goes only into the overall code, with no
	 * per-name entry, e.g. an unknown user gives USER_NOT_FOUND.
	 */
	@Override
	public BIIdentityStoreStatus resetUserPassword(String userName, char[] newPassword)
			throws BIIdentityStoreException {
		BIIdentityStoreStatus status = new BIIdentityStoreStatus();
		status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
		String sql = "UPDATE BI_SECURITY_AUTH SET PASSWORD = ? WHERE USER_NAME = ? AND  TENANT_NAME = ? ";

		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			int result = 0;
			try (PreparedStatement ps = conn.prepareStatement(sql);) {
				int index = 1;
				// String.valueOf(char[]) copies the characters into a String; a null array here
				// throws NullPointerException rather than SQLException.
				ps.setString(index++, String.valueOf(newPassword));
				ps.setString(index++, userName);
				ps.setString(index++, tenantName);
				result = ps.executeUpdate();
			}
			if (result == 0) {
				status.setOperationStatusCode(BIIdentityStoreStatusCode.USER_NOT_FOUND);
			} else if (result == 1) {
				status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);
			} else {
				status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "resetUserPassword DB failed" + e);
			status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
		}
		return status;
	}

	/**
	 * Inserts one BI_SECURITY_GROUPMEMBERS row per member, linking the member name to the target
	 * group under this tenant. The overall code becomes SUCCESS only if every insert completes.
	 */
	@Override
	public BIIdentityStoreStatus addGroupMembers(Collection<? extends BIEntry> members, BIGroupEntry group)
			throws BIIdentityStoreException {
		BIIdentityStoreStatus status = new BIIdentityStoreStatus();
		status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);

		String sql = "INSERT INTO BI_SECURITY_GROUPMEMBERS (G_MEMBER, GROUP_NAME, MEMBER_TYPE, TENANT_NAME) VALUES (?, ?, ? ,?)";
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {

			for (BIEntry member : members) {
				int result = 0;
				try (PreparedStatement ps = conn.prepareStatement(sql);) {
					int index = 1;
					ps.setString(index++, member.getName());
					ps.setString(index++, group.getName());
					// MEMBER_TYPE is what the membership readers filter on: "USER" rows feed
					// getUsersInGroup and "GROUP" rows feed getGroupsInGroup.
					if (member instanceof BasicUserEntry) {
						ps.setString(index++, "USER");
					} else if (member instanceof BasicGroupEntry) {
						ps.setString(index++, "GROUP");
					} else {
						// Thrown as SQLException so that the outer catch handles it: the loop
						// stops at this member and the overall code stays FAILED.
						throw new SQLException("Incorrect Member Entry " + member);
					}

					ps.setString(index++, tenantName);
					result = ps.executeUpdate();
				}
				// Zero inserted rows is reported as GROUP_NOT_FOUND for that member.
				if (result == 0) {
					status.addStatusCode(member.getName(), BIIdentityStoreStatusCode.GROUP_NOT_FOUND);
				} else if (result == 1) {
					status.addStatusCode(member.getName(), BIIdentityStoreStatusCode.SUCCESS);
				} else {
					status.addStatusCode(member.getName(), BIIdentityStoreStatusCode.FAILED);
				}
			}
			status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);

		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "addGroupMembers DB failed" + e);
			status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
		}
		return status;
	}

	/**
	 * Deletes all listed memberships of one group with a single statement and reports only an
	 * overall code, derived from how many rows were deleted compared with how many members were
	 * passed.
	 */
	@Override
	public BIIdentityStoreStatus removeGroupMembers(Collection<? extends BIEntry> members, BIGroupEntry group)
			throws BIIdentityStoreException {
		BIIdentityStoreStatus status = new BIIdentityStoreStatus();
		status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);

		StringBuffer deleteMembersSql = new StringBuffer(
				"DELETE FROM BI_SECURITY_GROUPMEMBERS WHERE GROUP_NAME  = ?" + " AND TENANT_NAME = ?"
						+ " AND G_MEMBER IN ( ");
		// Writes one placeholder per member, e.g. three members give "G_MEMBER IN ( ? , ? , ? )".
		// The binding loop below must walk the collection in the same order to fill them.
		Iterator<? extends BIEntry> itr = members.iterator();
		while (itr.hasNext()) {
			deleteMembersSql.append(" ? ");
			itr.next();
			if (itr.hasNext()) {
				deleteMembersSql.append(" , ");
			}
		}
		deleteMembersSql.append(" ) ");

		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			// Delete from group membership table
			int index = 1;
			int result = 0;
			// Parameter order: group name first, tenant second, then the member names starting at
			// index 3.
			try (PreparedStatement ps1 = conn.prepareStatement(deleteMembersSql.toString());) {
				ps1.setString(index++, group.getName());
				ps1.setString(index++, tenantName);
				for (BIEntry member : members) {
					ps1.setString(index++, member.getName());
				}
				result = ps1.executeUpdate();
			}
			// Example with three members: 0 rows gives MEMBER_NOT_FOUND, 2 gives PARTIAL_SUCCESS,
			// 3 gives SUCCESS, and a count above 3 (duplicate membership rows) gives FAILED.
			if (result == 0) {
				status.setOperationStatusCode(BIIdentityStoreStatusCode.MEMBER_NOT_FOUND);
			} else if (result > 0 && result < members.size()) {
				status.setOperationStatusCode(BIIdentityStoreStatusCode.PARTIAL_SUCCESS);
			} else if (result == members.size()) {
				status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);
			} else {
				status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
			}

		} catch (Exception e) {
			idStoreLog.log(Level.SEVERE, "Exception thrown while removeGroupMembers ", e);
		}
		return status;
	}

	/**
	 * Direct members only: user members followed by group members, each from its own unpaged query
	 * on its own connection.
	 */
	@Override
	public List<BIEntry> getGroupMembers(BIGroupEntry group, BISearchOptions options) throws BIIdentityStoreException {
		List<BIEntry> members = new ArrayList<>();
		members.addAll(getUsersInGroup(group, options));
		members.addAll(getGroupsInGroup(group, options));
		return members;
	}

	/**
	 * Concatenates the user page and the group page, each bounded by the same options, so the
	 * combined list can hold up to two pages' worth of entries.
	 */
	@Override
	public BISecuritySearchResults<BIEntry> getGroupMembers(BIGroupEntry group, BISearchOptions options,
			IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException {
		List<BIEntry> members = new ArrayList<>();
		members.addAll(getUsersInGroup(group, options, executionOptions).getItems());
		members.addAll(getGroupsInGroup(group, options, executionOptions).getItems());

		// Count, limit and total are all the size of the combined list, so total reflects only
		// what was fetched, not all members of the group.
		BISecuritySearchResults<BIEntry> results = new BISecuritySearchResults.BISecuritySearchResultsBuilder<BIEntry>()
				.setItems(members)
				.setCount(members.size())
				.setLimit(members.size())
				.setOffset(options.getStartIndex())
				.setTotalResult(members.size())
				.build();
		// hasMore is set only on an exact match with the page size, e.g. page size 10 with 6 users
		// and 4 groups gives 10 and so true, while 6 and 5 gives 11 and so false.
		if (results.getCount() == options.getPageSize()) {
			results.setHasMore(true);
		}
		return results;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see oracle.bi.security.identity.BIInternalIdentityStore#
	 * getUsersInGroup(oracle.bi.security.model.BIGroupEntry,
	 * oracle.bi.security.model.BISearchOptions,
	 * oracle.bi.security.identity.IdentityStoreExecutionOptions)
	 */
	@Override
	public BISecuritySearchResults<BIUserEntry> getUsersInGroup(BIGroupEntry group, BISearchOptions options,
			IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException {
		// Uses only the group's name; all other attributes of the entry are ignored.
		return getUsersInGroup(group.getName(), options, executionOptions);
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see oracle.bi.security.identity.BIInternalIdentityStore#
	 *      getUsersInGroup(java.lang.String,
	 *      oracle.bi.security.model.BISearchOptions,
	 *      oracle.bi.security.identity.IdentityStoreExecutionOptions)
	 */
	@Override
	public BISecuritySearchResults<BIUserEntry> getUsersInGroup(String group, BISearchOptions options,
			IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException {

		// Columns for the outer SELECT, so the ROW_NUM helper column is not projected.
		String columnName = "USER_NAME, DISPLAY_NAME, DESCRIPTION, CLASS ";

		String addOrderStr = " ";
		// Any sort order other than DESC leaves the ORDER BY direction empty, which the database
		// treats as ascending.
		if (options.getSortOrder().compareTo(BISearchOptions.SortOrder.DESC) == 0) {
			addOrderStr = " DESC ";
		}
		// The column name comes from getSortColumn, which returns only fixed column names or the
		// default passed in, so no caller-supplied text is formatted into the SQL.
		String orderByColumn = getSortColumn(options, "USER_NAME");

		// The inner query numbers every matching membership row in sort order. The outer query's
		// closing parenthesis and optional row filter are appended below, so this string is
		// incomplete until then.
		String usersSql = String.format(
				"SELECT %s FROM ( SELECT ROW_NUMBER() OVER (ORDER BY %s %s  ) AS ROW_NUM , USER_NAME, DISPLAY_NAME, DESCRIPTION, CLASS  from BI_SECURITY_USERS A INNER JOIN BI_SECURITY_GROUPMEMBERS B ON  A.TENANT_NAME = B.TENANT_NAME  AND A.USER_NAME = B.G_MEMBER "
						+ "WHERE B.MEMBER_TYPE = ? AND A.TENANT_NAME = ? AND  B.GROUP_NAME = ? ",
				columnName, orderByColumn, addOrderStr);

		// Both bounds come from BIIdentityStoreHelper; a lastIndex of zero or below means no row
		// range is applied.
		int startIndex = BIIdentityStoreHelper.getStartIndex(options);
		int lastIndex = BIIdentityStoreHelper.getLastIndex(options, true);
		// When paged, the outer query keeps rows whose ROW_NUM lies between the two bounds,
		// inclusive; otherwise the subquery is just closed and every row is returned.
		if (lastIndex > 0) {
			usersSql = usersSql.concat(" ) WHERE ROW_NUM BETWEEN ? AND ? ");
		} else {
			usersSql = usersSql.concat(" )");
		}

		List<BIUserEntry> usersList = new ArrayList<>();
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			int index = 1;
			try (PreparedStatement ps = conn.prepareStatement(usersSql);) {
				// Binding order follows the SQL text: member type, tenant, group name, then the
				// two bounds only when the BETWEEN clause was appended.
				ps.setString(index++, "USER");
				ps.setString(index++, tenantName);
				ps.setString(index++, group);
				if (lastIndex > 0) {
					ps.setInt(index++, startIndex);
					ps.setInt(index++, lastIndex);
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						String user = rs.getString("USER_NAME");
						String displayName = rs.getString("DISPLAY_NAME");
						String desc = rs.getString("DESCRIPTION");
						String className = rs.getString("CLASS");
						BasicUserEntryImpl entry = new BasicUserEntryImpl(user, displayName, desc);
						entry.setUserClassName(className);
						usersList.add(entry);
					}
				}
			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "getUsersInGroup: Error ");
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}

		// Total is the page size rather than a full match count, and the offset is
		// options.getStartIndex() taken as is, unlike the search methods, which use startIndex
		// minus 1.
		BISecuritySearchResults<BIUserEntry> results = new BISecuritySearchResults.BISecuritySearchResultsBuilder<BIUserEntry>()
				.setItems(usersList)
				.setCount(usersList.size())
				.setLimit(usersList.size())
				.setOffset(options.getStartIndex())
				.setTotalResult(usersList.size())
				.build();
		// Same exact-page-size heuristic as the combined getGroupMembers.
		if (results.getCount() == options.getPageSize()) {
			results.setHasMore(true);
		}
		return results;
	}

	/**
	 * Delegates by name to the unpaged variant.
	 */
	@Override
	public List<BIUserEntry> getUsersInGroup(BIGroupEntry group, BISearchOptions options)
			throws BIIdentityStoreException {
		return getUsersInGroup(group.getName(), options);
	}

	/**
	 * Unpaged and unsorted: returns every user whose name appears as a USER member of the group in
	 * this tenant, in whatever order the database returns them; options is not read.
	 */
	@Override
	public List<BIUserEntry> getUsersInGroup(String groupName, BISearchOptions options)
			throws BIIdentityStoreException {
		String usersSql = "select USER_NAME, DISPLAY_NAME, DESCRIPTION , CLASS from BI_SECURITY_USERS A INNER JOIN BI_SECURITY_GROUPMEMBERS B ON  A.TENANT_NAME = B.TENANT_NAME AND A.USER_NAME = B.G_MEMBER "
				+ "WHERE B.MEMBER_TYPE = ? AND A.TENANT_NAME = ? AND  B.GROUP_NAME = ?";
		List<BIUserEntry> usersList = new ArrayList<>();
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection();) {
			int index = 1;
			try (PreparedStatement ps = conn.prepareStatement(usersSql);) {
				ps.setString(index++, "USER");
				ps.setString(index++, tenantName);
				ps.setString(index++, groupName);
				try (ResultSet rs = ps.executeQuery()) {
					fillUserEntryList(usersList, rs);
				}
			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "getUsersInGroup: Error ");
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}
		return usersList;
	}

	/**
	 * Drains the result set from its current position to the end. It reads USER_NAME, CLASS,
	 * DESCRIPTION and DISPLAY_NAME, so any query passed in must project those columns.
	 */
	public void fillUserEntryList(List<BIUserEntry> usersList, ResultSet rs) throws SQLException {
		while (rs.next()) {
			BasicUserEntryImpl userEntry = new BasicUserEntryImpl(rs.getString("USER_NAME"));
			userEntry.setUserClassName(rs.getString("CLASS"));
			userEntry.setDescription(rs.getString("DESCRIPTION"));
			userEntry.setDisplayName(rs.getString("DISPLAY_NAME"));
			usersList.add(userEntry);
		}
	}

	/**
	 * Same ROW_NUMBER paging scheme as the paged getUsersInGroup, applied to group rows joined on
	 * G_MEMBER with MEMBER_TYPE "GROUP".
	 */
	@Override
	public BISecuritySearchResults<BIGroupEntry> getGroupsInGroup(BIGroupEntry group, BISearchOptions options,
			IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException {

		int startIndex = BIIdentityStoreHelper.getStartIndex(options);
		int lastIndex = BIIdentityStoreHelper.getLastIndex(options, true);

		String addOrderStr = " ";
		if (options.getSortOrder().compareTo(BISearchOptions.SortOrder.DESC) == 0) {
			addOrderStr = " DESC ";
		}
		String orderByColumn = getSortColumn(options, "NAME");

		// The closing parenthesis is always present; the BETWEEN filter is added only when
		// lastIndex is positive, and the binding below checks the same condition.
		String indexSql = " ) ";
		if (lastIndex > 0) {
			indexSql = indexSql.concat(" WHERE ROW_NUM BETWEEN ? AND ? ");
		}

		// Three %s slots are filled with the sort column, the direction and the closing text,
		// which may include the row filter.
		String groupsSql = String.format(
				"SELECT NAME, DISPLAY_NAME, DESCRIPTION from (SELECT ROW_NUMBER() OVER (ORDER BY   %s  %s  ) AS ROW_NUM  , NAME, DISPLAY_NAME, DESCRIPTION "
						+ " from BI_SECURITY_GROUPS A INNER JOIN BI_SECURITY_GROUPMEMBERS B ON   A.TENANT_NAME = B.TENANT_NAME AND A.NAME = B.G_MEMBER WHERE "
						+ "B.MEMBER_TYPE = ?  AND A.TENANT_NAME = ? AND  B.GROUP_NAME = ? %s",
				orderByColumn, addOrderStr, indexSql);

		List<BIGroupEntry> groupsList = new ArrayList<>();
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			int index = 1;
			try (PreparedStatement ps = conn.prepareStatement(groupsSql);) {
				ps.setString(index++, "GROUP");
				ps.setString(index++, tenantName);
				ps.setString(index++, group.getName());
				if (lastIndex > 0) {
					ps.setInt(index++, startIndex);
					ps.setInt(index++, lastIndex);
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						String groupName = rs.getString("NAME");
						String displayName = rs.getString("DISPLAY_NAME");
						String desc = rs.getString("DESCRIPTION");
						BasicGroupEntryImpl entry = new BasicGroupEntryImpl(groupName, displayName, desc);
						// Paged group entries get this class name literal, which differs from the
						// one set by the unpaged variants.
						entry.setGroupClassName("BISecurityGroupImpl");
						groupsList.add(entry);
					}
				}
			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "getGroupsInGroup: Error ");
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}

		BISecuritySearchResults<BIGroupEntry> results = new BISecuritySearchResults.BISecuritySearchResultsBuilder<BIGroupEntry>()
				.setItems(groupsList)
				.setCount(groupsList.size())
				.setLimit(groupsList.size())
				.setOffset(options.getStartIndex())
				.setTotalResult(groupsList.size())
				.build();
		if (results.getCount() == options.getPageSize()) {
			results.setHasMore(true);
		}
		return results;
	}

	/**
	 * Unpaged and unsorted variant that returns every direct sub-group of the named group within
	 * the tenant; options is not read.
	 */
	@Override
	public List<BIGroupEntry> getGroupsInGroup(BIGroupEntry group, BISearchOptions options)
			throws BIIdentityStoreException {
		String groupsSql = "select * from BI_SECURITY_GROUPS A INNER JOIN BI_SECURITY_GROUPMEMBERS B ON  A.TENANT_NAME = B.TENANT_NAME AND A.NAME = B.G_MEMBER "
				+ "WHERE B.MEMBER_TYPE = ? AND A.TENANT_NAME = ? AND  B.GROUP_NAME = ?";
		List<BIGroupEntry> groupsList = new ArrayList<>();
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection();) {
			int index = 1;
			try (PreparedStatement ps = conn.prepareStatement(groupsSql);) {
				ps.setString(index++, "GROUP");
				ps.setString(index++, tenantName);
				ps.setString(index++, group.getName());
				try (ResultSet rs = ps.executeQuery();) {
					while (rs.next()) {
						String groupName = rs.getString("NAME");
						String displayName = rs.getString("DISPLAY_NAME");
						String desc = rs.getString("DESCRIPTION");
						BasicGroupEntryImpl entry = new BasicGroupEntryImpl(groupName, displayName, desc);
						entry.setGroupClassName("oracle.bi.security.BIGroupImpl");
						groupsList.add(entry);
					}
				}
			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "getGroupsInGroup: Error ");
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}
		return groupsList;
	}

	/**
	 * Joins membership rows to group rows, so a membership pointing at a group with no
	 * BI_SECURITY_GROUPS row in this tenant is dropped. Only direct groups are returned.
	 */
	@Override
	public List<BIGroupEntry> getGroupsForUser(String userName, BISearchOptions options)
			throws BIIdentityStoreException {
		List<BIGroupEntry> groupEntries = new ArrayList<>();
		// Matches G_MEMBER against the name without filtering on MEMBER_TYPE, so a group member
		// row that happens to carry this name also matches.
		String sql = "SELECT BSG.NAME as GROUP_NAME, BSG.DISPLAY_NAME as DISPLAY_NAME, BSG.DESCRIPTION as DESCRIPTION "
				+ "FROM BI_SECURITY_GROUPMEMBERS BSGM , BI_SECURITY_GROUPS BSG WHERE BSGM.GROUP_NAME  = BSG.NAME AND BSGM.TENANT_NAME = BSG.TENANT_NAME AND BSGM.G_MEMBER = ? AND BSGM.TENANT_NAME = ?";

		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			try (PreparedStatement ps = conn.prepareStatement(sql);) {
				int index = 1;
				ps.setString(index++, userName);
				ps.setString(index++, tenantName);
				try (ResultSet rs = ps.executeQuery();) {
					while (rs.next()) {
						String group_name = rs.getString("GROUP_NAME");
						String display_name = rs.getString("DISPLAY_NAME");
						String description = rs.getString("DESCRIPTION");
						BasicGroupEntry grpEntry = new BasicGroupEntry(group_name, display_name, description);
						groupEntries.add(grpEntry);
					}
				}

			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "Exception thrown while retrieving groupss for user " + userName, e);
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}

		return groupEntries;
	}

	/**
	 * Delegates using only the user's name.
	 */
	@Override
	public List<BIGroupEntry> getGroupsForUser(BIUserEntry user, BISearchOptions options)
			throws BIIdentityStoreException {
		return getGroupsForUser(user.getName(), options);
	}

	/**
	 * Unpaged search over the tenant's groups. A null or empty value list, or a list containing
	 * the single value "*", returns every group.
	 */
	@Override
	public List<BIGroupEntry> searchGroups(BISearchDescriptor descriptor) throws BIIdentityStoreException {

		String sql = "SELECT * FROM BI_SECURITY_GROUPS WHERE TENANT_NAME = ?";

		BISearchAttribute attribute = descriptor.getAttribute();
		Collection<String> values = descriptor.getValues();

		// Used both to decide whether a filter is needed and to size the OR chain that follows.
		int noOfValues = values == null ? 0 : values.size();

		// Example: NAME with values ["fin*", "hr"] appends "AND (NAME LIKE ? OR NAME LIKE ?)", one
		// placeholder per value, grouped in parentheses so that the OR does not escape the tenant
		// filter.
		if (values != null && !values.contains("*") && noOfValues > 0) {
			if (attribute == BISearchAttribute.DISPLAY_NAME) {
				sql = sql.concat(" AND (DISPLAY_NAME LIKE ?");

				for (int i = 0; i < noOfValues - 1; i++) {
					sql = sql.concat(" OR DISPLAY_NAME LIKE ?");
				}
			} else if (attribute == BISearchAttribute.NAME) {
				sql = sql.concat(" AND (NAME LIKE ?");
				for (int i = 0; i < noOfValues - 1; i++) {
					sql = sql.concat(" OR NAME LIKE ?");
				}

			} else {
				// Any attribute other than NAME or DISPLAY_NAME, null included, matches either
				// column, so each value takes two placeholders.
				sql = sql.concat(" AND (NAME LIKE ? OR DISPLAY_NAME LIKE ?");
				for (int i = 0; i < noOfValues - 1; i++) {
					sql = sql.concat(" OR NAME LIKE ? OR DISPLAY_NAME LIKE ?");
				}
			}
			sql = sql.concat(")");

		}

		List<BIGroupEntry> groupList = new ArrayList<>();
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection();) {
			int index = 1;
			try (PreparedStatement ps = conn.prepareStatement(sql);) {
				ps.setString(index++, tenantName);
				// Mirrors the clause built above: one bind per value, or two when both columns are
				// searched. An empty list binds nothing, matching the absent clause.
				if (values != null && !values.contains("*")) {
					for (String value : values) {
						// "*" inside a value becomes the SQL "%" wildcard, e.g. "fin*" becomes
						// "fin%". A value with no "*" is compared with LIKE as is, so any "%" or
						// "_" it contains still acts as a wildcard.
						String regex = value.indexOf("*") != -1 ? value.replace("*", "%") : value;
						ps.setString(index++, regex);
						if (!(attribute == BISearchAttribute.NAME || attribute == BISearchAttribute.DISPLAY_NAME)) {
							ps.setString(index++, regex);
						}
					}
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						String group = rs.getString("NAME");
						String displayName = rs.getString("DISPLAY_NAME");
						String desc = rs.getString("DESCRIPTION");
						BasicGroupEntryImpl entry = new BasicGroupEntryImpl(group, displayName, desc);
						entry.setGroupClassName("oracle.bi.security.BIGroupImpl");
						// Only this search copies the row's tenant onto the entry.
						entry.setIdentityDomainName(rs.getString("TENANT_NAME"));
						groupList.add(entry);
					}
				}

			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "Error while searching for groups. ");
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}
		return groupList;
	}

	/**
	 * Delegates to the paged search with null execution options and returns its items as a new
	 * list.
	 */
	@Override
	public List<BIGroupEntry> searchGroups(BISearchDescriptor descriptor, BISearchOptions options)
			throws BIIdentityStoreException {
		Collection<BIGroupEntry> groupsList = searchGroups(descriptor, options, null).getItems();
		return groupsList.stream().collect(Collectors.toList());
	}

	/**
	 * Paged, sorted group search. With null options it runs a plain tenant query that returns
	 * every match. executionOptions is not read.
	 */
	@Override
	public BISecuritySearchResults<BIGroupEntry> searchGroups(BISearchDescriptor descriptor, BISearchOptions options,
			IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException {
		boolean enablePaging = true;

		int startIndex = 1;
		int lastIndex = -1;

		String sql;
		// Without options there is no subquery, no ROW_NUM and no TOTAL column, so the later code
		// must branch on options to avoid reading or closing them.
		if (options == null) {
			sql = "SELECT * FROM BI_SECURITY_GROUPS WHERE TENANT_NAME = ?";
		} else {
			// Called with paging enabled (true); searchUsers passes false to the same helper.
			lastIndex = BIIdentityStoreHelper.getLastIndex(options, enablePaging);
			startIndex = BIIdentityStoreHelper.getStartIndex(options);

			String addOrderStr = " ";
			if (options.getSortOrder().compareTo(BISearchOptions.SortOrder.DESC) == 0) {
				addOrderStr = " DESC ";
			}
			String orderByColumn = getSortColumn(options, "NAME");

			// COUNT(*) OVER() is computed before the outer ROW_NUM filter, so every returned row
			// carries the total number of matches across all pages.
			sql = String.format(
					"SELECT TOTAL, NAME, DISPLAY_NAME, DESCRIPTION from (SELECT COUNT(*) OVER() as TOTAL, ROW_NUMBER() OVER (ORDER BY  %s  %s  ) AS ROW_NUM  , NAME, DISPLAY_NAME,DESCRIPTION from BI_SECURITY_GROUPS "
							+ "WHERE  TENANT_NAME = ? ",
					orderByColumn, addOrderStr);
		}

		BISearchAttribute attribute = descriptor.getAttribute();
		Collection<String> values = descriptor.getValues();

		int noOfValues = values == null ? 0 : values.size();

		// Same filter construction as the unpaged searchGroups. With options present, it lands
		// inside the subquery because the closing parenthesis is appended afterwards.
		if (values != null && !values.contains("*") && noOfValues > 0) {
			if (attribute == BISearchAttribute.DISPLAY_NAME) {
				sql = sql.concat(" AND (DISPLAY_NAME LIKE ?");

				for (int i = 0; i < noOfValues - 1; i++) {
					sql = sql.concat(" OR DISPLAY_NAME LIKE ?");
				}
			} else if (attribute == BISearchAttribute.NAME) {
				sql = sql.concat(" AND (NAME LIKE ?");

				for (int i = 0; i < noOfValues - 1; i++) {
					sql = sql.concat(" OR NAME LIKE ?");
				}

			} else {
				sql = sql.concat(" AND (NAME LIKE ? OR DISPLAY_NAME LIKE ?");
				for (int i = 0; i < noOfValues - 1; i++) {
					sql = sql.concat(" OR NAME LIKE ? OR DISPLAY_NAME LIKE ?");
				}
			}
			sql = sql.concat(")");
		}

		// Closes the subquery that was opened only in the options branch; the BETWEEN bounds are
		// added only for a positive lastIndex.
		if (options != null) {
			if (lastIndex > 0) {
				sql = sql.concat(" ) WHERE ROW_NUM BETWEEN ? AND ? ");
			} else {
				sql = sql.concat(" )");
			}
		}
		List<BIGroupEntry> groupsList = new ArrayList<>();
		int totalCount = 0;
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection();) {
			int index = 1;
			try (PreparedStatement ps = conn.prepareStatement(sql);) {
				ps.setString(index++, tenantName);
				if (values != null && !values.contains("*")) {
					for (String value : values) {
						String regex = value.indexOf("*") != -1 ? value.replace("*", "%") : value;
						ps.setString(index++, regex);
						if (!(attribute == BISearchAttribute.NAME || attribute == BISearchAttribute.DISPLAY_NAME)) {
							ps.setString(index++, regex);
						}
					}
				}
				// Recomputes the bounds through the helper with the same arguments used to build
				// the SQL, so the two checks must stay in agreement for the placeholder count to
				// match.
				if (options != null && BIIdentityStoreHelper.getLastIndex(options, enablePaging) > 0) {
					ps.setInt(index++, BIIdentityStoreHelper.getStartIndex(options));
					ps.setInt(index++, BIIdentityStoreHelper.getLastIndex(options, enablePaging));
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						String group = rs.getString("NAME");
						String displayName = rs.getString("DISPLAY_NAME");
						String desc = rs.getString("DESCRIPTION");
						BasicGroupEntryImpl entry = new BasicGroupEntryImpl(group, displayName, desc);
						entry.setGroupClassName("oracle.bi.security.BIGroupImpl");
						// With options, the total comes from the TOTAL column, identical on every
						// row. Without options, the rows are counted one by one, e.g. 4 rows give
						// 4.
						totalCount = options != null ? rs.getInt("TOTAL") : totalCount + 1;
						groupsList.add(entry);
					}
				}

			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "Error while searching for groups. ");
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}

		// The offset is zero-based, e.g. startIndex 11 gives offset 10. Limit is the number of
		// rows actually returned.
		BISecuritySearchResults<BIGroupEntry> results = new BISecuritySearchResults.BISecuritySearchResultsBuilder<BIGroupEntry>()
				.setItems(groupsList)
				.setCount(groupsList.size())
				.setLimit(groupsList.size())
				.setOffset(startIndex - 1)
				.setTotalResult(totalCount)
				.build();
		// Example: bounds 1 to 10 with TOTAL 25 gives 25 > 10, so hasMore is true; TOTAL 8 gives
		// false.
		if (totalCount > lastIndex) {
			results.setHasMore(true);
		}
		return results;
	}

	/**
	 * Same filter construction as the unpaged searchGroups, but the NAME attribute maps to the
	 * USER_NAME column. Every entry gets the default user class name rather than the stored CLASS.
	 */
	@Override
	public List<BIUserEntry> searchUsers(BISearchDescriptor descriptor) throws BIIdentityStoreException {
		String sql = "SELECT * FROM BI_SECURITY_USERS WHERE TENANT_NAME = ?";

		BISearchAttribute attribute = descriptor.getAttribute();
		Collection<String> values = descriptor.getValues();

		int noOfValues = values == null ? 0 : values.size();

		if (values != null && !values.contains("*") && noOfValues > 0) {
			if (attribute == BISearchAttribute.DISPLAY_NAME) {
				sql = sql.concat(" AND (DISPLAY_NAME LIKE ?");

				for (int i = 0; i < noOfValues - 1; i++) {
					sql = sql.concat(" OR DISPLAY_NAME LIKE ?");
				}
			} else if (attribute == BISearchAttribute.NAME) {
				// For users, the NAME search attribute targets USER_NAME; BI_SECURITY_USERS has no
				// NAME column in the queries shown.
				sql = sql.concat(" AND (USER_NAME LIKE ?");
				for (int i = 0; i < noOfValues - 1; i++) {
					sql = sql.concat(" OR USER_NAME LIKE ?");
				}

			} else {
				sql = sql.concat(" AND (USER_NAME LIKE ? OR DISPLAY_NAME LIKE ?");
				for (int i = 0; i < noOfValues - 1; i++) {
					sql = sql.concat(" OR USER_NAME LIKE ? OR DISPLAY_NAME LIKE ?");
				}
			}
			sql = sql.concat(")");

		}

		List<BIUserEntry> userList = new ArrayList<>();
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection();) {
			int index = 1;
			try (PreparedStatement ps = conn.prepareStatement(sql);) {
				ps.setString(index++, tenantName);
				if (values != null && !values.contains("*")) {
					for (String value : values) {
						String regex = value.indexOf("*") != -1 ? value.replace("*", "%") : value;
						ps.setString(index++, regex);
						if (!(attribute == BISearchAttribute.NAME || attribute == BISearchAttribute.DISPLAY_NAME)) {
							ps.setString(index++, regex);
						}
					}
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						String user = rs.getString("USER_NAME");
						String displayName = rs.getString("DISPLAY_NAME");
						String desc = rs.getString("DESCRIPTION");
						BasicUserEntryImpl entry = new BasicUserEntryImpl(user, displayName, desc);
						entry.setUserClassName("oracle.bi.security.BIUserImpl");
						userList.add(entry);
					}
				}

			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "Error while searching for users. ");
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}
		return userList;
	}

	/**
	 * Delegates to the paged search with null execution options and copies the items into a new
	 * list.
	 */
	@Override
	public List<BIUserEntry> searchUsers(BISearchDescriptor descriptor, BISearchOptions options)
			throws BIIdentityStoreException {
		Collection<BIUserEntry> usersList = searchUsers(descriptor, options, null).getItems();
		return usersList.stream().collect(Collectors.toList());
	}

	/**
	 * Paged user search built like the paged searchGroups, except that limit is the requested page
	 * size and the helper is called with paging disabled (false).
	 */
	@Override
	public BISecuritySearchResults<BIUserEntry> searchUsers(BISearchDescriptor descriptor, BISearchOptions options,
			IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException {
		int startIndex = 1;
		int lastIndex = -1;
		int pageSize = -1;
		String sql;
		if (options == null) {
			sql = "SELECT * FROM BI_SECURITY_USERS WHERE TENANT_NAME = ?";
		} else {
			// Passes false where searchGroups passes true; the BETWEEN clause below still depends
			// on the value this returns being positive.
			lastIndex = BIIdentityStoreHelper.getLastIndex(options, false);
			startIndex = BIIdentityStoreHelper.getStartIndex(options);
			// Stays -1 when options is null, and then becomes the limit in the result.
			pageSize = options.getPageSize();

			String addOrderStr = " ";
			if (options.getSortOrder().compareTo(BISearchOptions.SortOrder.DESC) == 0) {
				addOrderStr = " DESC ";
			}
			String orderByColumn = getSortColumn(options, "USER_NAME");

			sql = String.format(
					"SELECT TOTAL, USER_NAME, DISPLAY_NAME, DESCRIPTION from (SELECT COUNT(*) OVER() as TOTAL, ROW_NUMBER() OVER (ORDER BY %s  %s  ) AS ROW_NUM  , USER_NAME, DISPLAY_NAME,DESCRIPTION "
							+ "from BI_SECURITY_USERS WHERE  TENANT_NAME = ? ", orderByColumn, addOrderStr);
		}

		BISearchAttribute attribute = descriptor.getAttribute();
		Collection<String> values = descriptor.getValues();

		int noOfValues = values == null ? 0 : values.size();

		if (values != null && !values.contains("*") && noOfValues > 0) {
			if (attribute == BISearchAttribute.DISPLAY_NAME) {
				sql = sql.concat(" AND (DISPLAY_NAME LIKE ?");

				for (int i = 0; i < noOfValues - 1; i++) {
					sql = sql.concat(" OR DISPLAY_NAME LIKE ?");
				}
			} else if (attribute == BISearchAttribute.NAME) {
				sql = sql.concat(" AND (USER_NAME LIKE ?");

				for (int i = 0; i < noOfValues - 1; i++) {
					sql = sql.concat(" OR USER_NAME LIKE ?");
				}

			} else {
				sql = sql.concat(" AND (USER_NAME LIKE ? OR DISPLAY_NAME LIKE ?");
				for (int i = 0; i < noOfValues - 1; i++) {
					sql = sql.concat(" OR USER_NAME LIKE ? OR DISPLAY_NAME LIKE ?");
				}
			}
			sql = sql.concat(")");

		}
		// The subquery is always closed when options exist, and the row range is added only for a
		// positive lastIndex, matching the bind check below.
		if (options != null) {
			sql = sql.concat(" )");
			if (lastIndex > 0) {
				sql = sql.concat(" WHERE ROW_NUM BETWEEN ? AND ? ");
			}
		}

		int totalCount = 0;
		List<BIUserEntry> userList = new ArrayList<>();
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection();) {
			int index = 1;
			try (PreparedStatement ps = conn.prepareStatement(sql);) {
				ps.setString(index++, tenantName);
				if (values != null && !values.contains("*")) {
					for (String value : values) {
						String regex = value.indexOf("*") != -1 ? value.replace("*", "%") : value;
						ps.setString(index++, regex);
						if (!(attribute == BISearchAttribute.NAME || attribute == BISearchAttribute.DISPLAY_NAME)) {
							ps.setString(index++, regex);
						}
					}
				}

				if (options != null && BIIdentityStoreHelper.getLastIndex(options, false) > 0) {
					ps.setInt(index++, BIIdentityStoreHelper.getStartIndex(options));
					ps.setInt(index++, BIIdentityStoreHelper.getLastIndex(options, false));
				}

				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						String user = rs.getString("USER_NAME");
						String displayName = rs.getString("DISPLAY_NAME");
						String desc = rs.getString("DESCRIPTION");
						BasicUserEntryImpl entry = new BasicUserEntryImpl(user, displayName, desc);
						entry.setUserClassName("oracle.bi.security.BIUserImpl");
						// TOTAL is the full match count from the window function; without options,
						// the rows are counted one by one.
						totalCount = options != null ? rs.getInt("TOTAL") : totalCount + 1;
						userList.add(entry);
					}
				}

			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "Error while searching for users. ");
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}
		// Limit is the requested page size, which can exceed count on the final page, e.g. page
		// size 10 with 3 rows left gives count 3 and limit 10.
		BISecuritySearchResults<BIUserEntry> results = new BISecuritySearchResults.BISecuritySearchResultsBuilder<BIUserEntry>()
				.setItems(userList)
				.setCount(userList.size())
				.setLimit(pageSize)
				.setOffset(startIndex - 1)
				.setTotalResult(totalCount)
				.build();
		// Same total-versus-last-index comparison as searchGroups.
		if (totalCount > lastIndex) {
			results.setHasMore(true);
		}
		return results;
	}

	/**
	 * Exact, case-sensitive lookup by user name within the tenant. Returns null when no row
	 * matches rather than throwing; if several rows match, only the first is used.
	 */
	@Override
	public BIUserProfile getUserProfile(String userName) throws BIIdentityStoreException {
		String sql = "SELECT * FROM BI_SECURITY_USERS WHERE TENANT_NAME = ? AND USER_NAME = ? ";

		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			try (PreparedStatement ps = conn.prepareStatement(sql);) {
				int index = 1;
				ps.setString(index++, tenantName);
				ps.setString(index++, userName);

				BasicUserEntryImpl userEntry = null;
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						userEntry = createUserEntry(rs);
					}
				}

				// Wraps the full entry in a profile; callers must handle null for an unknown user.
				BIUserProfile profile = userEntry == null ? null : new BISecurityUserProfile(userEntry);
				return profile;
			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "Error while getting user profile for " + userName, e);
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}
	}

	/**
	 * Reads every profile column, including GUID, LANGUAGE and TENANT_NAME, so the query must
	 * select all BI_SECURITY_USERS columns, as the SELECT * and B.* queries here do.
	 */
	private BasicUserEntryImpl createUserEntry(ResultSet rs) throws SQLException {
		BasicUserEntryImpl userEntry = new BasicUserEntryImpl(rs.getString("USER_NAME"));
		userEntry.setUserClassName(rs.getString("CLASS"));
		userEntry.setDescription(rs.getString("DESCRIPTION"));
		userEntry.setGuid(rs.getString("GUID"));
		userEntry.setLanguage(rs.getString("LANGUAGE"));
		userEntry.setDisplayName(rs.getString("DISPLAY_NAME"));
		userEntry.setTimezone(rs.getString("TIME_ZONE"));
		userEntry.setFirstName(rs.getString("FIRST_NAME"));
		userEntry.setLastName(rs.getString("LAST_NAME"));
		userEntry.setMail(rs.getString("E_MAIL"));
		userEntry.setTenantName(rs.getString("TENANT_NAME"));
		return userEntry;
	}

	/**
	 * Finds one user by display name, or by user name for any other attribute, comparing
	 * upper-cased values with LIKE. Returns the first row found, or null when nothing matches.
	 */
	@SuppressWarnings("resource")
	@Override
	public BIUserEntry getUserProfile(BISearchDescriptor descriptor) throws BIIdentityStoreException {
		String sql = "SELECT * FROM BI_SECURITY_USERS WHERE TENANT_NAME = ?  ";

		BISearchAttribute attribute = descriptor.getAttribute();
		Collection<String> values = descriptor.getValues();

		// Exactly one value other than "*" is required
		if (values == null || values.size() != 1 || values.contains("*")) {
			throw new BIIdentityStoreException("Invalid Values");
		}

		// UPPER on the column paired with toUpperCase on the value makes the match
		// case-insensitive, e.g. "JDoe" matches a stored "jdoe".
		if (attribute == BISearchAttribute.DISPLAY_NAME) {
			sql = sql.concat(" AND UPPER(DISPLAY_NAME) LIKE ?");
		} else {
			sql = sql.concat(" AND UPPER(USER_NAME) LIKE ?");
		}

		// The check above guarantees exactly one element, so index 0 always exists.
		String userName = (String) values.toArray()[0];

		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			try (PreparedStatement ps = conn.prepareStatement(sql);) {
				int index = 1;
				ps.setString(index++, tenantName);
				ps.setString(index++, userName.toUpperCase());

				BasicUserEntry userEntry = null;
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						userEntry = createUserEntry(rs);
					}
				}

				return userEntry;
			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "Error while getting user profile for " + userName, e);
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}
	}

	@Override
	public BIUserProfile getUserProfile(String username, Collection<String> requiredProperties)
			throws BIIdentityStoreException {
		// requiredProperties is ignored; the full profile is returned
		return getUserProfile(username);
	}

	/**
	 * Authenticates by asking for a row in which name, tenant and stored password all match; a
	 * missing row means an unknown user or a wrong password, and the two are not told apart.
	 */
	@Override
	public Subject getAuthenticatedUserProfile(String userName, char[] password) throws BIIdentityStoreException {

		Subject authenticatedSubject = null;
		// Selects only B.*, the profile columns, which is exactly what createUserEntry reads; the
		// password column is never returned.
		String sql = "select B.* from BI_SECURITY_AUTH A INNER JOIN BI_SECURITY_USERS B ON  A.TENANT_NAME = B.TENANT_NAME AND "
				+ "A.USER_NAME = B.USER_NAME WHERE A.TENANT_NAME = ? AND A.USER_NAME = ? AND  A.PASSWORD = ?";

		BISecurityUserProfile profile = null;
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection();) {
			try (PreparedStatement ps = conn.prepareStatement(sql);) {
				int index = 1;
				ps.setString(index++, tenantName);
				ps.setString(index++, userName);
				// The password is compared as a String built from the char array, against the
				// value stored by createUsers or resetUserPassword.
				ps.setString(index++, String.valueOf(password));
				BasicUserEntryImpl userEntry = null;
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						userEntry = createUserEntry(rs);
					}
				}
				// Authentication failure throws rather than returning null, so a null return from
				// this method does not occur on the normal path.
				if (userEntry == null) {
					idStoreLog.log(Level.SEVERE, "Authentication failed for " + userName);
					throw new BIIdentityStoreException("OBI-SEC-00020");
				} else {
					profile = new BISecurityUserProfile(userEntry);
					List<BIGroupPrincipal> groupMembership = new ArrayList<>();
					// Passes null options to getGroupsForUser, which does not read them. The
					// lookup opens a second connection while this one is still held.
					List<BIGroupEntry> grpEntryList = getGroupsForUser(userName, null);
					for (BIGroupEntry grpEntry : grpEntryList) {
						BasicGroupPrincipal grpPrinc = new BasicGroupPrincipal(grpEntry.getName());
						groupMembership.add(grpPrinc);
					}
					// The principals are the plain user principal, one group principal per direct
					// group, and the profile itself.
					authenticatedSubject = new Subject();

					authenticatedSubject.getPrincipals().add(new BasicUserPrincipal(userName));
					authenticatedSubject.getPrincipals().addAll(groupMembership);
					authenticatedSubject.getPrincipals().add(profile);
				}
			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "Exception thrown while authenticating user " + userName, e);
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}
		return authenticatedSubject;
	}

	/**
	 * Builds the same kind of Subject as getAuthenticatedUserProfile but checks no password. It
	 * returns null, rather than throwing, when the user has no profile row in this tenant.
	 */
	@Override
	public Subject getAssertedUser(String userName) throws BIIdentityStoreException {

		Subject authenticatedSubject = null;
		BIUserProfile entry = this.getUserProfile(userName);
		if (entry != null) {
			List<BIGroupPrincipal> groupMembership = new ArrayList<>();
			List<BIGroupEntry> grpEntryList = getGroupsForUser(userName, null);
			for (BIGroupEntry grpEntry : grpEntryList) {
				BasicGroupPrincipal grpPrinc = new BasicGroupPrincipal(grpEntry.getName());
				groupMembership.add(grpPrinc);
			}
			authenticatedSubject = new Subject();

			// Uses the name stored on the profile, which equals userName because the profile
			// lookup is an exact match.
			authenticatedSubject.getPrincipals().add(new BasicUserPrincipal(entry.getName()));
			authenticatedSubject.getPrincipals().add(entry);
			authenticatedSubject.getPrincipals().addAll(groupMembership);
		}

		return authenticatedSubject;
	}

	/**
	 * Exact lookup of one group in the tenant. Returns null when absent; only the name, display
	 * name and description are copied into the profile.
	 */
	@Override
	public BIGroupProfile getGroupProfile(String groupName) throws BIIdentityStoreException {
		String sql = "SELECT * FROM BI_SECURITY_GROUPS WHERE TENANT_NAME = ? AND NAME = ?";

		BISecurityGroupProfile profile = null;
		try (Connection conn = new BISecurityDataSourceFactory().getDataSource().getConnection()) {
			BasicGroupEntryImpl group = null;
			try (PreparedStatement ps = conn.prepareStatement(sql);) {
				int index = 1;
				ps.setString(index++, tenantName);
				ps.setString(index++, groupName);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						group = new BasicGroupEntryImpl(rs.getString("NAME"));
						group.setDisplayName(rs.getString("DISPLAY_NAME"));
						group.setDescription(rs.getString("DESCRIPTION"));
					}
				}
				if (group != null) {
					profile = new BISecurityGroupProfile(group);
				}
			}
		} catch (final SQLException e) {
			idStoreLog.log(Level.SEVERE, "Error while getting group profile for {0}. ", groupName);
			throw new BIIdentityStoreException("OBI-SEC-99999", e);
		}

		return profile;
	}

	/**
	 * Maps the requested sort attribute onto a fixed column name: DISPLAYNAME gives DISPLAY_NAME,
	 * DESCRIPTION gives DESCRIPTION, and anything else gives the caller's default (USER_NAME or
	 * NAME).
	 */
	private String getSortColumn(BISearchOptions options, String defaultName) {

		String orderByColumn = null;

		// A null sort attribute is written back into the caller's options as NAME, so the options
		// object is changed by any paged query that reads it.
		if (options.getSortAttribute() == null) {
			options.setSortAttribute(BISearchOptions.SortAttribute.NAME);
			return defaultName;
		}

		if (options.getSortAttribute().compareTo(BISearchOptions.SortAttribute.DISPLAYNAME) == 0) {
			orderByColumn = "DISPLAY_NAME";
		} else if (options.getSortAttribute().compareTo(BISearchOptions.SortAttribute.DESCRIPTION) == 0) {
			orderByColumn = "DESCRIPTION";
		} else {
			orderByColumn = defaultName;
		}
		return orderByColumn;
	}

	/**
	 * Fixed flags for users: search, paging, three sort keys, indirect inclusion and
	 * create/update/delete are true; every membership-specific search, paging and sort flag is
	 * false.
	 */
	@Override
	public Map<BISecurityCapabilityMatrix.Capabilities, Boolean> getUsersCapabilitiesMatrix() {

		Map<BISecurityCapabilityMatrix.Capabilities, Boolean> userCapabilities = new HashMap<>();
		userCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SEARCH, true);
		userCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SEARCH_MEMBERSHIP, false);
		userCapabilities.put(BISecurityCapabilityMatrix.Capabilities.PAGINATION, true);
		userCapabilities.put(BISecurityCapabilityMatrix.Capabilities.PAGINATION_MEMBERSHIP, false);
		userCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SORT_BY_NAME, true);
		userCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SORT_BY_DESCRIPTION, true);
		userCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SORT_BY_DISPLAYNAME, true);
		userCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SORT_MEMBERSHIPS_BY_NAME, false);
		userCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SORT_MEMBERSHIPS_BY_DESCRIPTION, false);
		userCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SORT_MEMBERSHIPS_BY_DISPLAYNAME, false);
		userCapabilities.put(BISecurityCapabilityMatrix.Capabilities.INCLUDE_INDIRECTS, true);
		userCapabilities.put(BISecurityCapabilityMatrix.Capabilities.CREATE_UPDATE_DELETE, true);

		return userCapabilities;
	}

	/**
	 * Same flags as the user matrix, except that INCLUDE_INDIRECTS is false for groups.
	 */
	@Override
	public Map<BISecurityCapabilityMatrix.Capabilities, Boolean> getGroupsCapabilitiesMatrix() {
		Map<BISecurityCapabilityMatrix.Capabilities, Boolean> groupCapabilities = new HashMap<>();
		groupCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SEARCH, true);
		groupCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SEARCH_MEMBERSHIP, false);
		groupCapabilities.put(BISecurityCapabilityMatrix.Capabilities.PAGINATION, true);
		groupCapabilities.put(BISecurityCapabilityMatrix.Capabilities.PAGINATION_MEMBERSHIP, false);
		groupCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SORT_BY_NAME, true);
		groupCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SORT_BY_DESCRIPTION, true);
		groupCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SORT_BY_DISPLAYNAME, true);
		groupCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SORT_MEMBERSHIPS_BY_NAME, false);
		groupCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SORT_MEMBERSHIPS_BY_DESCRIPTION, false);
		groupCapabilities.put(BISecurityCapabilityMatrix.Capabilities.SORT_MEMBERSHIPS_BY_DISPLAYNAME, false);
		groupCapabilities.put(BISecurityCapabilityMatrix.Capabilities.INCLUDE_INDIRECTS, false);
		groupCapabilities.put(BISecurityCapabilityMatrix.Capabilities.CREATE_UPDATE_DELETE, true);

		return groupCapabilities;
	}

	/**
	 * Returns the interface type BIUserPrincipal, while the Subjects built here add
	 * BasicUserPrincipal instances.
	 */
	@Override
	public Class<? extends Principal> getUserPrincipalClass() {
		return BIUserPrincipal.class;

	}

	@Override
	public Class<? extends Principal> getGroupPrincipalClass() {
		return BIGroupPrincipal.class;
	}

	@Override
	public BISecuritySearchResults<BIEntry> getGroupsMembers(Collection<String> groupNames,
			BISearchDescriptor descriptor, BISearchOptions options, IdentityStoreExecutionOptions executionOptions)
			throws BIIdentityStoreException {
		// Not supported
		return null;
	}

	@Override
	public BISecuritySearchResults<BIGroupEntry> getGroupsForUsers(Collection<String> userNames, BISearchOptions options,
			BISearchDescriptor searchDescriptor, IdentityStoreExecutionOptions executionOptions)
			throws BIIdentityStoreException {
		// Not supported
		return null;
	}

	@Override
	public BISecuritySearchResults<BIGroupEntry> getPrincipalMemberShip(Collection<String> principals,
			BIMemberType principalType, BISearchDescriptor searchDescriptor,
			IdentityStoreExecutionOptions executionOptions, BISearchOptions options) throws BIIdentityStoreException {
		// Not supported
		return null;
	}

}
