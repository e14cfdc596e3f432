package oracle.bi.security.policy;

import java.util.Collection;

import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BIPermissionSetEntry;
import oracle.bi.security.model.BIPrincipalGrant;
import oracle.bi.security.model.BIResource;
import oracle.bi.security.model.BIResourceType;

/**
 * Write operations that only some stores support. Every default throws, so an implementation
 * overrides exactly the operations its store can carry out and inherits the failure for the rest.
 */
public interface BIInternalPolicyStore extends BIPolicyStore {
    
    /**
     * Creates the input collection of {@link BIResourceType} entries
     * @param resourceTypes the collection of {@link BIResourceType} entries to add
     * @return a {@link BIPolicyStoreStatus} instance with the result of the operation
     * @throws BIPolicyStoreException  if an error occurs
     */    
    default BIPolicyStoreStatus createResourceTypes(Collection<BIResourceType> resourceTypes)
            throws BIPolicyStoreException {
        // This is an unchecked RuntimeException, not the declared BIPolicyStoreException, so a
        // caller that catches only the checked type will not intercept an unsupported operation.
        throw new RuntimeException("Create Resource types not supported by the underlying store!!!");
    }

    /**
     * Creates the input collection of {@link BIResource} entries
     * @param resources the collection of {@link BIResource} entries to add
     * @return a {@link BIPolicyStoreStatus} instance with the result of the operation
     * @throws BIPolicyStoreException  if an error occurs
     */
    default BIPolicyStoreStatus createResources(Collection<BIResource> resources)
            throws BIPolicyStoreException {
        throw new RuntimeException("Create Resources not supported by the underlying store!!!");
    }
    
    /**
     * Creates the input collection of {@link BIPermissionEntry} entries
     * @param permissions the collection of {@link BIPermissionEntry} entries to add
     * @return a {@link BIPolicyStoreStatus} instance with the result of the operation
     * @throws BIPolicyStoreException  if an error occurs
     */
    default BIPolicyStoreStatus createPermissions(Collection<BIPermissionEntry> permissions)
            throws BIPolicyStoreException {
        throw new RuntimeException("Create Permissions not supported by the underlying store!!!");
    }
    
    /**
     * Creates the input collection of {@link BIPermissionSetEntry} entries
     * @param permissionSets the collection of {@link BIPermissionSetEntry} entries to add
     * @return a {@link BIPolicyStoreStatus} instance with the result of the operation
     * @throws BIPolicyStoreException  if an error occurs
     */
    default BIPolicyStoreStatus createPermissionSets(Collection<BIPermissionSetEntry> permissionSets)
            throws BIPolicyStoreException {
        throw new RuntimeException("Create Permission sets not supported by the underlying store!!!");
    }
    
    /**
     * Adds the input collection of {@link BIPermissionEntry} entries to the specified permission set
     * @param permissionSet the qualified name of the permission set to add the permissions to
     * @param permissions the collection of {@link BIPermissionEntry} entries to add
     * @return a {@link BIPolicyStoreStatus} instance with the result of the operation
     * @throws BIPolicyStoreException  if an error occurs
     */
    default BIPolicyStoreStatus addPermissionsToPermissionSet(String permissionSet, 
    		Collection<BIPermissionEntry> permissions) throws BIPolicyStoreException{
    	// The permission set is named by its qualified name; the permissions are added to it, not
    	// created as separate entries.
    	throw new RuntimeException("Add permissions to permission set not supported by the underlying store!!!");
    }
    
    /**
     * Grants the input collection of permission or permission set grants to the specified application role
     * @param appRoleName the application role to grant the permissions to
     * @param permissionGrants the {@link BIPrincipalGrant} entries of the permissions/permission sets to grant
     * @return a {@link BIPolicyStoreStatus} instance with the result of the operation
     * @throws BIPolicyStoreException  if an error occurs
     */
    default BIPolicyStoreStatus addPermissionsToAppRole(String appRoleName, 
    		Collection<BIPrincipalGrant> permissionGrants) throws BIPolicyStoreException{
    	// Same unchecked failure as the other defaults when the store does not override it.
    	throw new RuntimeException("Add permissions to application role not supported by the underlying store!!!");
    }
}
