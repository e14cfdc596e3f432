/*
 * Holds the grants of one application role and resolves them into the permission and
 * permission-set entries they refer to. Content arrives either by parsing a JSON grant object in
 * fromJSONObject or through addGrant, and can be taken out again with removeGrants. Each path
 * resolves names through static lookups on BIPermissionsRepository, so that repository must
 * already hold the referenced permissions, sets and resources. Names it cannot resolve add
 * nothing. A permission set contributes both its own entry and the permissions it contains to the
 * flat permission collection, which the getters expose as read-only views.
 */
package oracle.bi.security.store.policy;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.json.JsonArray;
import javax.json.JsonObject;

import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BIPermissionSetEntry;
import oracle.bi.security.model.BIPrincipalGrant;
import oracle.bi.security.model.BIResource;
import oracle.bi.security.model.basic.AnonymousPermissionGrant;
import oracle.bi.security.model.basic.BasicPermissionEntry;
import oracle.bi.security.model.basic.BasicPrincipalGrant;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.security.model.json.JSONable;
import oracle.bi.security.policy.BIPolicyStoreException;
import oracle.bi.security.store.policy.filebased.BIPermissionsRepository;
import oracle.bi.util.StringUtils;

/**
 * Fields are package-private. All three collections are HashSets, so adding an equal entry twice
 * keeps one copy; this relies on the entry types' equals and hashCode.
 */
public class PolicyStoreGrant implements JSONable {
    
    /**
     * Stays null until fromJSONObject or addGrant sets it.
     */
    String                    roleName ;
    /**
     * Grant objects as received. The version 1 JSON path never adds to this set, so after it only
     * the two resolved collections are filled.
     */
    Set<BIPrincipalGrant>         grants  = new HashSet<BIPrincipalGrant>();
    Set<BIPermissionEntry>    appRolePermissions = new HashSet<BIPermissionEntry>();
    Set<BIPermissionSetEntry> appRolePermissionSets = new HashSet<BIPermissionSetEntry>();
    
    public PolicyStoreGrant(String siKey){
        
    }
    
    public String getRoleName() {
        return roleName;
    }
    
    /**
     * Read-only view over the live set, so later additions or removals on this grant show through
     * to a caller already holding it.
     */
    public Collection<BIPermissionEntry> getAppRolePermissions() {
        return Collections.unmodifiableCollection(appRolePermissions);
    }
    
    public Collection<BIPermissionSetEntry> getAppRolePermissionSets() {
        return Collections.unmodifiableCollection(appRolePermissionSets);
    }
    
    public Collection<BIPrincipalGrant> getAppRoleGrants() {
        return Collections.unmodifiableCollection(grants);
    }
    
    @Override
    public String toString(){
        // Prints only the resolved permissions; the role name, permission sets and grants are left
        // out.
        StringBuilder printStr = new StringBuilder("\n");
        printStr.append("Grant: \n");
        for(BIPermissionEntry perm : appRolePermissions){
            printStr.append(perm).append("\n");
        }
        
        return printStr.toString();
    }
    
    /*{
    'roleName': String,
    'permissionSets': [
        {
            'name': String
        }
    ],
    'permissions': [
        {
            'name': String,
            'resource': String,
            'actions': String,
        }
    ]
    'roleGrants':[
        {
            'name': String,
            'resource': String,
            'actions': String,
        }
    ]
}*/
    
