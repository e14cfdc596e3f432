/*
 * Records the result of a batch identity store operation: per-item codes keyed by item, plus one
 * overall code derived from how many items have a code. Callers add a code for each item that did
 * not go through, call updateOperationStatusCode with the batch size, and then serialise the
 * result with toJSONObject.
 */
package oracle.bi.security.identity;

import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.json.JSONable;

public class BIIdentityStoreStatus implements JSONable {
   private BIIdentityStoreStatusCode operationStatusCode;
   /**
    * Keyed by item, so a second code added for the same key replaces the first, and that key
    * counts only once toward the overall result.
    */
   private Map<String,BIIdentityStoreStatusCode> statusCodes = new HashMap<>();

   public BIIdentityStoreStatusCode getOperationStatusCode() {
      return operationStatusCode;
   }

   public void setOperationStatusCode(BIIdentityStoreStatusCode operationStatusCode) {
      this.operationStatusCode = operationStatusCode;
   }

   public Map<String, BIIdentityStoreStatusCode> getStatusCodes() {
      return statusCodes;
   }

   public void setStatusCodes(Map<String, BIIdentityStoreStatusCode> statusCodes) {
      this.statusCodes = statusCodes;
   }

   public void addStatusCode(String key, BIIdentityStoreStatusCode code) {
      this.statusCodes.put(key,code);
   }

   /**
    * Compares the number of recorded codes with the batch size. For 5 inputs, 0 codes gives
    * SUCCESS, 2 codes give PARTIAL_SUCCESS, and 5 or more give FAILED.
    */
   public void updateOperationStatusCode(int inputCollectionSize) {
      if (this.getStatusCodes().isEmpty()) {
         this.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);
      } else if (this.getStatusCodes().size()<inputCollectionSize) {
         this.setOperationStatusCode(BIIdentityStoreStatusCode.PARTIAL_SUCCESS);
      } else {
         this.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
      }
   }

   @Override
   public JsonObjectBuilder toJSONObject() {
      JsonObjectBuilder builder = Json.createObjectBuilder();
      // The overall code must be set first, through either setter or updateOperationStatusCode;
      // otherwise name() is called on null and throws.
      builder.add("status",operationStatusCode.name());
      JsonArrayBuilder codes = Json.createArrayBuilder();
      // Each map entry becomes an object with key and code. The array order follows the map's
      // iteration order, which is unspecified for the default HashMap.
      statusCodes.forEach((k,v) -> {
         JsonObjectBuilder entry = Json.createObjectBuilder();
         entry.add("key",k);
         entry.add("code",v.name());
         codes.add(entry);
      });
      builder.add("statusCodes",codes);
      return builder;
   }
}
