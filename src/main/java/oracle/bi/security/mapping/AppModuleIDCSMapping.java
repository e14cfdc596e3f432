/*
 * Jackson-bound pair linking a BI role name to an IDCS role name through the birole and idcsrole
 * JSON keys.
 */
package oracle.bi.security.mapping;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AppModuleIDCSMapping {
    @JsonProperty(value = "birole")  
    public String biRole;
    
    @JsonProperty(value = "idcsrole")  
    public String idcsRole;
    
    @JsonCreator
    public AppModuleIDCSMapping(@JsonProperty(value="birole") String biRole, 
                                @JsonProperty(value="idcsrole") String idcsRole) { 
        this.biRole = biRole;
        this.idcsRole = idcsRole;
    }
    
    /**
     * Builds JSON by concatenation for embedding in BIAppModuleMappings.toString; a null field
     * prints as "null" inside quotes.
     */
    public String toString() { 
        return "{\"birole\":\"" + biRole + "\",\"idcsrole\":\""+idcsRole+"\"}";
    }
	
}
