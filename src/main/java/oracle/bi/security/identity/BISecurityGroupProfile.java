/*
 * Presents a BasicGroupEntry through the BIGroupProfile interface, passing every getter and the
 * JSON conversion on to the wrapped entry. It can be built around an existing entry or parsed from
 * a JSON object, and fromJSONObject later overwrites that same entry in place.
 */
package oracle.bi.security.identity;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.basic.BasicGroupEntry;
import oracle.bi.security.model.json.InvalidJSONException;

public class BISecurityGroupProfile implements BIGroupProfile {
   BasicGroupEntry group;
   
   public BISecurityGroupProfile(BasicGroupEntry group) {
      this.group = group;
   }
   
   public BISecurityGroupProfile(JsonObject json) throws InvalidJSONException {
      this.group = new BasicGroupEntry(json);
   }
   
   @Override
   public String getDisplayName() {
      return group.getDisplayName();
   }

   @Override
   public String getDescription() {
      return group.getDescription();
   }

   @Override
   public String getIdentityDomainGUID() {
      return group.getIdentityDomainGUID();
   }

   @Override
   public String getIdentityDomainName() {
      return group.getIdentityDomainName();
   }

   /**
    * The unique name is read from the entry's display name; no separate identifier is consulted.
    */
   @Override
   public String getUniqueName() {
      return group.getDisplayName();
   }

   @Override
   public JsonObjectBuilder toJSONObject() {
      JsonObjectBuilder builder = group.toJSONObject();
      return builder;
   }

   public void fromJSONObject(JsonObject json) throws InvalidJSONException {
      this.group.fromJSONObject(json);     
   }
}
