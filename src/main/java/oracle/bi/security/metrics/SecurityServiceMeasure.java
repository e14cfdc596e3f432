/*
 * Describes one security service operation on a user: the domain, service name and instance key,
 * user name, role names and source, each under a fixed key and set through chained with* methods.
 * SecurityServiceProcessor writes the user name and roles to a log file chosen by the instance
 * key.
 */
package oracle.bi.security.metrics;

import java.util.Set;

public class SecurityServiceMeasure extends BasicMeasure {

	public static final String DOMAIN_NAME = "bi.metrics.domain.name"; // the name of the current domain
	public static final String SERVICE_NAME = "bi.metrics.service.name"; // "Service Name", the non-unique name of the service
	public static final String SERVICE_KEY = "bi.metrics.service.key"; // key of the service instance
	public static final String USER_NAME = "bi.metrics.user.name"; // user operation was performed on
	public static final String USER_ROLES = "bi.metrics.user.roles"; // role names of the user
	public static final String SOURCE = "bi.metrics.source"; // where the measure originated

	public SecurityServiceMeasure() {
		super();
	}
	
	public String getDomainName() {
		return this.get(DOMAIN_NAME);
	}

	public SecurityServiceMeasure withDomainName(String name) {
		withValue(DOMAIN_NAME, name);
		return this;
	}

	public String getServiceName() {
		return this.get(SERVICE_NAME);
	}

	public SecurityServiceMeasure withServiceName(String name) {
		withValue(SERVICE_NAME, name);
		return this;
	}

	public String getServiceInstanceKey() {
		return this.get(SERVICE_KEY);
	}

	/**
	 * A null key makes SecurityServiceProcessor log under the global directory instead of a
	 * per-instance one.
	 */
	public SecurityServiceMeasure withServiceInstanceKey(String key) {
		withValue(SERVICE_KEY, key);
		return this;
	}

	public String getUserName() {
		return this.get(USER_NAME);
	}

	public SecurityServiceMeasure withUserName(String name) {
		withValue(USER_NAME, name);
		return this;
	}

	public String getSource() {
		return this.get(SOURCE);
	}

	public SecurityServiceMeasure withSource(String source) {
		withValue(SOURCE, source);
		return this;
	}

	public Set<String> getUserRoles() {
		return this.get(USER_ROLES);
	}
	
	/**
	 * Roles are needed whenever a user name is set, because SecurityServiceProcessor iterates this
	 * set directly to join it with '|'.
	 */
	public SecurityServiceMeasure withUserRoles(Set<String> roles) {
		withValue(USER_ROLES, roles);
		return this;
	}
	
	@SuppressWarnings("unchecked") 
	public <E> E cast() {
		return (E)this;
	}
	
}
