/*
 * Holds one tenant's name, service name and service instance key. Jackson builds it from JSON
 * through the annotated constructor, and toString writes the same three snake_case properties back
 * out.
 */
package oracle.bi.security.context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

final class BITenantInfo {

	@JsonProperty("tenant_name")
	String tenantName;
	@JsonProperty("service_name")
	String  serviceName;
	@JsonProperty("service_instance_key")
	String siKey;
	
	
   /**
	 * @return the tenantName
	 */
	public String getTenantName() {
		return tenantName;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @return the siKey
	 */
	public String getSiKey() {
		return siKey;
	}

	/**
	 * Jackson maps each named JSON property to the matching parameter, and a property missing from
	 * the input arrives as null.
	 */
	@JsonCreator
    public BITenantInfo(@JsonProperty("tenant_name") String tenaneName, 
    				@JsonProperty("service_name") String  serviceName, 
    				@JsonProperty("service_instance_key") String siKey) {
       this.tenantName = tenaneName;
       this.serviceName = serviceName;
       this.siKey = siKey;
    }
	
	@Override
	public String toString() {		 
		// Every value is wrapped in quotes, so a null field prints as "null".
		return "{\"tenant_name\":\"" + tenantName + "\",\"service_name\":\"" + serviceName +
				"\",\"service_instance_key\":\"" + siKey + "\"}" ;
	}
}
