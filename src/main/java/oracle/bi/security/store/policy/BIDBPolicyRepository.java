/*
 * Stores and reads BI security policy in Oracle database tables through JDBC: application roles,
 * their members and role-to-role nesting, resource types, resources, permissions, permission sets
 * and grants, each row tagged with the service instance key taken from the security context. Each
 * public operation builds SQL text with one placeholder per input value, binds the values in the
 * same order and runs on the connection from getConnection. Between startSession and endSession or
 * abortSession, all operations share one open connection with auto-commit off. Outside a session,
 * each operation opens its own connection and closes it when done. Member searches read users and
 * groups by name from the identity store.
 */
package oracle.bi.security.store.policy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.logging.Logger;

import javax.json.Json;

import oracle.bi.security.BIMemberType;
import oracle.bi.security.idcs.model.basic.BasicIDCSApplicationRoleEntry;
import oracle.bi.security.identity.BIIdentityStore;
import oracle.bi.security.identity.BIIdentityStoreException;
import oracle.bi.security.identity.BIIdentityStoreFactory;
import oracle.bi.security.identity.IdentityStoreExecutionOptions;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BIMemberEntry;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BIPermissionSetEntry;
import oracle.bi.security.model.BIPrincipalGrant;
import oracle.bi.security.model.BIPrincipalGrant.GrantType;
import oracle.bi.security.model.BIPrincipalGrant.PrincipalType;
import oracle.bi.security.model.BIResource;
import oracle.bi.security.model.BIResourceType;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISecuritySearchResults;
import oracle.bi.security.model.BISecuritySearchResults.BISecuritySearchResultsBuilder;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.basic.BasicApplicationRoleEntry;
import oracle.bi.security.model.basic.BasicAuthenticatedRoleEntry;
import oracle.bi.security.model.basic.BasicEntry;
import oracle.bi.security.model.basic.BasicGroupEntry;
import oracle.bi.security.model.basic.BasicPermissionEntry;
import oracle.bi.security.model.basic.BasicPermissionSetEntry;
import oracle.bi.security.model.basic.BasicSearchDescriptor;
import oracle.bi.security.model.basic.BasicUserEntry;
import oracle.bi.security.policy.BIPolicyStore.MemberType;
import oracle.bi.security.policy.BIPolicyStoreException;
import oracle.bi.security.policy.BIPolicyStoreStatus;
import oracle.bi.security.policy.BIPolicyStoreStatusCode;
import oracle.bi.security.policy.PolicyStoreExecutionOptions;
import oracle.bi.util.BISecurityDataSourceFactory;
import oracle.bi.util.StringUtils;

/**
 * 
 *         This class is responsible for interacting with the Oracle Database
 *         based Datastore.
 * 
 *
 */
final class BIDBPolicyRepository implements BIPolicyStoreRepository {

    private static Logger log = SecurityLoggerFactory.getLogger(SecurityLoggers.POLICY_STORE_LOGGER);

    /**
     * Service instance key bound into the SI_KEY column or condition of every statement this
     * repository runs.
     */
    private String siKey;
    /**
     * Kept for the identity store lookup that fills in user and group members of a role search.
     */
    private BISecurityContext securityContext;
    /**
     * Connection shared by all operations. startSession replaces it with a session connection, and
     * getConnection replaces it once it has been closed.
     */
    private Connection _connection;

    // Set when a connection is opened outside a session; such connections
    // are closed after each operation.
    private boolean closeConnection = false;

    /**
     * The key is read once here, and every statement binds this stored value.
     */
    public BIDBPolicyRepository(BISecurityContext securityContext) {
        this.securityContext = securityContext;
        this.siKey = securityContext.getServiceInstanceKey();
    }

    /**
     * Opens a connection with auto-commit off and clears closeConnection, so
     * closeConnection(Connection) leaves it open and later operations join one transaction until
     * endSession or abortSession. The returned session id is always null.
     */
    @Override
    public String startSession() throws BIPolicyStoreException {
        try {
            _connection = new BISecurityDataSourceFactory().getDataSource().getConnection();
            _connection.setAutoCommit(false);
            closeConnection = false;
        } catch (SQLException e) {
            log.severe("Error while getting a database connection!!!");
            throw new BIPolicyStoreException("OBI-SEC-99999", e);
        }
        return null;
    }

    /**
     * Does nothing when no connection was ever obtained. Afterwards the field still refers to the
     * closed connection, so getConnection sees isClosed and opens a fresh per-operation connection
     * on the next call.
     */
    @Override
    public void endSession() throws BIPolicyStoreException {
        if (_connection != null) {
            try {
                // Commits all work done since startSession. If the commit fails, the work is
                // rolled back and an exception is thrown.
                _connection.commit();
            } catch (SQLException e) {
                try {
                    _connection.rollback();
                } catch (SQLException e1) {
                    log.warning("Error while rolling back the session!!!");
                }
                throw new BIPolicyStoreException("OBI-SEC-99999", e);
            } finally {
                try {
                    // Auto-commit is restored before closing, so the connection does not keep the
                    // session's non-auto-commit mode.
                    _connection.setAutoCommit(true);
                    _connection.close();
                } catch (SQLException e) {
                    log.warning("Error while closing the database connection!!!");
                }
            }
        }
    }

    /**
     * Rolls back all work since startSession. SQLExceptions from the rollback and the close are
     * only logged, not thrown, and the connection is closed in either case.
     */
    @Override
    public void abortSession() throws BIPolicyStoreException {
        if (_connection != null) {
            try {
                _connection.rollback();
            } catch (SQLException e1) {
                log.warning("Error while rolling back the session!!!");
            } finally {
                try {
                    _connection.setAutoCommit(true);
                    _connection.close();
                } catch (SQLException e) {
                    log.warning("Error while closing the database connection!!!");
                }
            }
        }
    }

    /**
     * Reuses the session connection while it is open. Otherwise it opens a new one and sets
     * closeConnection, so the calling operation closes it in its finally block. A new JDBC
     * connection starts in auto-commit mode, so outside a session each statement commits on its
     * own, unless the operation turns auto-commit off itself as the member add and delete methods
     * do.
     */
    private Connection getConnection() throws SQLException {
        if (_connection == null || _connection.isClosed()) {
            BISecurityDataSourceFactory factory = new BISecurityDataSourceFactory();
            _connection = factory.getDataSource().getConnection();
            closeConnection = true;
        }
        return _connection;
    }

