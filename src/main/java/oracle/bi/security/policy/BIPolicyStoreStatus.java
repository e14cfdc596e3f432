package oracle.bi.security.policy;

import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.json.JSONable;

/**
 * Represents the status/operation code of an operation carried out on the policy store
 *
 */
public class BIPolicyStoreStatus implements JSONable {
	
    /**
	 * Overall status of the operation
	 */
	private BIPolicyStoreStatusCode operationStatusCode;
	
	/**
	 * Map of status codes representing results of the operation.
	 * The map contains the results for each of the underlying 
	 * changes carried out on the store as part of the original request  
	 * ex when adding 5 principals to an app role the store will
	 * return a BIPolicyStoreStatus instance containing up to 5 principal/status 
	 * entries 
	 */
	private Map<String, BIPolicyStoreStatusCode> statusCodes;
	
	public BIPolicyStoreStatus(){
		this.statusCodes = new HashMap<String, BIPolicyStoreStatusCode>();
	}

	public BIPolicyStoreStatusCode getOperationStatusCode() {
		return operationStatusCode;
	}

	public void setOperationStatusCode(BIPolicyStoreStatusCode statusCode) {
		this.operationStatusCode = statusCode;
	}

	public Map<String, BIPolicyStoreStatusCode> getStatusCodes() {
		return statusCodes;
	}

	public void setStatusCodes(Map<String, BIPolicyStoreStatusCode> statusCodes) {
		this.statusCodes = statusCodes;
	}
	
	/**
	 * A repeated principal replaces its earlier code, so the counts below are of distinct keys.
	 */
	public void addStatusCode(String principal, BIPolicyStoreStatusCode statusCode){
		this.statusCodes.put(principal, statusCode);
	}
	
	
	/**
	 * Derives the overall code from the per-entry codes, which list only the entries that did not
	 * succeed. With 5 inputs: 0 entries gives SUCCESS, 2 gives PARTIAL_SUCCESS, 5 or more gives
	 * FAILED.
	 */
	public void updateOperationStatusCode(int inputCollectionSize){
		// if the sub statuses are empty - the store was able to process all the entries
		if(this.getStatusCodes().isEmpty()){
			this.setOperationStatusCode(BIPolicyStoreStatusCode.SUCCESS);
		}
		else{
			// if only some of the changes were not carried out - treat the 
			// result as a partial success
			if(this.getStatusCodes().size() < inputCollectionSize){
				this.setOperationStatusCode(BIPolicyStoreStatusCode.PARTIAL_SUCCESS);
			}
			// otherwise if all have failed the result of the operation is FAILED
			else{
				this.setOperationStatusCode(BIPolicyStoreStatusCode.FAILED);
			}
			
		}
	}
	
	@Override
	public JsonObjectBuilder toJSONObject(){
		JsonObjectBuilder jsonPolicyStoreResults = Json.createObjectBuilder();
		// The overall code must be set first; name() on a null code throws NullPointerException.
		jsonPolicyStoreResults.add("status", this.operationStatusCode.name());
		JsonArrayBuilder jsonStatusCodes = Json.createArrayBuilder();
		this.statusCodes.forEach((k,v)-> {
			jsonStatusCodes.add(Json.createObjectBuilder()
				.add("key", k)
				.add("code", v.name()));
		});
		jsonPolicyStoreResults.add("statusCodes", jsonStatusCodes);
		return jsonPolicyStoreResults;
	}
}
