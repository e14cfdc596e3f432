/*
 * Jackson-bound pair linking a BI name to a role category through the biname and birolecategory
 * JSON keys.
 */
package oracle.bi.security.mapping;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AppModuleRoleCategory {
    @JsonProperty(value = "biname")  
    public String biName;
    
    @JsonProperty(value = "birolecategory")  
    public String roleCategory;
    
    @JsonCreator
    public AppModuleRoleCategory(@JsonProperty(value="biname") String biName, 
                                @JsonProperty(value="birolecategory") String roleCategory) { 
        this.biName = biName;
        this.roleCategory = roleCategory;
    }
    
    /**
     * Builds JSON by concatenation for BIAppModuleMappings.toString; a null field prints as "null"
     * inside quotes.
     */
    public String toString() { 
        return "{\"biname\":\"" + biName + "\",\"birolecategory\":\""+roleCategory+"\"}";
    }
	
}
