/*
 * Grant with a name, a grant type and string attributes; the nested enums list the allowed grant
 * kinds and principal kinds.
 */
package oracle.bi.security.model;

import java.util.Map;

import oracle.bi.security.model.json.JSONable;

public interface BIPrincipalGrant extends JSONable {
      
    enum GrantType {
        PermissionSet, 
        Permission,
    };
   
    enum PrincipalType {
        ApplicationRole
    };
                
    public String getGrantName();
  
    public GrantType getGrantType();
    
    public Map<String,String> getGrantAttributes();    

}