    public void fromJSONObject(JsonObject grantJsonObj, String version) throws BIPolicyStoreException, InvalidJSONException{
        
        // The role name is checked before the version, so a grant without one is rejected under
        // both formats.
        if(grantJsonObj.containsKey("roleName")){
            roleName = grantJsonObj.getString("roleName");
        } else{
            throw new InvalidJSONException("OBI-SEC-09112", "Application role name is mandatory field");
        }
        
        // Only "2.0", in any letter case, selects version 2. Null, empty, "1.0" or "2.1" all take
        // the version 1 path.
        if (StringUtils.isEmpty(version) || !version.equalsIgnoreCase("2.0")){
            //parsing version 1 json
            
            JsonArray perSetRefsArray = grantJsonObj.getJsonArray("permissionSets");
            if(perSetRefsArray != null && perSetRefsArray.size() > 0){
                for(int i=0; i< perSetRefsArray.size() ; i++){
                    JsonObject permissionSet = perSetRefsArray.getJsonObject(i);
                    // A set reference without a name is skipped without error.
                    if(permissionSet.containsKey("name")){
                        addPermissionSet(permissionSet.getString("name"));
                    }
                }
            }
            
            JsonArray perArray = grantJsonObj.getJsonArray("permissions");
            if(perArray != null && perArray.size() > 0){
                for(int i=0; i< perArray.size() ; i++){
                    JsonObject permObj = perArray.getJsonObject(i);
                    String  name = permObj.getString("name", null);
                    // A permission with a non-empty name is looked up by that name, and its
                    // resource and actions fields are ignored. Otherwise it is built from resource
                    // and actions.
                    if(!StringUtils.isEmpty(name)){
                        addPermission(name);
                    } else{
                        addAnonymousPermission(permObj.getString("resource", null), permObj.getString("actions", null));
                    }
                }
            }
        } else{
            //parsing version 2
            
            JsonArray grantsArray = grantJsonObj.getJsonArray("roleGrants");
            if(grantsArray != null && grantsArray.size() > 0){
                for(int i=0; i< grantsArray.size() ; i++){
                    JsonObject grantObj = grantsArray.getJsonObject(i);
                    BIPrincipalGrant grant;
                    // The presence of a name decides the grant class: named grants are resolved by
                    // their type, while the others are treated as anonymous resource-and-actions
                    // grants.
                    if(grantObj.containsKey("name")){
                        //named grant
                        grant = new BasicPrincipalGrant(grantObj);
                        // A grant type other than PermissionSet or Permission adds no resolved
                        // entries but is still stored in grants below.
                        if(grant.getGrantType() == BIPrincipalGrant.GrantType.PermissionSet){
                            addPermissionSet(grant.getGrantName());
                        } else if(grant.getGrantType() == BIPrincipalGrant.GrantType.Permission){
                            addPermission(grant.getGrantName());
                        }
                        
                    } else{
                        grant = new AnonymousPermissionGrant(grantObj);
                        addAnonymousPermission(((AnonymousPermissionGrant)grant).getResource(),((AnonymousPermissionGrant)grant).getActions());
                    }
                    // Every parsed grant is stored, even when its name or resource did not resolve
                    // to an entry.
                    grants.add(grant);
                }
            }
        }
    }
    
    /**
     * Adds to any existing content rather than replacing it; only roleName is overwritten. With a
     * null or empty collection, setting roleName is the only change.
     */
    public void  addGrant(String appRoleName, Collection<BIPrincipalGrant> grantsArray) throws BIPolicyStoreException {
        this.roleName = appRoleName;
        if(grantsArray != null && grantsArray.size() > 0){
            for(BIPrincipalGrant grantsObject : grantsArray){
                if(grantsObject.getGrantType() == BIPrincipalGrant.GrantType.PermissionSet){
                    addPermissionSet(grantsObject.getGrantName());
                } else if(grantsObject.getGrantType() == BIPrincipalGrant.GrantType.Permission){
                    addPermission(grantsObject.getGrantName());
                } 
                grants.add(grantsObject);
            }
        }
    }
    
    private void addPermissionsInPermissionSet(String permissionSet) throws BIPolicyStoreException {
        //Call permission repository to get the permissions for the set and add them
        Collection<BIPermissionEntry> permissions = BIPermissionsRepository.getPermissionsInPermSet(permissionSet);
        if(permissions != null && !permissions.isEmpty()){
            // Merged into the same flat set as directly granted permissions, so no record is kept
            // of which grant contributed a permission.
            appRolePermissions.addAll(permissions);
        }
    }
    
