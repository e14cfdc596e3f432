/*
 * Builds the list of bootstrap role definitions, each with a category, name, display name and
 * description. execute reads a JSON mapping from the service instance's lifecycle property
 * "bisecurity.mapping". It looks each mapped role up in the local policy store to fill in its
 * display name and description, then appends a fixed BISystem entry. If the mapping cannot be
 * parsed, or a mapped role is not in the store, the whole result is replaced by
 * createDefaultBootstrapRoleDefinitions. That method parses a configured or built-in JSON array of
 * definitions instead.
 */
package oracle.bi.security.ws.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.BISecurityServiceLCMException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.config.SecurityConfigurationProperties;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISecuritySearchResults;
import oracle.bi.security.model.basic.BasicSearchDescriptor;
import oracle.bi.security.policy.PolicyStoreExecutionOptions;
import oracle.bi.security.ws.BIRole;
import oracle.bi.util.ServiceLCMAPIUtil;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

final class GetBootstrapRoleDefinitionsAction
	extends AbstractSecurityServiceAction<List<BIRole>>
{

	/**
	 * Only the base class's security-service query check is applied; no check is made per role.
	 */
	@Override
	protected void performAuthorisationChecks()
	throws UnauthorisedAccessException
	{
		super.enforceSecurityServiceQuery();
	}
	
	/**
	 * Entries keep the order of the mapping's "role_definitions" array, with BISystem always last
	 * on this path. A mapping with an empty array still yields one entry, BISystem.
	 */
	@Override
	public List<BIRole> execute()
	   throws BISecurityServiceLCMException
	{
		List<BIRole> responseList = new ArrayList<BIRole>();
		try
		{
			ServiceLCMAPIUtil instance = ServiceLCMAPIUtil.getInstance();
			BISecurityContext securityContext = getValidatedSecurityContext();
			if(securityContext != null)
			{
				// The value is expected to be a JSON object whose "role_definitions" array holds
				// objects with "biname" (used as the category) and "birole" (the store role name).
				// Unparseable content raises JSONException, which leads to the default list.
				String content = instance.getServiceInstanceReferenceProperty(securityContext.getServiceInstanceKey(), "bisecurity.mapping", "mappingproperty.key");
				JSONArray contentArray = (JSONArray) new JSONObject(content).get("role_definitions");
				// One local Centaurus serves every lookup in the loop below.
				Centaurus centaurus = CentaurusFactory.getLocalCentaurus(super.getValidatedSecurityContext());
				for(int i = 0; i < contentArray.length(); i++)
				{
					JSONObject contentObj = (JSONObject) contentArray.get(i);
					String category = contentObj.getString("biname");
					String roleName = contentObj.getString("birole");
					// Each mapped role is found by NAME, using default execution and search
					// options.
					BISearchDescriptor descriptor = new BasicSearchDescriptor(BISearchAttribute.NAME, roleName);
					BISecuritySearchResults<BIApplicationRoleEntry> roles = centaurus.getBIPolicyStore().searchAppRoles(
							descriptor,
							new PolicyStoreExecutionOptions(), 
							new BISearchOptions() 
							);
					// Only the first match is used. When the search finds nothing, next() throws
					// NoSuchElementException, which is caught below. So one missing role discards
					// every entry built so far, and the defaults are returned instead.
					BIApplicationRoleEntry currentRole = roles.getItems().iterator().next();
					
					BIRole biRolesDefinition = new BIRole();
					biRolesDefinition.setCategory(category);
					biRolesDefinition.setName(roleName);
					biRolesDefinition.setDescription(currentRole.getDescription());
					biRolesDefinition.setDisplayName(currentRole.getDisplayName());
					
					responseList.add(biRolesDefinition);
				}			
				// BISystem is added with fixed text instead of being looked up, so it appears
				// whatever the mapping lists.
				BIRole biRolesDefinition = new BIRole();
				biRolesDefinition.setCategory("SystemUser");
				biRolesDefinition.setName("BISystem");
				biRolesDefinition.setDescription("A role granted to the system user.");
				biRolesDefinition.setDisplayName("BI System");			
				responseList.add(biRolesDefinition);
			}
			else
				throw new BISecurityServiceLCMException("OBI-SEC-03106","Security Context not available");
		}
		catch(JSONException | BISecurityException | NoSuchElementException e)
		{
			// Any of the three caught failure types ends here; the exception itself is not logged,
			// only these two messages.
			logger.log(Level.WARNING,"Proper data of role definitions in Service LCM Not Found");
			logger.log(Level.INFO,"Reading default bootstrap roleDefinitions");
			return createDefaultBootstrapRoleDefinitions();
		}
		return responseList;
	}
	
	/**
	 * Parses a JSON array whose objects carry "name", "displayName", "description" and "category"
	 * keys. This is a different key set from the lifecycle mapping read by execute.
	 */
	private List<BIRole> createDefaultBootstrapRoleDefinitions() 
	{
		SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
		// A configured value, if set, replaces the built-in array entirely. The built-in array has
		// five roles, ending with the same BISystem entry that execute appends.
		String defaultString =  config.getPropertyValueWithDefault(SecurityConfigurationProperties.BOOSTRAP_DEFAULT_ROLE_DEFINITIONS, 
				"[{\"category\":\"CustomerConsumer\","
				+ "\"name\":\"BIConsumer\","
				+ "\"displayName\":\"BI Consumer\","
				+ "\"description\":\"Users granted this role can consume content but are restricted in what they can create.\"},"
				+ "{\"category\":\"CustomerAuthor\","
				+ "\"name\":\"BIContentAuthor\","
				+ "\"displayName\":\"BI Content Author\","
				+ "\"description\":\"Users with this role can create most types of content.\"},"
				+ "{\"category\":\"CustomerServiceAdmin\","
				+ "\"name\":\"BIServiceAdministrator\","
				+ "\"displayName\":\"BI Service Administrator\","
				+ "\"description\":\"This role confers privileges required to administer the sample application.\"},"
				+ "{\"category\":\"AuthenticatedUser\","
				+ "\"name\":\"AuthenticatedUser\","
				+ "\"displayName\":\"Authenticated User\","
				+ "\"description\":\"A role granted to every user.\"},"
				+ "{\"category\":\"SystemUser\","
				+ "\"name\":\"BISystem\","
				+ "\"displayName\":\"BI System\","
				+ "\"description\":\"A role granted to the system user.\"}]");
		
		List<BIRole> defaultList = new ArrayList<>();
		
		try
		{
			JSONArray defaultArray = new JSONArray(defaultString);
			for(int i = 0;i < defaultArray.length();i++)
			{
				JSONObject obj = defaultArray.getJSONObject(i);
				// The BIRole constructor takes name, display name, description and category in
				// that order, so the keys are read in that order. A missing key throws
				// JSONException.
				defaultList.add(new BIRole(obj.getString("name"), obj.getString("displayName"), obj.getString("description"), obj.getString("category")));
			}
		}
		catch(JSONException e)
		{
			logger.log(Level.WARNING,"Proper bootstrap default role definitions found");
			// On a parse failure the caller gets null rather than an empty or partial list, so
			// execute's fallback path can itself return null.
			return null;
		}
		
		return defaultList;
	}

	/**
	 * Shared by all instances; the fallback messages above are written through it.
	 */
	public static final Logger logger = Logger.getLogger(GetBootstrapRoleDefinitionsAction.class.getName());
}
