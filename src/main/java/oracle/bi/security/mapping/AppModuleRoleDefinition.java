/*
 * Jackson-bound pair linking a CustomerRoleName constant to a BI role; biname must match a
 * constant name, or Jackson rejects the input.
 */
package oracle.bi.security.mapping;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AppModuleRoleDefinition {
    @JsonProperty(value = "biname")  
    public MappingConstants.CustomerRoleName biName;
    
    @JsonProperty(value = "birole")
    public String biRole;
    
    @JsonCreator
    public AppModuleRoleDefinition(@JsonProperty(value="biname") MappingConstants.CustomerRoleName biName, 
                          @JsonProperty(value="birole") String biRole) { 
        this.biName = biName;
        this.biRole = biRole;
    }
    
    /**
     * The enum prints by its constant name, so the output uses the same biname text that Jackson
     * accepts on input.
     */
    public String toString() { 
        return "{\"biname\":\"" + biName + "\",\"birole\":\""+biRole+"\"}"; 
    }
	
}