    private void removePermissionsInPermissionSet(String permissionSet) throws BIPolicyStoreException {
        //Call permission repository to get the permissions for the set and remove them
        Collection<BIPermissionEntry> permissions =BIPermissionsRepository.getPermissionsInPermSet(permissionSet);
        if(permissions != null && !permissions.isEmpty()){
            // Because appRolePermissions is a plain set, a permission reached both through this
            // set and through another grant is removed here as well.
            appRolePermissions.removeAll(permissions);
        }
    }
    
    private void removePermission(String permission) throws BIPolicyStoreException {
        //Call permission repository to get the permission and remove it
        BIPermissionEntry permissions = BIPermissionsRepository.getPermission(permission);
        if(permissions != null){
            appRolePermissions.remove(permissions);
        }
    }
    
    private void addPermissionSet(String permissionSet) throws BIPolicyStoreException{
        //Call permission repository to get the permission set and its permissions and add them
        BIPermissionSetEntry permissions = BIPermissionsRepository.getPermissionSet(permissionSet);
        if(permissions != null){
            appRolePermissionSets.add(permissions);
        }
        
        // Runs even when the set entry itself was not found, because addPermissionsInPermissionSet
        // does its own lookup of the set's permissions.
        addPermissionsInPermissionSet(permissionSet);
    }
    
    private void removePermissionSet(String permissionSet) throws BIPolicyStoreException{
        //Call permission repository to get the permission set and its permissions and remove them
        BIPermissionSetEntry permissions = BIPermissionsRepository.getPermissionSet(permissionSet);
        if(permissions != null){
            appRolePermissionSets.remove(permissions);
        }
        
        removePermissionsInPermissionSet(permissionSet);
        
    }
    
    
        /**
         * Resolves the grant's name again to undo its entries. grants.remove then drops the stored
         * grant that is equal to the one passed.
         */
        private void removeGrant(BIPrincipalGrant permissionGrant) throws BIPolicyStoreException{
        
            if(permissionGrant.getGrantType() == BIPrincipalGrant.GrantType.PermissionSet){
                removePermissionSet(permissionGrant.getGrantName());
            } else if(permissionGrant.getGrantType() == BIPrincipalGrant.GrantType.Permission){
                removePermission(permissionGrant.getGrantName());
            }
            
            grants.remove(permissionGrant);
    }
    
    private void addPermission(String permissionName) throws BIPolicyStoreException{
        //Call permission repository to get the permission and add it
        BIPermissionEntry permission = BIPermissionsRepository.getPermission(permissionName);
        if(permission != null){
            appRolePermissions.add(permission);
        }
    }
    
    private void addAnonymousPermission(String resourceName, String actions) throws BIPolicyStoreException{
        // Nothing is added unless both values are non-empty and the resource name resolves. The
        // resource type is copied from the looked-up resource, not read from the JSON.
        if(!StringUtils.isEmpty(resourceName) && !StringUtils.isEmpty(actions)){
            BasicPermissionEntry perm = new BasicPermissionEntry();
            BIResource resource = BIPermissionsRepository.getResource(resourceName);
            if(resource != null){
                perm.setResourceType(resource.getResourceTypeName());
                perm.setResourceName(resourceName);
                perm.setActions(actions);
                appRolePermissions.add(perm);
            }
        }
    }
    
    /**
     * Removes each grant in iteration order, undoing its resolved entries before dropping the
     * grant itself.
     */
    public void removeGrants (Collection<BIPrincipalGrant> permissionSetGrants) throws BIPolicyStoreException{
        for(BIPrincipalGrant permissionSetGrant : permissionSetGrants){
            removeGrant(permissionSetGrant);
        }
    }
}
