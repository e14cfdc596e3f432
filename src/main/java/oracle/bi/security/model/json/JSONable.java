package oracle.bi.security.model.json;

import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

/**
 * Interface to be used by any security objects that wish to represent 
 * themselves as JSON Objects/Arrays
 */
public interface JSONable {
	
	/**
	 * Get an instance of {@link JsonObjectBuilder} representing this object 
	 * @return an instance of {@link JsonObjectBuilder} or null if this
	 * object has no JSON object representation
	 */
    default JsonObjectBuilder toJSONObject(){
        // Implementers override only the shape they support; callers must handle null from either
        // method before building JSON.
        return null;
    }
    
    /**
     * Get an instance of {@link JsonArrayBuilder} representing this object 
     * @return an instance of {@link JsonArrayBuilder} or null if this object
     * has no JSON array representation
     */
    default JsonArrayBuilder toJSONArray(){
        return null;
    }
}