    /**
     * Closes only connections that getConnection opened outside a session. A session connection is
     * left for endSession or abortSession.
     */
    private void closeConnection(Connection connection) {
        if (closeConnection) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    log.warning("Error while closing the database connection!!!");
                }
            }
        }
    }

    /**
     * Batches one INSERT ... SELECT per user, group or other non-role member. The SELECT finds the
     * role GUID by lower-cased name within siKey, so when no role has that name the row yields
     * nothing and no error is raised. Members whose type getMemberType cannot resolve are skipped.
     * App-role members are moved into memberAppRoles for addAppRolesToAppRole. Member names are
     * stored as given, not lower-cased.
     */
    private void addAppRoleMembers(String appRoleName, Collection<? extends BIMemberEntry> members, Set<BIMemberEntry> memberAppRoles, Connection connection) throws BIPolicyStoreException, SQLException {
        String query = "insert into BISEC_APP_ROLE_MEMBER (SI_KEY, APP_ROLE_GUID, MEMBER_NAME, MEMBER_TYPE, MEMBERSHIP_ATTRS) select ?, APP_ROLE_GUID, ?, ?, ? from BISEC_APP_ROLE where si_key = ? and LOWER(name) = ?";

        try (PreparedStatement ps = connection.prepareStatement(query)) {
            for (BIMemberEntry member : members) {
                MemberType memberType = MemberType.getMemberType(member.getMember());
                if (memberType != null) {
                    // Application role members are stored separately
                    if (memberType == MemberType.AppRoleEntry) {
                        memberAppRoles.add(member);
                        continue;
                    }
                    int index = 1;
                    ps.setString(index++, siKey);
                    ps.setString(index++, member.getMember().getName());
                    ps.setString(index++, memberType.name());
                    // Membership attributes are stored as JSON object text, or as a CLOB NULL when
                    // there are none.
                    setJsonInPreparedStatement(member.getMembershipAttributes(), ps, index++);
                    ps.setString(index++, siKey);
                    ps.setString(index++, appRoleName.toLowerCase());
                    ps.addBatch();
                }
            }
            ps.executeBatch();
        }
    }

    /**
     * Builds the SQL for roles granted to a list of principals. The app_role block finds the
     * starting roles: for app-role principals, those roles themselves; for other principal types,
     * the roles listing them as members of that type. With indirects, a CONNECT BY climbs from the
     * starting roles to every role containing them, and for non-role principals the starting roles
     * are unioned in at level 1. Without indirects, app-role principals get only their immediate
     * containing roles.
     */
    private String getGrantedRolesForPrincipalsQuery(BIMemberType principalType, int noOfPrincipals, PolicyStoreExecutionOptions executionOptions, BISearchOptions searchOptions, int offset, int pageSize, BISearchAttribute attribute, Collection<String> values) {
        StringBuilder query = new StringBuilder();

        query.append("select ");

        // The first_rows hint asks the Oracle optimizer to favour returning the first pageSize
        // rows quickly. It does not limit the result itself.
        if (pageSize > 0) {
            query.append("/*+ first_rows(").append(pageSize).append(") */ ");
        }

        // COUNT(*) OVER() is evaluated before the OFFSET and FETCH clause appended at the end, so
        // TOTAL holds the number of matching rows across all pages, not just this page.
        query.append("name, display_name, description, lvl, COUNT(*) OVER() as TOTAL from (");

        query.append("with app_role as (");

        if (principalType == BIMemberType.AppRoleEntry) {
            query.append("select APP_ROLE_GUID from BISEC_APP_ROLE where SI_KEY = ? and lower(name) in (").append(getParameterInQuery(noOfPrincipals)).append(")");
        } else {
            query.append("select app_role_guid from BISEC_APP_ROLE_MEMBER where si_key = ? and MEMBER_TYPE = ? and lower(member_name) in (");
            query.append(getParameterInQuery(noOfPrincipals)).append(")");
        }

        query.append("), app_role_hierarchy as (");

        if (executionOptions.isIncludeIndirects()) {
            query.append("select app_role_guid, level lvl from BISEC_APP_ROLE_TO_APP_ROLE_MEM where SI_KEY = ? ");
            // PRIOR APP_ROLE_GUID = MEMBER_APP_ROLE_GUID makes each next row one whose member is
            // the previous row's role, so the walk climbs from member to containing role, and lvl
            // is the CONNECT BY depth.
            query.append("start with MEMBER_APP_ROLE_GUID in (select APP_ROLE_GUID from app_role) connect by prior APP_ROLE_GUID = MEMBER_APP_ROLE_GUID ");
            if (principalType != BIMemberType.AppRoleEntry) {
                query.append("union select APP_ROLE_GUID, 1 lvl from app_role ");
            }
        } else {
            if (principalType == BIMemberType.AppRoleEntry) {
                query.append("select app_role_guid, 1 lvl from BISEC_APP_ROLE_TO_APP_ROLE_MEM where SI_KEY = ? and MEMBER_APP_ROLE_GUID in (select APP_ROLE_GUID from app_role)");
            } else {
                query.append("select APP_ROLE_GUID, 1 lvl from app_role");
            }
        }

        query.append(") select b.name, b.display_name, b.description, a.lvl from app_role_hierarchy a, BISEC_APP_ROLE b where b.si_key = ? and b.app_role_guid = a.app_role_guid) ");

        // Search placeholders follow the final si_key placeholder, matching the binding order in
        // getGrantedAppRolesForPrincipals.
        String searchQuery = buildSearchQuery(attribute, values);
        if (!StringUtils.isEmpty(searchQuery)) {
            query.append(" WHERE ").append(searchQuery);
        }

        query.append(buildPaginationQuery(searchOptions, offset, pageSize));
        return query.toString();
    }

    /**
     * Returns the roles a user holds directly or through any of the given groups or IDCS app
     * roles, plus every role above them reached by climbing the role-to-role table. Example: the
     * user is in role A, A is a member of B, and B is a member of C, giving A, B and C; the outer
     * IN lists each role once even when it is reached twice. The final placeholder is siKey for
     * the hierarchy part.
     */
    private String getRolesForUserQuery(int noOfGroups, int noOfIdcsAppRoles) {
        StringBuilder query = new StringBuilder();
        addAppRoleMembersQuery(query, noOfGroups, noOfIdcsAppRoles);
        query.append(" select name, display_name, description from BISEC_APP_ROLE where APP_ROLE_GUID in (");
        query.append(" select APP_ROLE_GUID from APP_ROLE_MEMBERS union all select APP_ROLE_GUID from BISEC_APP_ROLE_TO_APP_ROLE_MEM where si_key = ?");
        query.append(" start with MEMBER_APP_ROLE_GUID in (select APP_ROLE_GUID from APP_ROLE_MEMBERS) connect by prior APP_ROLE_GUID = MEMBER_APP_ROLE_GUID)");
        return query.toString();
    }

    /**
     * The user condition is always present; group and IDCS conditions are OR-ed in only when their
     * counts are above zero. The closing two parentheses end the OR group and the WITH clause.
     */
    private void addAppRoleMembersQuery(StringBuilder query, int noOfGroups, int noOfIdcsAppRoles) {
        query.append("with APP_ROLE_MEMBERS as (select APP_ROLE_GUID from BISEC_APP_ROLE_MEMBER where SI_KEY = ?");
        query.append(" and ((MEMBER_TYPE = ? and LOWER(MEMBER_NAME) = ?)");
        addMemberQuery(query, noOfGroups);
        addMemberQuery(query, noOfIdcsAppRoles);
        query.append(")) ");
    }

    /**
     * For 2 members this appends " or (MEMBER_TYPE = ? and LOWER(MEMBER_NAME) in (?, ?))": the
     * last placeholder is followed by the closing parentheses of both the IN list and the OR
     * clause instead of a comma. Nothing is appended for zero.
     */
    private void addMemberQuery(StringBuilder query, int noOfMembers) {
        if (noOfMembers > 0) {
            query.append(" or (MEMBER_TYPE = ? and LOWER(MEMBER_NAME) in (");
            for (int i = 0; i < noOfMembers; i++) {
                query.append("?").append((i == (noOfMembers - 1)) ? "))" : ", ");
            }
        }
    }

    /**
     * This method is responsible for returning the application roles for the
     * user. The operation is performed in the database
     */
    @Override
    public Set<BIApplicationRoleEntry> getUserRoles(String userName, List<String> groupNames, List<String> idcsAppRoleNames) throws BIPolicyStoreException {
        Set<BIApplicationRoleEntry> roles = new LinkedHashSet<>();

        // A null or empty list counts as zero, which leaves its clause out of the query and its
        // values out of the binding below, keeping placeholders and bound values aligned.
        int noOfGroups = (groupNames == null || groupNames.isEmpty()) ? 0 : groupNames.size();
        int noOfIdcsAppRoles = (idcsAppRoleNames == null || idcsAppRoleNames.isEmpty()) ? 0 : idcsAppRoleNames.size();

        String query = getRolesForUserQuery(noOfGroups, noOfIdcsAppRoles);

        Connection connection = null;

        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                int index = 1;
                ps.setString(index++, siKey);
                ps.setString(index++, MemberType.UserEntry.name());
                // Names are lower-cased to meet the LOWER(MEMBER_NAME) comparisons, so membership
                // lookups ignore case.
                ps.setString(index++, userName.toLowerCase());
                if (noOfGroups > 0) {
                    ps.setString(index++, MemberType.GroupEntry.name());
                    for (String group : groupNames) {
                        ps.setString(index++, group.toLowerCase());
                    }
                }
                if (noOfIdcsAppRoles > 0) {
                    ps.setString(index++, MemberType.IDCSAppRoleEntry.name());
                    for (String idcsAppRole : idcsAppRoleNames) {
                        ps.setString(index++, idcsAppRole.toLowerCase());
                    }
                }
                // This last siKey fills the placeholder in the hierarchy part of the query.
                ps.setString(index++, siKey);

                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        BasicApplicationRoleEntry entry = new BasicApplicationRoleEntry(rs.getString("name"), rs.getString("display_name"), rs.getString("description"));
                        roles.add(entry);
                    }
                }
            }
        } catch (SQLException e) {
            log.severe("Error while fetching the application roles for user " + userName);
            throw new BIPolicyStoreException("OBI-SEC-00048", e, userName);
        } finally {
            closeConnection(connection);
        }
        return roles;
    }

    /**
     * Runs the query from getGrantedRolesForPrincipalsQuery, binding its placeholders in the same
     * order: siKey, the principal type unless the principals are app roles, the lower-cased
     * principal names, a hierarchy siKey when that part has one, the final siKey, then the search
     * values. totalCount is read from the TOTAL column of each row and stays 0 when no row
     * matches.
     */
    @Override
    public BISecuritySearchResults<BIApplicationRoleEntry> getGrantedAppRolesForPrincipals(Collection<String> principals, BIMemberType principalType, BISearchDescriptor searchDescriptor, PolicyStoreExecutionOptions executionOptions, BISearchOptions searchOptions) throws BIPolicyStoreException {
        Set<BIApplicationRoleEntry> roles = new LinkedHashSet<>();
        int offset = getOffset(searchOptions);
        int pageSize = getPageSize(searchOptions);

        BISearchAttribute attribute = searchDescriptor.getAttribute();
        Collection<String> values = searchDescriptor.getValues();

        int totalCount = 0;

        String query = getGrantedRolesForPrincipalsQuery(principalType, principals.size(), executionOptions, searchOptions, offset, pageSize, attribute, values);

        Connection connection = null;

        BISecuritySearchResults<BIApplicationRoleEntry> results;
        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                int index = 1;
                ps.setString(index++, siKey);
                if (principalType != BIMemberType.AppRoleEntry) {
                    ps.setString(index++, principalType.name());
                }
                for (String principalName : principals) {
                    ps.setString(index++, principalName.toLowerCase());
                }
                // The hierarchy part holds a placeholder only with indirects or for app-role
                // principals. The direct non-role case selects straight from app_role with no
                // placeholder.
                if (executionOptions.isIncludeIndirects() || principalType == BIMemberType.AppRoleEntry) {
                    ps.setString(index++, siKey);
                }
                ps.setString(index++, siKey);
                setSearchValuesInPreparedStatement(attribute, values, index, ps);

                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        BasicApplicationRoleEntry entry = new BasicApplicationRoleEntry(rs.getString("name"), rs.getString("display_name"), rs.getString("description"));
                        totalCount = rs.getInt("total");
                        roles.add(entry);
                    }
                }
                results = buildSearchResults(roles, offset, pageSize, totalCount);
            }
        } catch (SQLException e) {
            log.severe("Error while fetching the granted application roles for principals " + principals);
            throw new BIPolicyStoreException("OBI-SEC-00045", e);
        } finally {
            closeConnection(connection);
        }
        return results;
    }

    /**
     * Nests member roles under the named role through a self-join: a is the containing role and b
     * the member role, both found by lower-cased name within siKey. When either name matches no
     * role, the SELECT gives no row, and nothing is inserted for that member.
     */
    private void addAppRolesToAppRole(String appRoleName, Set<BIMemberEntry> members, Connection connection) throws BIPolicyStoreException, SQLException {
        String query = "insert into BISEC_APP_ROLE_TO_APP_ROLE_MEM (SI_KEY, APP_ROLE_GUID, MEMBER_APP_ROLE_GUID, MEMBERSHIP_ATTRS) select a.si_key, a.APP_ROLE_GUID, b.APP_ROLE_GUID, ? from BISEC_APP_ROLE a, BISEC_APP_ROLE b where a.si_key = ? and LOWER(a.name) = ? and a.si_key = b.si_key and LOWER(b.name) = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            for (BIMemberEntry member : members) {
                int index = 1;
                setJsonInPreparedStatement(member.getMembershipAttributes(), ps, index++);
                ps.setString(index++, siKey);
                ps.setString(index++, appRoleName.toLowerCase());
                ps.setString(index++, member.getMember().getName().toLowerCase());
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }

    /**
     * Builds the SQL for the permissions reachable from a list of roles. app_role_grants picks the
     * grants those roles hold. A permission qualifies when a Permission grant names it directly,
     * or when a PermissionSet grant names a set linked to it through BISEC_PERM_SET_PERMISSION_X.
     * The joins to the resource and resource type tables supply the names. Placeholders: siKey,
     * principal type, one per role, then the two grant type names.
     */
    private String getAppRolePermissionsQuery(int noOfAppRoles) {
        StringBuilder builder = new StringBuilder();
        builder.append("with app_role_grants as (select si_key, grant_type, grant_name from BISEC_PRINCIPAL_GRANT where si_key = ? and principal_type = ? and principal_name in (");
        builder.append(getParameterInQuery(noOfAppRoles)).append(")) ");
        builder.append("select c.name resource_type, b.name resource_name, a.actions from BISEC_PERMISSION a, BISEC_RESOURCE b, BISEC_RESOURCE_TYPE c ");
        builder.append("where (a.name in (select grant_name from app_role_grants where grant_type = ? and si_key = a.si_key) OR ");
        builder.append("a.permission_guid in (select c.permission_guid from app_role_grants a, BISEC_PERMISSION_SET b, BISEC_PERM_SET_PERMISSION_X c ");
        builder.append("where a.grant_type = ? and a.grant_name = b.name and b.si_key = a.si_key and b.permission_set_guid = c.permission_set_guid)) ");
        builder.append("and a.resource_guid = b.resource_guid and b.resource_type_guid = c.resource_type_guid");
        return builder.toString();
    }

    /**
     * Returns a comma-joined placeholder list: 3 gives "?,?,?" and 0 gives an empty string.
     */
    private String getParameterInQuery(int noOfValues) {
        StringJoiner joiner = new StringJoiner(",");
        for (int i = 0; i < noOfValues; i++) {
            joiner.add("?");
        }
        return joiner.toString();
    }

    /**
     * Role names are bound as given and compared without LOWER, so they must match the stored
     * PRINCIPAL_NAME exactly. Each row becomes a permission entry built from the resource name,
     * the resource type name and the actions.
     */
    @Override
    public Collection<BIPermissionEntry> getAppRolePermissions(Collection<String> appRoleNames) throws BIPolicyStoreException {
        Set<BIPermissionEntry> permissions = new HashSet<>();
        String query = getAppRolePermissionsQuery(appRoleNames.size());
        Connection connection = null;

        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                int index = 1;
                ps.setString(index++, siKey);
                ps.setString(index++, PrincipalType.ApplicationRole.name());
                for (String roleName : appRoleNames) {
                    ps.setString(index++, roleName);
                }
                ps.setString(index++, GrantType.Permission.name());
                ps.setString(index++, GrantType.PermissionSet.name());

                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        BasicPermissionEntry entry = new BasicPermissionEntry(rs.getString("resource_name"), rs.getString("resource_type"), rs.getString("actions"));
                        permissions.add(entry);
                    }
                }
            }
        } catch (SQLException e) {
            log.severe("Error while fetching the permissions for application roles " + appRoleNames);
            throw new BIPolicyStoreException("OBI-SEC-00049", e, appRoleNames.toString());
        } finally {
            closeConnection(connection);
        }
        return permissions;
    }

    /**
     * Builds the SQL for members of the named roles; parent_role holds those roles. With
     * indirects, app_role_hierarchy walks down through nested roles: the parents get lvl 0 and
     * each nested role gets its depth. Users, groups and IDCS roles of a role at depth n get lvl
     * n+1. Nested roles are listed at their own depth, with the parents excluded by lvl != 0.
     * Without indirects, every row has lvl 1: the parents' direct non-role members and their
     * immediate nested roles.
     */
    private String getAppRolesMembersQuery(Set<MemberType> memberTypes, PolicyStoreExecutionOptions executionOptions, BISearchOptions searchOptions, int offset, int pageSize, int noOfAppRoles, BISearchAttribute attribute, Collection<String> values) {
        StringBuilder query = new StringBuilder();
        StringJoiner union = new StringJoiner(" union all ");
        StringBuilder appRoleMembersQuery = new StringBuilder();
        StringBuilder appRoleToappRoleMembersQuery = new StringBuilder();

        query.append("select ");
        if (pageSize > 0) {
            query.append("/*+ first_rows(").append(pageSize).append(") */ ");
        }

        query.append("name, display_name, description, type, lvl, COUNT(*) OVER() as TOTAL from (");

        if (executionOptions.isIncludeIndirects()) {
            query.append("with parent_role as (select APP_ROLE_GUID from BISEC_APP_ROLE where SI_KEY = ? and lower(name) in (").append(getParameterInQuery(noOfAppRoles)).append(")), ");
            query.append("app_role_hierarchy as (select MEMBER_APP_ROLE_GUID app_role_guid, level lvl from BISEC_APP_ROLE_TO_APP_ROLE_MEM where SI_KEY = ? ");
            // PRIOR MEMBER_APP_ROLE_GUID = APP_ROLE_GUID makes each next row one whose containing
            // role is the previous row's member, so the walk goes down. Example: P contains Q and
            // Q contains R, giving Q at 1 and R at 2. A user in R then gets lvl 3 and counts as
            // indirect.
            query.append("start with APP_ROLE_GUID in (select APP_ROLE_GUID from parent_role) connect by prior MEMBER_APP_ROLE_GUID = APP_ROLE_GUID union select APP_ROLE_GUID, 0 lvl from parent_role) ");
            if (memberTypes.contains(MemberType.UserEntry) || memberTypes.contains(MemberType.GroupEntry) || memberTypes.contains(MemberType.IDCSAppRoleEntry)) {
                appRoleMembersQuery.append("select b.member_name name, b.member_name display_name, b.member_name description, b.MEMBER_TYPE type, a.lvl+1 lvl from app_role_hierarchy a, BISEC_APP_ROLE_MEMBER b ");
                // The IN list has one placeholder per requested type, including AppRoleEntry when
                // requested. getAppRolesMembers binds every type name by iterating the same set.
                appRoleMembersQuery.append("where b.si_key = ? and b.APP_ROLE_GUID = a.app_role_guid and b.MEMBER_TYPE in (").append(getParameterInQuery(memberTypes.size())).append(")");
            }
            if (memberTypes.contains(MemberType.AppRoleEntry)) {
                // The type column is a placeholder filled with the AppRoleEntry name, so these
                // rows can be told apart from stored member rows.
                appRoleToappRoleMembersQuery.append("select b.name, b.display_name, b.description, ? type, a.lvl from app_role_hierarchy a, BISEC_APP_ROLE b where b.si_key = ? and b.app_role_guid = a.app_role_guid and a.lvl != 0 ");
            }
        } else {
            query.append("with parent_role as (select APP_ROLE_GUID from BISEC_APP_ROLE where SI_KEY = ? and lower(name) in (").append(getParameterInQuery(noOfAppRoles)).append(")), ");
            query.append("app_role_hierarchy as (select MEMBER_APP_ROLE_GUID app_role_guid from BISEC_APP_ROLE_TO_APP_ROLE_MEM where SI_KEY = ? ");
            query.append("and APP_ROLE_GUID in (select APP_ROLE_GUID from parent_role)) ");
            if (memberTypes.contains(MemberType.UserEntry) || memberTypes.contains(MemberType.GroupEntry) || memberTypes.contains(MemberType.IDCSAppRoleEntry)) {
                appRoleMembersQuery.append("select b.member_name name, b.member_name display_name, b.member_name description, b.MEMBER_TYPE type, 1 lvl from parent_role a, BISEC_APP_ROLE_MEMBER b ");
                appRoleMembersQuery.append("where b.si_key = ? and b.APP_ROLE_GUID = a.APP_ROLE_GUID and b.MEMBER_TYPE in (").append(getParameterInQuery(memberTypes.size())).append(")");
            }
            if (memberTypes.contains(MemberType.AppRoleEntry)) {
                appRoleToappRoleMembersQuery.append("select b.name, b.display_name, b.description, ? type, 1 lvl from app_role_hierarchy a, BISEC_APP_ROLE b where b.si_key = ? and b.app_role_guid = a.app_role_guid ");
            }
        }

        // A branch joins the UNION ALL only when one of its types was requested.
        if (appRoleMembersQuery.length() > 0) {
            union.add(appRoleMembersQuery);
        }
        if (appRoleToappRoleMembersQuery.length() > 0) {
            union.add(appRoleToappRoleMembersQuery);
        }
        query.append(union);
        query.append(") ");

        String searchQuery = buildSearchQuery(attribute, values);
        if (!StringUtils.isEmpty(searchQuery)) {
            query.append(" WHERE ").append(searchQuery);
        }

        query.append(buildPaginationQuery(searchOptions, offset, pageSize));
        return query.toString();
    }

    /**
     * Batches one insert per role, with the GUID generated by sys_guid(). The built-in
     * AuthenticatedUser name, in any case, is never inserted; it only sets CANNOT_CREATE_AUTH_ROLE
     * on the status. The final status update is given the full input count, including any skipped
     * built-in role.
     */
    @Override
    public BIPolicyStoreStatus createAppRoles(Collection<? extends BIApplicationRoleEntry> roles) throws BIPolicyStoreException {
        BIPolicyStoreStatus status = new BIPolicyStoreStatus();
        String query = "insert into BISEC_APP_ROLE (APP_ROLE_GUID, SI_KEY, NAME, DISPLAY_NAME, DESCRIPTION, EXTENDED_ATTRS) values (sys_guid(), ?, ?, ?, ?, ? )";

        Connection connection = null;

        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                for (BIApplicationRoleEntry role : roles) {
                    if (role.getName().equalsIgnoreCase("AuthenticatedUser")) {
                        status.setOperationStatusCode(BIPolicyStoreStatusCode.CANNOT_CREATE_AUTH_ROLE);
                        continue;
                    }
                    int index = 1;
                    ps.setString(index++, siKey);
                    ps.setString(index++, role.getName());
                    ps.setString(index++, role.getDisplayName());
                    ps.setString(index++, role.getDescription());
                    setJsonInPreparedStatement(role.getAppRoleExtendedAttributes(), ps, index++);
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        } catch (SQLException e) {
            log.severe("Error while creating app roles " + e.getMessage());
            throw new BIPolicyStoreException("OBI-SEC-99999", e);
        } finally {
            closeConnection(connection);
        }
        status.updateOperationStatusCode(roles.size());
        return status;
    }

    @Override
    public BIPolicyStoreStatus deleteAppRoles(Collection<String> roles) throws BIPolicyStoreException {
        BIPolicyStoreStatus status = new BIPolicyStoreStatus();
        // Example: for AuthenticatedUser, Sales and HR the count is 2, so the SQL gets two
        // placeholders and binds sales and hr. If both rows are deleted, the status keeps
        // CANNOT_DELETE_AUTH_ROLE, because SUCCESS is set only when the built-in role was absent.
        int noOfAppRoles = roles.size();
        boolean hasAuthRole = false;
        for (String role : roles) {
            if (role.equalsIgnoreCase("AuthenticatedUser")) {
                hasAuthRole = true;
                noOfAppRoles--;
            }
        }
        // A request naming only the built-in role returns before any connection is opened.
        if (hasAuthRole && noOfAppRoles == 0) {
            status.setOperationStatusCode(BIPolicyStoreStatusCode.CANNOT_DELETE_AUTH_ROLE);
            return status;
        }
        StringBuilder builder = new StringBuilder("delete from BISEC_APP_ROLE where si_key = ? and lower(name) in (");
        // The placeholder count leaves out every occurrence of the name, to match the names the
        // loop binds.
        builder.append(getParameterInQuery(noOfAppRoles)).append(")");
        String query = builder.toString();

        Connection connection = null;

        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                int index = 1;
                ps.setString(index++, siKey);
                for (String role : roles) {
                    if (role.equalsIgnoreCase("AuthenticatedUser")) {
                        status.setOperationStatusCode(BIPolicyStoreStatusCode.CANNOT_DELETE_AUTH_ROLE);
                        continue;
                    }
                    ps.setString(index++, role.toLowerCase());
                }
                int deletedCount = ps.executeUpdate();
                // The status compares the rows deleted with the number of roles bound.
                if (deletedCount == 0) {
                    status.setOperationStatusCode(BIPolicyStoreStatusCode.FAILED);
                } else if (deletedCount < noOfAppRoles) {
                    status.setOperationStatusCode(BIPolicyStoreStatusCode.PARTIAL_SUCCESS);
                } else if (!hasAuthRole) {
                    status.setOperationStatusCode(BIPolicyStoreStatusCode.SUCCESS);
                }
            }

        } catch (SQLException e) {
            log.severe("Error while deleting app roles " + e.getMessage());
            throw new BIPolicyStoreException("OBI-SEC-99999", e);
        } finally {
            closeConnection(connection);
        }
        return status;
    }

    /**
     * Writes plain members and nested roles in two batches on one connection with auto-commit off,
     * so outside a session both commit together or are rolled back together. Inside a session it
     * neither commits nor rolls back, and on error it leaves that decision to the session owner.
     */
    @Override
    public BIPolicyStoreStatus addAppRoleMembers(String appRoleName, Collection<? extends BIMemberEntry> members) throws BIPolicyStoreException {
        BIPolicyStoreStatus status = new BIPolicyStoreStatus();
        Connection connection = null;
        // Inside a session auto-commit is already off, and the session owns the transaction.
        boolean ownTransaction = false;

        try {
            connection = getConnection();
            // getAutoCommit is true only for a per-operation connection, because startSession
            // turns auto-commit off. This decides who commits.
            ownTransaction = connection.getAutoCommit();
            connection.setAutoCommit(false);
            Set<BIMemberEntry> memberAppRoles = new HashSet<>();

            // Add the basic user entries and group entries
            addAppRoleMembers(appRoleName, members, memberAppRoles, connection);

            // Add the app role members
            if (memberAppRoles != null && !memberAppRoles.isEmpty()) {
                addAppRolesToAppRole(appRoleName, memberAppRoles, connection);
            }
            if (ownTransaction) {
                connection.commit();
            }
        } catch (SQLException e) {
            log.severe("Error while adding members to application role " + appRoleName);
            try {
                if (connection != null && ownTransaction) {
                    connection.rollback();
                }
            } catch (SQLException e1) {
                log.severe("Error while rolling back adding members to application role " + appRoleName);
            }
            throw new BIPolicyStoreException("OBI-SEC-99999", e);
        } finally {
            try {
                if (connection != null && ownTransaction) {
                    // When this method began the transaction, auto-commit is turned back on
                    // whether the work was committed or rolled back.
                    connection.setAutoCommit(true);
                }
            } catch (SQLException e) {
                log.warning("Error while setting auto commit to true!!");
            }
            closeConnection(connection);
        }
        return status;
    }

    /**
     * Splits the members into nested roles and the rest, and deletes the rest first. The nested
     * roles are deleted only when that step did not return FAILED. The status holds the code of
     * the last step run; when every member is a role, only the second step sets it. Transaction
     * handling follows addAppRoleMembers.
     */
    @Override
    public BIPolicyStoreStatus deleteAppRoleMembers(String appRoleName, Collection<? extends BIMemberEntry> members) throws BIPolicyStoreException {
        BIPolicyStoreStatus status = new BIPolicyStoreStatus();
        Connection connection = null;
        // Inside a session auto-commit is already off, and the session owns the transaction.
        boolean ownTransaction = false;

        try {
            connection = getConnection();
            ownTransaction = connection.getAutoCommit();
            connection.setAutoCommit(false);
            // Separate out the app role members
            List<BIMemberEntry> memberAppRoles = fetchAppRoleToAppRoleMembers(members);

            // Remove the app roles from regular members
            List<BIMemberEntry> membersCopy = new ArrayList<>(members);
            // removeAll uses equals on the member entries, so the copy keeps every member not
            // found in memberAppRoles.
            membersCopy.removeAll(memberAppRoles);

            BIPolicyStoreStatusCode statusCode = BIPolicyStoreStatusCode.SUCCESS;
            // Remove the regular members
            if (!membersCopy.isEmpty()) {
                statusCode = deleteAppRoleMembers(appRoleName, membersCopy, connection);
                status.setOperationStatusCode(statusCode);
            }

            // Remove the members that are app role members
            if (!memberAppRoles.isEmpty() && statusCode != BIPolicyStoreStatusCode.FAILED) {
                statusCode = deleteAppRolesFromAppRole(appRoleName, memberAppRoles, connection);
                status.setOperationStatusCode(statusCode);
            }
            if (ownTransaction) {
                connection.commit();
            }
        } catch (SQLException e) {
            log.severe("Error while deleting app role members " + appRoleName);
            try {
                if (connection != null && ownTransaction) {
                    connection.rollback();
                }
            } catch (SQLException e1) {
                log.severe("Error while rolling back deleting app role membersu  " + appRoleName);
            }
            throw new BIPolicyStoreException("OBI-SEC-99999", e);
        } finally {
            try {
                if (connection != null && ownTransaction) {
                    connection.setAutoCommit(true);
                }
            } catch (SQLException e) {
                log.warning("Error while setting auto commit to true!!");
            }
            closeConnection(connection);
        }
        return status;
    }

    /**
     * Keeps only the members whose type resolves to AppRoleEntry, in input order. Members with no
     * known type are left out.
     */
    private List<BIMemberEntry> fetchAppRoleToAppRoleMembers(Collection<? extends BIMemberEntry> members) {
        List<BIMemberEntry> memberAppRoles = new ArrayList<>();
        members.forEach((member) -> {
            MemberType memberType = MemberType.getMemberType(member.getMember());
            if (memberType != null && memberType == MemberType.AppRoleEntry) {
                memberAppRoles.add(member);
            }
        });
        return memberAppRoles;
    }

    /**
     * Binds siKey and the role name, then a lower-cased name and a type name per member, in the
     * order the OR clauses were built. Example: 3 members with 2 rows deleted gives
     * PARTIAL_SUCCESS; 0 rows gives FAILED; 3 or more gives SUCCESS.
     */
    private BIPolicyStoreStatusCode deleteAppRoleMembers(String appRoleName, Collection<? extends BIMemberEntry> members, Connection connection) throws SQLException {
        String query = buildDeleteAppRoleMembersQuery(members);
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            int index = 1;
            ps.setString(index++, siKey);
            ps.setString(index++, appRoleName.toLowerCase());
            int noOfMembers = members.size();
            for (BIMemberEntry member : members) {
                MemberType memberType = MemberType.getMemberType(member.getMember());
                ps.setString(index++, member.getMember().getName().toLowerCase());
                ps.setString(index++, memberType.name());
            }
            int deletedCount = ps.executeUpdate();
            if (deletedCount == 0) {
                return BIPolicyStoreStatusCode.FAILED;
            } else if (deletedCount < noOfMembers) {
                return BIPolicyStoreStatusCode.PARTIAL_SUCCESS;
            } else {
                return BIPolicyStoreStatusCode.SUCCESS;
            }
        }
    }

    /**
     * Deletes by Oracle rowid because the role is given by name: the inner join resolves the name
     * to its GUID within siKey. Each member whose type is known and is not an app role adds one OR
     * clause matching both name and type.
     */
    private String buildDeleteAppRoleMembersQuery(Collection<? extends BIMemberEntry> members) {
        StringBuilder builder = new StringBuilder("delete from BISEC_APP_ROLE_MEMBER where rowid in (select a.rowid from BISEC_APP_ROLE_MEMBER a, BISEC_APP_ROLE b ");
        builder.append("where a.si_key = ? and a.si_key = b.si_key and lower(b.name) = ? and a.app_role_guid = b.app_role_guid and (");
        StringJoiner joiner = new StringJoiner(" or ");
        members.forEach((member) -> {
            MemberType memberType = MemberType.getMemberType(member.getMember());
            if (memberType != null && memberType != MemberType.AppRoleEntry) {
                joiner.add("(lower(a.member_name) = ? and a.member_type = ?)");
            }
        });
        builder.append(joiner).append("))");
        return builder.toString();
    }

    /**
     * Binds siKey and the containing role's name, then one lower-cased role name per member. It
     * compares the deleted row count with the member count in the same way as the plain member
     * delete.
     */
    private BIPolicyStoreStatusCode deleteAppRolesFromAppRole(String appRoleName, Collection<? extends BIMemberEntry> members, Connection connection) throws SQLException {
        String query = buildDeleteAppRolesFromAppRoleQuery(members);
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            int index = 1;
            ps.setString(index++, siKey);
            ps.setString(index++, appRoleName.toLowerCase());
            int noOfMembers = members.size();
            for (BIMemberEntry member : members) {
                ps.setString(index++, member.getMember().getName().toLowerCase());
            }
            int deletedCount = ps.executeUpdate();
            if (deletedCount == 0) {
                return BIPolicyStoreStatusCode.FAILED;
            } else if (deletedCount < noOfMembers) {
                return BIPolicyStoreStatusCode.PARTIAL_SUCCESS;
            } else {
                return BIPolicyStoreStatusCode.SUCCESS;
            }
        }
    }

    /**
     * b is the containing role and c the member roles, both found by name. The rowid subquery
     * picks the link rows between them within one key.
     */
    private String buildDeleteAppRolesFromAppRoleQuery(Collection<? extends BIMemberEntry> members) {
        StringBuilder builder = new StringBuilder("delete from BISEC_APP_ROLE_TO_APP_ROLE_MEM where rowid in ");
        builder.append("(select a.rowid from BISEC_APP_ROLE_TO_APP_ROLE_MEM a, BISEC_APP_ROLE b, BISEC_APP_ROLE c ");
        builder.append("where a.si_key = ? and a.si_key = b.si_key and a.si_key = c.si_key and lower(b.name) = ? ");
        builder.append("and a.app_role_guid = b.app_role_guid and lower(c.name) in (");
        builder.append(getParameterInQuery(members.size())).append(") and a.member_app_role_guid = c.app_role_guid)");
        return builder.toString();
    }

    /**
     * The descriptor's values are used as the names of the roles whose user members are wanted,
     * not as a filter on users. A new BasicSearchDescriptor is passed as the filter.
     */
    @Override
    public BISecuritySearchResults<BIUserEntry> searchUsersForAppRole(BISearchDescriptor descriptor, PolicyStoreExecutionOptions executionOptions, BISearchOptions searchOptions) throws BIPolicyStoreException {
        return this.<BIUserEntry> getAppRolesMembers(Collections.singleton(MemberType.UserEntry), descriptor.getValues(), new BasicSearchDescriptor(), executionOptions, searchOptions);
    }

    /**
     * An empty siKey is stored as "default". Display name, description and actions are stored as
     * SQL NULL when empty.
     */
    @Override
    public BIPolicyStoreStatus createResourceTypes(Collection<BIResourceType> resourceTypes) throws BIPolicyStoreException {
        BIPolicyStoreStatus status = new BIPolicyStoreStatus();
        String resourcesQuery = "INSERT INTO BISEC_RESOURCE_TYPE (RESOURCE_TYPE_GUID, SI_KEY, NAME, DISPLAY_NAME, DESCRIPTION, ACTIONS) VALUES (SYS_GUID(), ?, ?, ?, ?, ?)";

        Connection connection = null;
        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(resourcesQuery)) {
                for (BIResourceType resourceType : resourceTypes) {
                    int index = 1;
                    ps.setString(index++, StringUtils.isEmpty(siKey) ? "default" : siKey);
                    ps.setString(index++, resourceType.getName());
                    setValueInPreparedStatement(resourceType.getDisplayName(), ps, index++);
                    setValueInPreparedStatement(resourceType.getDescription(), ps, index++);
                    setValueInPreparedStatement(resourceType.getActions(), ps, index++);
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        } catch (SQLException e) {
            log.severe("Error while creating resource types " + e.getMessage());
            throw new BIPolicyStoreException("OBI-SEC-99999", e);
        } finally {
            closeConnection(connection);
        }
        status.updateOperationStatusCode(resourceTypes.size());
        return status;
    }

    /**
     * Each INSERT ... SELECT looks up the resource type GUID by type name within the same key, so
     * a resource naming an unknown type inserts no row and raises no error. The key falls back to
     * "default" when empty.
     */
    @Override
    public BIPolicyStoreStatus createResources(Collection<BIResource> resources) throws BIPolicyStoreException {
        BIPolicyStoreStatus status = new BIPolicyStoreStatus();
        String resourcesQuery = "INSERT INTO BISEC_RESOURCE (RESOURCE_GUID, SI_KEY, RESOURCE_TYPE_GUID, NAME, DISPLAY_NAME, DESCRIPTION) "
            + "SELECT SYS_GUID(), SI_KEY, RESOURCE_TYPE_GUID, ?, ?, ? FROM BISEC_RESOURCE_TYPE WHERE SI_KEY = ? AND NAME = ?";

        Connection connection = null;
        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(resourcesQuery)) {
                for (BIResource resource : resources) {
                    int index = 1;
                    ps.setString(index++, resource.getName());
                    setValueInPreparedStatement(resource.getDisplayName(), ps, index++);
                    setValueInPreparedStatement(resource.getDescription(), ps, index++);
                    ps.setString(index++, StringUtils.isEmpty(siKey) ? "default" : siKey);
                    ps.setString(index++, resource.getResourceTypeName());
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        } catch (SQLException e) {
            log.severe("Error while creating resources " + e.getMessage());
            throw new BIPolicyStoreException("OBI-SEC-99999", e);
        } finally {
            closeConnection(connection);
        }
        status.updateOperationStatusCode(resources.size());
        return status;
    }

    /**
     * The resource GUID is looked up by resource name within the key, so a permission whose
     * resource does not exist inserts nothing. Names are matched exactly, not lower-cased.
     */
    @Override
    public BIPolicyStoreStatus createPermissions(Collection<BIPermissionEntry> permissions) throws BIPolicyStoreException {
        BIPolicyStoreStatus status = new BIPolicyStoreStatus();
        String permissionsQuery = "INSERT INTO BISEC_PERMISSION (PERMISSION_GUID, SI_KEY, RESOURCE_GUID, NAME, ACTIONS) "
            + "SELECT SYS_GUID(), SI_KEY, RESOURCE_GUID, ?, ? FROM BISEC_RESOURCE WHERE SI_KEY = ? AND NAME = ?";

        Connection connection = null;
        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(permissionsQuery)) {
                for (BIPermissionEntry permission : permissions) {
                    int index = 1;
                    ps.setString(index++, permission.getName());
                    setValueInPreparedStatement(permission.getActions(), ps, index++);
                    ps.setString(index++, StringUtils.isEmpty(siKey) ? "default" : siKey);
                    ps.setString(index++, permission.getResourceName());
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        } catch (SQLException e) {
            log.severe("Error while creating permissions " + e.getMessage());
            throw new BIPolicyStoreException("OBI-SEC-99999", e);
        } finally {
            closeConnection(connection);
        }
        status.updateOperationStatusCode(permissions.size());
        return status;
    }

    /**
     * A batched insert with generated GUIDs. An empty display name or description is stored as
     * NULL, and an empty key as "default".
     */
    @Override
    public BIPolicyStoreStatus createPermissionSets(Collection<BIPermissionSetEntry> permissionSets) throws BIPolicyStoreException {
        BIPolicyStoreStatus status = new BIPolicyStoreStatus();
        String permissionSetsQuery = "INSERT INTO BISEC_PERMISSION_SET (PERMISSION_SET_GUID, SI_KEY, NAME, DISPLAY_NAME, DESCRIPTION) "
            + "VALUES (SYS_GUID(), ?, ?, ?, ?)";

        Connection connection = null;
        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(permissionSetsQuery)) {
                for (BIPermissionSetEntry permissionSet : permissionSets) {
                    int index = 1;
                    ps.setString(index++, StringUtils.isEmpty(siKey) ? "default" : siKey);
                    ps.setString(index++, permissionSet.getName());
                    setValueInPreparedStatement(permissionSet.getDisplayName(), ps, index++);
                    setValueInPreparedStatement(permissionSet.getDescription(), ps, index++);
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        } catch (SQLException e) {
            log.severe("Error while creating permission sets " + e.getMessage());
            throw new BIPolicyStoreException("OBI-SEC-99999", e);
        } finally {
            closeConnection(connection);
        }
        status.updateOperationStatusCode(permissionSets.size());
        return status;
    }

    /**
     * Links the set to each permission through a join of the set and permission tables on name and
     * key. If either name is unknown, the SELECT gives no row and no link is stored.
     */
    @Override
    public BIPolicyStoreStatus addPermissionsToPermissionSet(String permissionSet, Collection<BIPermissionEntry> permissions) throws BIPolicyStoreException {
        BIPolicyStoreStatus status = new BIPolicyStoreStatus();
        String permSetToPermsQuery = "INSERT INTO BISEC_PERM_SET_PERMISSION_X (SI_KEY, PERMISSION_SET_GUID, PERMISSION_GUID) "
            + "SELECT A.SI_KEY, A.PERMISSION_SET_GUID, B.PERMISSION_GUID FROM BISEC_PERMISSION_SET A, BISEC_PERMISSION B "
            + "WHERE A.SI_KEY = ? AND A.SI_KEY = B.SI_KEY AND A.NAME = ? AND B.NAME = ?";

        Connection connection = null;
        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(permSetToPermsQuery)) {
                for (BIPermissionEntry permission : permissions) {
                    int index = 1;
                    ps.setString(index++, StringUtils.isEmpty(siKey) ? "default" : siKey);
                    ps.setString(index++, permissionSet);
                    ps.setString(index++, permission.getName());
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        } catch (SQLException e) {
            log.severe("Error while adding permissions to permission set " + e.getMessage());
            throw new BIPolicyStoreException("OBI-SEC-99999", e);
        } finally {
            closeConnection(connection);
        }
        status.updateOperationStatusCode(permissions.size());
        return status;
    }

    /**
     * Stores one grant row per grant, with the role as principal of type ApplicationRole. Role and
     * grant names keep their case, while removeGrantsFromApplicationRole compares them
     * lower-cased. Grant attributes are stored as JSON text or NULL.
     */
    @Override
    public BIPolicyStoreStatus addGrantsToApplicationRole(String appRoleName, Collection<BIPrincipalGrant> grants) throws BIPolicyStoreException {
        BIPolicyStoreStatus status = new BIPolicyStoreStatus();
        String permSetToPermsQuery = "INSERT INTO BISEC_PRINCIPAL_GRANT (SI_KEY, PRINCIPAL_NAME, PRINCIPAL_TYPE, GRANT_NAME, GRANT_TYPE, GRANT_ATTRS) "
            + "VALUES (?, ?, ?, ?, ?, ?)";

        Connection connection = null;
        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(permSetToPermsQuery)) {
                for (BIPrincipalGrant grant : grants) {
                    int index = 1;
                    ps.setString(index++, siKey);
                    ps.setString(index++, appRoleName);
                    ps.setString(index++, PrincipalType.ApplicationRole.name());
                    ps.setString(index++, grant.getGrantName());
                    ps.setString(index++, grant.getGrantType().name());
                    setJsonInPreparedStatement(grant.getGrantAttributes(), ps, index++);
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        } catch (SQLException e) {
            log.severe("Error while adding grants to application role " + e.getMessage());
            throw new BIPolicyStoreException("OBI-SEC-99999", e);
        } finally {
            closeConnection(connection);
        }
        status.updateOperationStatusCode(grants.size());
        return status;
    }

    /**
     * Json.createValue turns each key and value into a JSON string whose text is quoted and
     * escaped, so a map {k=v} gives {"k":"v"}. A null key or value becomes the string "null"
     * through String.valueOf. Pair order follows the map's iteration order.
     */
    private String convertMapToJson(Map<String, String> map) {
        StringJoiner joiner = new StringJoiner(",");
        StringBuilder json = new StringBuilder("{");
        map.forEach((key, value) -> {
            StringBuilder builder = new StringBuilder();
            builder.append(Json.createValue(String.valueOf(key))).append(":").append(Json.createValue(String.valueOf(value)));
            joiner.add(builder);
        });
        json.append(joiner).append("}");
        return json.toString();
    }

    /**
     * A null or empty map is written as a NULL of type CLOB for the JSON attribute columns.
     * Otherwise the JSON text is bound as a string.
     */
    private void setJsonInPreparedStatement(Map<String, String> attributes, PreparedStatement ps, int index) throws SQLException {
        if (attributes == null || attributes.isEmpty()) {
            ps.setNull(index, Types.CLOB);
        } else {
            ps.setString(index, convertMapToJson(attributes));
        }
    }

    /**
     * Null or empty text, as judged by StringUtils.isEmpty, is stored as NULL rather than as an
     * empty string.
     */
    private void setValueInPreparedStatement(String value, PreparedStatement ps, int index) throws SQLException {
        if (StringUtils.isEmpty(value)) {
            ps.setNull(index, Types.VARCHAR);
        } else {
            ps.setString(index, value);
        }
    }

    /**
     * Binds the search values after the caller's fixed placeholders, starting at index, in the
     * same count and order as buildSearchQuery: one per value for NAME or DISPLAY_NAME, two for
     * any other attribute. Each '*' becomes the LIKE wildcard '%', and the value is lower-cased to
     * meet the LOWER() comparisons; for example, Sales* binds sales%. A list holding a lone '*'
     * binds nothing, because that filter was left out.
     */
    private void setSearchValuesInPreparedStatement(BISearchAttribute attribute, Collection<String> values, int index, PreparedStatement ps) throws SQLException {
        if (values != null && !values.contains("*")) {
            for (String value : values) {
                String regex = (value.indexOf("*") == -1) ? value : value.replace("*", "%");
                ps.setString(index++, regex.toLowerCase());
                if (attribute != BISearchAttribute.NAME && attribute != BISearchAttribute.DISPLAY_NAME) {
                    ps.setString(index++, regex.toLowerCase());
                }
            }
        }
    }

    /**
     * Returns roles filtered by name or display name. When the search would match it, a synthetic
     * AuthenticatedUser entry, which has no table row, is put at the head of the first page.
     */
    @Override
    public BISecuritySearchResults<BIApplicationRoleEntry> searchAppRoles(BISearchDescriptor descriptor, PolicyStoreExecutionOptions executionOptions, BISearchOptions searchOptions) throws BIPolicyStoreException {
        List<BIApplicationRoleEntry> roles = new ArrayList<>();
        BISearchAttribute attribute = descriptor.getAttribute();
        Collection<String> values = descriptor.getValues();
        boolean roleMatched = doesSearchMatchAuthenticatedRole(descriptor.getAttribute(), values);
        int offset = getOffset(searchOptions);
        int pageSize = getPageSize(searchOptions);
        // offset is -1 when no paging is requested, and that also counts as the first page.
        boolean firstPage = offset <= 0;
        if (roleMatched && firstPage) {
            roles.add(new BasicAuthenticatedRoleEntry("AuthenticatedUser", "Authenticated User", ""));
        }

        // The synthetic entry uses the first slot of the whole result, so later pages start one
        // SQL row earlier, the first page is trimmed to the page size and the reported total is
        // one larger.
        String sql = buildSearchRolesQuery(attribute, values, searchOptions, (roleMatched && !firstPage) ? (offset - 1) : offset, pageSize);
        Connection connection = null;
        int totalCount = 0;
        try {
            connection = getConnection();
            int index = 1;
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                ps.setString(index++, siKey);
                // index is passed by value, so the search binds start at 2, right after siKey.
                setSearchValuesInPreparedStatement(attribute, values, index, ps);

                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        BasicApplicationRoleEntry entry = new BasicApplicationRoleEntry(rs.getString("name"), rs.getString("display_name"), rs.getString("description"));
                        totalCount = rs.getInt("total");
                        roles.add(entry);
                    }
                }
            }
            // Example: with page size 10 on page 1 and the synthetic entry, the SQL returns up to
            // 10 rows, the list holds 11, and the last one is dropped. On page 2 the SQL offset is
            // 9, so the role dropped from page 1 opens page 2.
            if (pageSize > 0 && roles.size() > pageSize) {
                roles.remove(roles.size() - 1);
            }
            return buildSearchResults(roles, offset, pageSize,(roleMatched) ? totalCount + 1 : totalCount);
        } catch (SQLException e) {
            log.severe("Error while searching application roles for query " + values.toString());
            throw new BIPolicyStoreException("OBI-SEC-00042", e, values.toString());
        } finally {
            closeConnection(connection);
        }
    }

    /**
     * The search filter goes in parentheses after the key condition, so its OR terms stay under
     * the SI_KEY test; ordering and paging follow.
     */
    private String buildSearchRolesQuery(BISearchAttribute attribute, Collection<String> values, BISearchOptions searchOptions, int offset, int pageSize) {
        StringBuilder query = new StringBuilder();
        query.append("select ");
        if (pageSize > 0) {
            query.append("/*+ first_rows(").append(pageSize).append(") */ ");
        }
        query.append("name, display_name, description, COUNT(*) OVER() as TOTAL from BISEC_APP_ROLE where SI_KEY = ? ");
        String searchQuery = buildSearchQuery(attribute, values);
        if (!StringUtils.isEmpty(searchQuery)) {
            query.append("AND (").append(searchQuery).append(")");
        }
        query.append(buildPaginationQuery(searchOptions, offset, pageSize));
        return query.toString();
    }

    /**
     * Builds OR-joined LIKE tests: one per value on the chosen column, or a name test and a
     * display-name test per value for other attributes. Example: two values on NAME give "
     * LOWER(NAME) LIKE ? OR LOWER(NAME) LIKE ?". Returns an empty string, meaning no filter, for
     * null or empty values or when any value is '*'.
     */
    private String buildSearchQuery(BISearchAttribute attribute, Collection<String> values) {
        StringBuilder query = new StringBuilder();
        int noOfValues = (values == null) ? 0 : values.size();
        if (values != null && !values.isEmpty() && !values.contains("*")) {
            if (attribute == BISearchAttribute.DISPLAY_NAME) {
                query.append(" LOWER(DISPLAY_NAME) LIKE ?");
                for (int i = 0; i < noOfValues - 1; i++) {
                    query.append(" OR LOWER(DISPLAY_NAME) LIKE ?");
                }
            } else if (attribute == BISearchAttribute.NAME) {
                query.append(" LOWER(NAME) LIKE ?");
                for (int i = 0; i < noOfValues - 1; i++) {
                    query.append(" OR LOWER(NAME) LIKE ?");
                }
            } else {
                query.append(" LOWER(NAME) LIKE ? OR LOWER(DISPLAY_NAME) LIKE ?");
                for (int i = 0; i < noOfValues - 1; i++) {
                    query.append(" OR LOWER(NAME) LIKE ? OR LOWER(DISPLAY_NAME) LIKE ?");
                }
            }
        }
        return query.toString();
    }

    /**
     * Appends ORDER BY and the Oracle row limiting clause only when search options exist. The sort
     * column is name for any attribute other than display name or description, and the order is
     * descending unless it is ASC. Example: offset 40 and page size 20 give "offset 40 rows fetch
     * first 20 rows only". An offset of -1 or a page size of 0 leaves that part out.
     */
    private String buildPaginationQuery(BISearchOptions searchOptions, int offset, int pageSize) {
        StringBuilder query = new StringBuilder();
        if (searchOptions != null) {
            // Order by
            query.append(" order by ");
            BISearchOptions.SortAttribute attribute = searchOptions.getSortAttribute();
            switch (attribute) {
                case DISPLAYNAME:
                    query.append("display_name ");
                    break;
                case DESCRIPTION:
                    query.append("description ");
                    break;
                default:
                    query.append("name ");
                    break;
            }
            if (searchOptions.getSortOrder() == BISearchOptions.SortOrder.ASC) {
                query.append("asc ");
            } else {
                query.append("desc ");
            }
            // Offset & Limit
            if (offset != -1) {
                query.append("offset ").append(offset).append(" rows ");
            }
            if (pageSize > 0) {
                query.append("fetch first ").append(pageSize).append(" rows only ");
            }
        }
        return query.toString();
    }

    /**
     * Returns -1 when there are no options. With a requested page of 1 or more and a positive page
     * size, the offset is pageSize × (page − 1); for example, page 3 of size 20 gives 40.
     * Otherwise the start index is used as given.
     */
    private int getOffset(BISearchOptions searchOptions) {
        int offset = -1;
        if (searchOptions != null) {
            int pageNo = searchOptions.getRequestedPage();
            int pageSize = searchOptions.getPageSize();
            if (pageNo >= 1 && pageSize > 0) {
                offset = pageSize * (pageNo - 1);
            } else {
                offset = searchOptions.getStartIndex();
            }
        }
        return offset;
    }

    /**
     * Returns 0, meaning no limit, when there are no options. A negative page size is replaced by
     * endIndex − startIndex when both indices are valid; for example, 10 and 25 give 15. Otherwise
     * the negative value stays and acts as no limit, since callers test pageSize > 0.
     */
    private int getPageSize(BISearchOptions searchOptions) {
        int pageSize = 0;
        if (searchOptions != null) {
            pageSize = searchOptions.getPageSize();
            if (pageSize < 0) {
                int startIndex = searchOptions.getStartIndex();
                int endIndex = searchOptions.getEndIndex();
                if (startIndex >= 0 && endIndex >= startIndex) {
                    pageSize = endIndex - startIndex;
                }
            }
        }
        return pageSize;
    }

    /**
     * Decides whether the synthetic AuthenticatedUser entry belongs in a role search. The
     * attribute must be non-null, because it is logged by name, but the test ignores it and checks
     * both the name and the display name. No values means no filter, and so a match. A value
     * without '*' must equal either form, ignoring case; wildcard values go to
     * StringUtils.wildcardSearch against both forms. The loop stops at the first match.
     */
    private boolean doesSearchMatchAuthenticatedRole(BISearchAttribute attribute, Collection<String> searchValues) {
        log.finer("Checking role search against authenticated user application role - predicate=" + attribute.name() + ", values=" + searchValues);

        if (searchValues == null || searchValues.isEmpty()) {
            return true;
        }

        boolean roleMatched = false;
        for (String searchValue : searchValues) {
            if (roleMatched) {
                break;
            }

            // value does not contain a wildcard therefore an exact match is
            // required
            if (searchValue.indexOf("*") < 0) {
                if (searchValue.equalsIgnoreCase("AuthenticatedUser") || searchValue.equalsIgnoreCase("Authenticated User")) {
                    roleMatched = true;
                }
            } else {
                // perform a wildcard check against both role name and display
                // name
                roleMatched = StringUtils.wildcardSearch("AuthenticatedUser", searchValue);
                if (!roleMatched) {
                    roleMatched = StringUtils.wildcardSearch("Authenticated User", searchValue);
                }
            }
        }
        return roleMatched;
    }

    /**
     * Runs the member query, turning app-role and IDCS app-role rows straight into entries and
     * collecting user and group names for a later identity store lookup that supplies their full
     * entries. Placeholders are bound in query order: siKey and the role names, the hierarchy
     * siKey, then siKey and the type names for the member branch, then the AppRoleEntry type and
     * siKey for the role branch when requested, and finally the search values.
     */
    @Override
    public <T extends BIEntry> BISecuritySearchResults<T> getAppRolesMembers(Set<MemberType> memberTypes, Collection<String> appRoleNames, BISearchDescriptor searchDescriptor, PolicyStoreExecutionOptions executionOptions, BISearchOptions searchOptions) throws BIPolicyStoreException {
        Set<T> members = new LinkedHashSet<>();
        int offset = getOffset(searchOptions);
        int pageSize = getPageSize(searchOptions);

        BISearchAttribute attribute = searchDescriptor.getAttribute();
        Collection<String> values = searchDescriptor.getValues();

        String sql = getAppRolesMembersQuery(memberTypes, executionOptions, searchOptions, offset, pageSize, appRoleNames.size(), attribute, values);
        int totalCount = 0;
        Connection connection = null;
        BISecuritySearchResults<T> results;
        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                int index = 1;
                ps.setString(index++, siKey);
                for (String appRoleName : appRoleNames) {
                    ps.setString(index++, appRoleName.toLowerCase());
                }
                ps.setString(index++, siKey);
                if (memberTypes.contains(MemberType.UserEntry) || memberTypes.contains(MemberType.GroupEntry) || memberTypes.contains(MemberType.IDCSAppRoleEntry)) {
                    ps.setString(index++, siKey);
                    for (MemberType member : memberTypes) {
                        ps.setString(index++, member.name());
                    }
                }
                if (memberTypes.contains(MemberType.AppRoleEntry)) {
                    ps.setString(index++, MemberType.AppRoleEntry.name());
                    ps.setString(index++, siKey);
                }
                setSearchValuesInPreparedStatement(attribute, values, index, ps);

                Set<String> userNames = new HashSet<>();
                Set<String> indirectUsers = new HashSet<>();
                Set<String> groupNames = new HashSet<>();
                Set<String> indirectGroups = new HashSet<>();

                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String name = rs.getString("name");
                        String displayName = rs.getString("display_name");
                        String description = rs.getString("description");
                        // Enum.valueOf throws IllegalArgumentException for a type text that is not
                        // a MemberType name.
                        MemberType type = MemberType.valueOf(rs.getString("type"));
                        totalCount = rs.getInt("total");
                        BasicEntry entry = null;
                        boolean isIndirect = false;
                        // A row is indirect only when indirects are on and lvl is above 1; without
                        // indirects every lvl is 1.
                        if (executionOptions.isIncludeIndirects() && (rs.getInt("lvl") > 1)) {
                            isIndirect = true;
                        }
                        if (type == MemberType.AppRoleEntry) {
                            entry = new BasicApplicationRoleEntry(name, displayName, description);
                            if (isIndirect) {
                                entry.addAttribute("isIndirectMember", Boolean.toString(true));
                            }
                        } else if (type == MemberType.GroupEntry) {
                            // Names are kept lower-cased, so the same user or group seen in
                            // different case is counted once. The first sighting records it, and a
                            // later direct sighting clears its indirect mark. Example: ann at lvl
                            // 3 and then at lvl 1 ends as a direct member.
                            if (groupNames.contains(name.toLowerCase())) {
                                // A group seen before as indirect is direct if
                                // it also appears as a direct member
                                if (!isIndirect) {
                                    indirectGroups.remove(name.toLowerCase());
                                }
                            } else {
                                groupNames.add(name.toLowerCase());
                                if (isIndirect) {
                                    indirectGroups.add(name.toLowerCase());
                                }
                            }
                        } else if (type == MemberType.UserEntry) {
                            if (userNames.contains(name.toLowerCase())) {
                                // A user seen before as indirect is direct if
                                // it also appears as a direct member
                                if (!isIndirect) {
                                    indirectUsers.remove(name.toLowerCase());
                                }
                            } else {
                                userNames.add(name.toLowerCase());
                                if (isIndirect) {
                                    indirectUsers.add(name.toLowerCase());
                                }
                            }
                        } else if (type == MemberType.IDCSAppRoleEntry) {
                            entry = new BasicIDCSApplicationRoleEntry(name, displayName, description);
                            if (isIndirect) {
                                entry.addAttribute("isIndirectMember", Boolean.toString(true));
                            }
                        }
                        if (entry != null) {
                            // LinkedHashSet.add keeps an existing equal element. So when this row
                            // is direct, an equal held entry is removed first, letting the direct
                            // entry, without the isIndirectMember attribute, take its place.
                            if (members.contains(entry) && !isIndirect) {
                                members.remove(entry);
                            }
                            members.add((T) entry);
                        }
                    }
                }

                // Now populate the users and groups
                getUsersAndGroupsFromIdentityStore(userNames, indirectUsers, groupNames, indirectGroups, members);
                // totalCount is the TOTAL column of the last row read, or 0 when no row came back.
                results = buildSearchResults(members, offset, pageSize, totalCount);
            }
        } catch (SQLException e) {
            log.severe("Error while fetching app role members for app roles " + appRoleNames);
            throw new BIPolicyStoreException("OBI-SEC-00050", e, appRoleNames.toString());
        } finally {
            closeConnection(connection);
        }
        return results;
    }

    /**
     * The limit is the page size, or the item count when unpaged. hasMore is true when offset plus
     * limit is below the total; for example, offset 40, page size 20 and total 75 give 60 < 75, so
     * more remain. With no items, limit, hasMore and offset are left unset.
     */
    private <T> BISecuritySearchResults<T> buildSearchResults(Collection<T> items, int offset, int pageSize, int totalCount) {

        int count = items.size();
        BISecuritySearchResultsBuilder<T> builder = new BISecuritySearchResultsBuilder<T>().setItems(items).setCount(count).setTotalResult(totalCount);

        if (!items.isEmpty()) {
            int limit = ((pageSize > 0) ? pageSize : count);
            boolean hasMore = ((offset + limit) < totalCount) ? true : false;
            builder = builder.setLimit(limit).setHasMore(hasMore).setOffset(offset);
        }

        return builder.build();
    }

    /**
     * Searches the identity store by NAME for all collected user names, then for all group names,
     * marks those in the indirect sets with isIndirectMember=true, and adds them to members. Names
     * the store does not return are absent from the result. An identity store error is logged and
     * not thrown, so the result then lacks users or groups instead of failing.
     */
    private <T extends BIEntry> void getUsersAndGroupsFromIdentityStore(Set<String> userNames, Set<String> indirectUsers, Set<String> groupNames, Set<String> indirectGroups, Set<T> members) {
        // Populate the members with the user entries and group entries
        BIIdentityStoreFactory factory = new BIIdentityStoreFactory();
        BIIdentityStore idStore = null;
        try {
            idStore = factory.getBIIdentityStore(securityContext);
            if (!userNames.isEmpty()) {
                BISearchDescriptor descriptor = new BasicSearchDescriptor(BISearchAttribute.NAME, userNames);
                Collection<BIUserEntry> users = idStore.searchUsers(descriptor, new BISearchOptions(), new IdentityStoreExecutionOptions()).getItems();
                users.forEach((user) -> {
                    // The store's names are lower-cased before the check because the indirect sets
                    // hold lower-cased names.
                    if (indirectUsers.contains(user.getName().toLowerCase())) {
                        ((BasicUserEntry) user).addAttribute("isIndirectMember", Boolean.toString(true));
                    }
                    members.add((T) user);
                });
            }
            if (!groupNames.isEmpty()) {
                BISearchDescriptor descriptor = new BasicSearchDescriptor(BISearchAttribute.NAME, groupNames);
                Collection<BIGroupEntry> groups = idStore.searchGroups(descriptor, new BISearchOptions(), new IdentityStoreExecutionOptions()).getItems();
                groups.forEach((group) -> {
                    if (indirectGroups.contains(group.getName().toLowerCase())) {
                        ((BasicGroupEntry) group).addAttribute("isIndirectMember", Boolean.toString(true));
                    }
                    members.add((T) group);
                });
            }
        } catch (BIIdentityStoreException e) {
            log.warning("Could not get users & groups from Identity Store" + e.getMessage());
        }
    }

    @Override
    public BISecuritySearchResults<BIPermissionSetEntry> searchPermissionSets(BISearchOptions options) {
        return null;
    }

    /**
     * Returns the permission sets granted to the roles through PermissionSet grants. Role names
     * are lower-cased to meet LOWER(principal_name). Placeholders: siKey, ApplicationRole, one per
     * role, then the grant type.
     */
    @Override
    public Collection<BIPermissionSetEntry> getAppRolePermissionSets(Collection<String> appRoleNames) throws BIPolicyStoreException {
        Set<BIPermissionSetEntry> permissionSets = new HashSet<>();
        String query = getAppRolePermissionSetsQuery(appRoleNames.size());
        Connection connection = null;

        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                int index = 1;
                ps.setString(index++, siKey);
                ps.setString(index++, PrincipalType.ApplicationRole.name());
                for (String roleName : appRoleNames) {
                    ps.setString(index++, roleName.toLowerCase());
                }
                ps.setString(index++, GrantType.PermissionSet.name());

                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        BasicPermissionSetEntry entry = new BasicPermissionSetEntry(rs.getString("name"), rs.getString("display_name"), rs.getString("description"));
                        permissionSets.add(entry);
                    }
                }
            }
        } catch (SQLException e) {
            log.severe("Error while fetching the permission sets for application roles " + appRoleNames);
            throw new BIPolicyStoreException("OBI-SEC-00049", e, appRoleNames.toString());
        } finally {
            closeConnection(connection);
        }
        return permissionSets;
    }

    /**
     * Joins each grant row to the set whose name equals the grant name within the same key.
     */
    private String getAppRolePermissionSetsQuery(int noOfAppRoles) {
        StringBuilder builder = new StringBuilder();
        builder.append("select a.name, a.display_name, a.description from BISEC_PERMISSION_SET a, BISEC_PRINCIPAL_GRANT b ");
        builder.append("where b.si_key = ? and b.principal_type = ? and lower(b.principal_name) in (").append(getParameterInQuery(noOfAppRoles));
        builder.append(") and b.grant_type = ? and b.grant_name = a.name and a.si_key = b.si_key ");
        return builder.toString();
    }

    /**
     * Builds one OR clause per grant, matching grant type and lower-cased grant name, all under
     * the key, the ApplicationRole type and the lower-cased role name. It then compares the
     * deleted row count with the grant count: 0 gives FAILED, fewer gives PARTIAL_SUCCESS,
     * otherwise SUCCESS.
     */
    @Override
    public BIPolicyStoreStatus removeGrantsFromApplicationRole(String approleName, Collection<BIPrincipalGrant> grants) throws BIPolicyStoreException {
        BIPolicyStoreStatus status = new BIPolicyStoreStatus();
        int noOfGrants = grants.size();
        StringBuilder builder = new StringBuilder("delete from BISEC_PRINCIPAL_GRANT where si_key = ? and principal_type = ? and lower(principal_name) = ? and (");
        StringJoiner joiner = new StringJoiner(" OR ");
        for (int i = 0; i < noOfGrants; i++) {
            joiner.add(" (grant_type = ? and lower(grant_name) = ?) ");
        }
        builder.append(joiner).append(")");
        String query = builder.toString();

        Connection connection = null;
        try {
            connection = getConnection();
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                int index = 1;
                ps.setString(index++, siKey);
                ps.setString(index++, PrincipalType.ApplicationRole.name());
                ps.setString(index++, approleName.toLowerCase());
                for (BIPrincipalGrant grant : grants) {
                    ps.setString(index++, grant.getGrantType().name());
                    ps.setString(index++, grant.getGrantName().toLowerCase());
                }
                int deletedCount = ps.executeUpdate();
                if (deletedCount == 0) {
                    status.setOperationStatusCode(BIPolicyStoreStatusCode.FAILED);
                } else if (deletedCount < noOfGrants) {
                    status.setOperationStatusCode(BIPolicyStoreStatusCode.PARTIAL_SUCCESS);
                } else {
                    status.setOperationStatusCode(BIPolicyStoreStatusCode.SUCCESS);
                }
            }

        } catch (SQLException e) {
            log.severe("Error while deleting app role grans " + e.getMessage());
            throw new BIPolicyStoreException("OBI-SEC-99999", e);
        } finally {
            closeConnection(connection);
        }
        return status;
    }

    @Override
    public BIApplicationRoleEntry getAppRoleByName(String appRoleName, PolicyStoreExecutionOptions executionOptions) throws BIPolicyStoreException {
        return null;
    }
}
