/*
 * Builds a BI view of a JAAS Subject. The constructor reads the user, optionally the groups, and
 * the application roles from the Subject's principals; profile, security context and permissions
 * are looked up lazily and cached on first use. Permissions come either from a fixed system-user
 * set built at class load or from the policy store for the subject's role names. The subject
 * serializes to JSON, which toSubjectToken deflates and Base64-encodes; fromToken reverses those
 * steps and rebuilds a BISubjectInternal from the JSON, taking the permissions it carries as
 * given. Subclasses supply the anonymity test, role population and the non-system permission
 * check.
 */
package oracle.bi.security.subject;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;
import javax.security.auth.Subject;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.CentaurusException;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.config.SecurityConfigurationProperties;
import oracle.bi.security.identity.BIIdentityStore;
import oracle.bi.security.identity.BIIdentityStoreFactory;
import oracle.bi.security.identity.BIUserProfile;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BIPermissionPrincipal;
import oracle.bi.security.model.BIPrincipalTree;
import oracle.bi.security.model.BIPropertyPrincipal;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.model.BISubjectToken;
import oracle.bi.security.model.BIUserPrincipal;
import oracle.bi.security.model.basic.BISystemUserPrincipal;
import oracle.bi.security.model.basic.BasicApplicationRoleEntry;
import oracle.bi.security.model.basic.BasicGroupEntry;
import oracle.bi.security.model.basic.BasicPermissionEntry;
import oracle.bi.security.model.basic.BasicPermissionPrincipal;
import oracle.bi.security.model.basic.BasicPropertyPrincipal;
import oracle.bi.security.model.basic.BasicUserPrincipal;
import oracle.bi.security.policy.BIPolicyStore;
import oracle.bi.security.policy.BIPolicyStoreFactory;
import oracle.bi.security.system.BISysUserRolesAndPermissions;

/**
 * Abstract Subject to form the basis of BISubject implementations.
 *
 */
public abstract class BasicSubject
  implements BISubject {
  
  /**
   * Logger for BasicSubject
   */
  private static Logger logger = SecurityLoggerFactory.getLogger(SecurityLoggers.SUBJECT_LOGGER);
  
  /**
   * Null until the constructor or fromJSON sets it; toJSONObject dereferences it, so serializing
   * requires a user.
   */
  protected BIUserPrincipal _user;
  protected BIUserProfile _userProfile;
  protected BIUserPrincipal _impersonator;
  /**
   * Written only by setIdentityDomainName and read only by toJSONObject; getIdentityDomainName
   * reads the security context instead.
   */
  protected String _iddName;
  /**
   * Created lazily as a HashSet by getBIAppRoles; while it is still null, toJSONObject omits the
   * appRoles key.
   */
  protected Collection<BIApplicationRoleEntry> _biAppRoleEntries;
  protected BIPrincipalTree _appRoles;
  protected Collection<BIGroupEntry> _biGroupEntries;
  protected BIPrincipalTree _groups;
  /**
   * Filled on the first getPermissions call or directly by fromJSON; once non-null it is never
   * recomputed.
   */
  protected List<BIPermissionPrincipal> _permissions;
  protected List<BIPropertyPrincipal> _properties;
  // Underlying JAAS Subject
  protected Subject _javaSubject;
  /**
   * Cached from the JAAS Subject's principals by getBISecurityContext.
   */
  protected BISecurityContext _securityContext;
  
  // System user permissions, built once when the class is loaded
  protected static final Collection<BIPermissionEntry> biSysUserPermissions = getSysUserPermissions();

  BasicSubject() {
  }

  BasicSubject(Subject subject) throws BISecurityException {
    // Stored first because isUserAnonymous, getBISecurityContext and
    // populateApplicationRolesFromSubject all read the JAAS Subject during construction.
    _javaSubject = subject;
    // isUserAnonymous is abstract and runs before the subclass constructor body, so it must not
    // depend on subclass fields; for an anonymous user no user or groups are set, but roles are
    // still populated.
    if (!isUserAnonymous()) {
      BIIdentityStore idStore = new BIIdentityStoreFactory().getBIIdentityStore(getBISecurityContext());
      Set<BISystemUserPrincipal> sysUserSet = subject.getPrincipals(BISystemUserPrincipal.class);
      // A BISystemUserPrincipal takes precedence over the identity store's user principal class;
      // with several, the first from the set's iterator is used.
      if (sysUserSet != null && sysUserSet.size() != 0) {
        // Use BISystemUserPrincipal if present
        setUser(sysUserSet.iterator().next());
      }
      else {
        // Get the Subject's user from the java one.
        Principal principal = getPrincipal(idStore.getUserPrincipalClass());
        // With no principal of the store's user class, _user stays null and isUserAuthenticated
        // returns false.
        if (principal != null) {
          BIUserPrincipal userPrincipal = new BasicUserPrincipal(principal.getName());
          setUser(userPrincipal);
        }
      }
      SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
      // Groups are copied only when INCLUDE_GROUPS_IN_SUBJECT is true; otherwise _biGroupEntries
      // stays null and the JSON has no groups key.
      if (config.isPropertyTrue(SecurityConfigurationProperties.INCLUDE_GROUPS_IN_SUBJECT)) {
        // Get the Subject's groups from the java one and add them to the Subject's groups.
        Set<? extends Principal> groups = _javaSubject.getPrincipals(idStore.getGroupPrincipalClass());
        Collection<BIGroupEntry> biGroupEntries = getBIGroups();
        groups.forEach(group -> {
          biGroupEntries.add(new BasicGroupEntry(group.getName()));
        });
      }
    }
    // Get the application roles
    populateApplicationRolesFromSubject();
  }
  
  abstract boolean isUserAnonymous();
  
  abstract void populateApplicationRolesFromSubject();
  
  protected abstract boolean hasPermissionImpl(BIPermissionEntry permission)
    throws BISecurityException;
  
  /**
   * Indicates whether this Subject is associated with an authenticated and, therefore,
   * non-anonymous user.
   *
   * @return false if there is no authenticated user or the user was authenticated anonymously.
   *
   */
  public boolean isUserAuthenticated() throws BISecurityException {
    // Authenticated here means only that a user principal was resolved; an anonymous subject never
    // sets one.
    return getUser() != null;
  }

  public BIUserPrincipal getUser() {
    return _user;
  }

  public void setUser(BIUserPrincipal value) {
    _user = value;
  }

  public BIUserProfile getUserProfile()
    throws BISecurityException {
    // Looked up once from the JAAS Subject; a null result is not cached, so later calls search
    // again.
    if (_userProfile == null) {
      _userProfile = getPrincipal(BIUserProfile.class);
    }
    return _userProfile;
  }

  public BIUserPrincipal getImpersonator() {
    return _impersonator;
  }

  public void setImpersonator(BIUserPrincipal value) {
    _impersonator = value;
  }
  
  public String getIdentityDomainName() {
    // Reads the security context rather than _iddName, so setIdentityDomainName has no effect on
    // this result.
    if (getBISecurityContext() != null) {
      return getBISecurityContext().getIdentityDomainName();
    }
    else {
      return null;
    }
  }

  protected void setIdentityDomainName(String value) {
    _iddName = value;
  }
  
  public String getServiceInstanceName() {
    if (getBISecurityContext() != null) {
      return getBISecurityContext().getServiceInstanceName();
    }
    else {
      return null;
    }
  }

  public String getServiceInstanceKey()
    throws BISecurityException {
    if (getBISecurityContext() != null) {
      return getBISecurityContext().getServiceInstanceKey();
    }
    else {
      // The domain and instance name getters return null without a context, but this one throws.
      throw new CentaurusException("OBI-SEC-01600");
    }
  }
  
  protected BISecurityContext getBISecurityContext() {
    // Same caching rule as getUserProfile: only a found context is kept.
    if (_securityContext == null) {
      _securityContext = getPrincipal(BISecurityContext.class);
    }
    return _securityContext;
  }
  
  /**
   * Returns an object of type T from the Subject's principal set
   */
  private <T extends Principal> T getPrincipal(Class<T> clazz) {
    // Requires a JAAS Subject; with several matching principals, the first in the set's iteration
    // order is returned.
    Set<T> principals = getJavaSubject().getPrincipals(clazz);
    if (principals != null && !principals.isEmpty()){
      return principals.iterator().next();
    }
    return null;
  }

  public Collection<BIApplicationRoleEntry> getBIAppRoles() {
    if (_biAppRoleEntries == null) {
      _biAppRoleEntries = new HashSet<BIApplicationRoleEntry>();
    }
    return _biAppRoleEntries;
  }

  public BIPrincipalTree getAppRoles() {
    return _appRoles;
  }

  public void setAppRoles(BIPrincipalTree value) {
    _appRoles = value;
  }

  public Collection<BIGroupEntry> getBIGroups() {
    if (_biGroupEntries == null) {
      _biGroupEntries = new HashSet<BIGroupEntry>();
    }
    return _biGroupEntries;
  }

  public BIPrincipalTree getGroups() {
    return _groups;
  }

  public void setGroups(BIPrincipalTree value) {
    _groups = value;
  }

  public List<BIPermissionPrincipal> getPermissions() {
    // Built once. A system user gets the static system permission set; any other user gets the
    // policy store's permissions for its role names, converted to permission principals. With no
    // roles, or when the lookup fails (logged as SEVERE), the cached list stays empty and later
    // calls do not retry.
    if (_permissions == null) {
      _permissions = new ArrayList<BIPermissionPrincipal>();
      Collection<BIPermissionEntry> permissions = null;
      if (_user instanceof BISystemUserPrincipal) {
        permissions = biSysUserPermissions;
      }
      else {
        Collection<BIApplicationRoleEntry> appRoles = getBIAppRoles();
        try {
          if (appRoles != null && !appRoles.isEmpty()) {
            Set<String> appRoleNames = new HashSet<String>(appRoles.size());
            appRoles.forEach(appRole -> {
              appRoleNames.add(appRole.getName());
            });
            BIPolicyStoreFactory policyStoreFactory = new BIPolicyStoreFactory();
            BIPolicyStore policyStore = policyStoreFactory.getBIPolicyStore(getBISecurityContext());
            // Get the list of permissions given these application roles.
            permissions = policyStore.getPermissionsForAppRoles(appRoleNames);
          }
        }
        catch (BISecurityException e) {
          logger.log(Level.SEVERE, "Not able to retrieve permissions", e);
        }
      }
      if (permissions != null) {
        for (BIPermissionEntry permEntry: permissions) {
          BIPermissionPrincipal principal = new BasicPermissionPrincipal(permEntry.getResourceName(), permEntry.getResourceType(), permEntry.getActions());
          _permissions.add(principal);
        }
      }
    }
    return _permissions;
  }

  public List<BIPropertyPrincipal> getProperties() {
    if (_properties == null) {
      _properties = new ArrayList<BIPropertyPrincipal>();
    }
    return _properties;
  }

  public String getLoginID() {
    // Null when no user has been resolved.
    String loginID = (_user != null ? _user.getLoginID() : null);
    return loginID;
  }

  public Subject getSubject() {
    return _javaSubject;
  }

  private BIPropertyPrincipal getPropertyPrincipal(String propertyName) {
    BIPropertyPrincipal result = null;
    // Linear scan returning the first property with an equal key; propertyName must be non-null
    // because equals is called on it.
    for (BIPropertyPrincipal property : getProperties()) {
      if (propertyName.equals(property.getKey())) {
        result = property;
        break;
      }
    }
    return result;
  }

  public String getProperty(String propertyName) {
    String result = null;
    BIPropertyPrincipal property = getPropertyPrincipal(propertyName);
    if (property != null) {
      result = property.getValue();
    }
    return result;
  }

  /**
   * Appends without checking for an existing key, so duplicates can build up; getProperty then
   * returns the earliest one.
   */
  public void addProperty(String propertyName, String propertyValue) {
    BIPropertyPrincipal propertyPrincipal = new BasicPropertyPrincipal(propertyName, propertyValue);
    getProperties().add(propertyPrincipal);
  }
  
  /**
   * Unlike getPropertyPrincipal, the loop does not stop at a match, so with duplicate keys the
   * last value wins.
   */
  static String getSubjectPropertyValueForKey(List<BasicPropertyPrincipal> properties, String key) {
    String result = null;
    for (BasicPropertyPrincipal property : properties) {
      if (key.equals(property.getKey())) {
        result = property.getValue();
      }
    }
    return result;
  }
  
  public String toJSON()
    throws CentaurusException {
    // toJSONObject computes and caches the permissions if they were not built yet.
    JsonObject object = toJSONObject().build();
    StringWriter sw = new StringWriter();
    JsonWriter jw = Json.createWriter(sw);
    jw.writeObject(object);
    String result = sw.toString();
    return result;
  }
  
  public BISubjectToken toSubjectToken()
    throws BISecurityException {
    String json = toJSON();
    // Encoded with the platform default charset, which fromToken also uses to decode, so both ends
    // must share that default.
    byte[] uncompressedData = json.getBytes(Charset.defaultCharset());
    //Compress the data
    Deflater compressor = new Deflater();
    compressor.setInput(uncompressedData);
    compressor.finish();
    ByteArrayOutputStream compressedStream = new ByteArrayOutputStream(uncompressedData.length);
    // Scratch buffer for each deflate call; the loop writes whatever each call produced until the
    // deflater reports finished, so its size only changes the iteration count.
    byte[] compressedData = new byte[uncompressedData.length + 64];
    try {
      while (!compressor.finished()) {
        int compressedLength = compressor.deflate(compressedData);
        compressedStream.write(compressedData, 0, compressedLength);
      }
    }
    finally {
      // Releases the deflater's native memory even if writing fails.
      compressor.end();
    }
    byte[] unencodedData = compressedStream.toByteArray();
    //Base64 Encode the data
    Base64.Encoder encoder = Base64.getEncoder();
    // Standard rather than URL-safe Base64; fromToken decodes it, inflates the result and parses
    // the JSON.
    String tokenData = encoder.encodeToString(unencodedData);
    // Make the token
    BISubjectToken result = new BasicSubjectToken(tokenData, this);
    return result;
  }

  public boolean hasPermission(BIPermissionEntry permission)
    throws BISecurityException {
    long startTime = System.currentTimeMillis();
    boolean hasPermission = false;
    // System users are checked against the static set without a store lookup, and everyone else
    // goes through the subclass's hasPermissionImpl; the elapsed time is logged only at FINE.
    if (_user instanceof BISystemUserPrincipal) {
      hasPermission = biSysUserPermissions.stream().anyMatch(p -> p.implies(permission));
    }
    else {
      hasPermission = hasPermissionImpl(permission);
    }
    long endTime = System.currentTimeMillis();
    if (logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE,  "Time taken (in ms) by hasPermission API: " + (endTime - startTime));
    }
    return hasPermission;
  }
  
  private static BasicSubject fromJSON(String jsonData)
    throws BISecurityException {
    // Only user.loginID and the permissions array are read without a containsKey check, so token
    // JSON must carry both.
    JsonObject json = Json.createReader(new StringReader(jsonData)).readObject();
    // The result has no JAAS Subject or security context; only fields read from the JSON are set.
    BasicSubject result = new BISubjectInternal();
    result.setUser(new BasicUserPrincipal(json.getJsonObject("user").getString("loginID")));
    if (json.containsKey("impersonator")) {
      result.setImpersonator(new BasicUserPrincipal(json.getJsonObject("impersonator").getString("loginID")));
    }
    result.setIdentityDomainName(json.getString("identityDomain", null));
    if (json.containsKey("appRoles")) {
      for (JsonObject appRole : json.getJsonArray("appRoles").getValuesAs(JsonObject.class)) {
        result.getBIAppRoles().add(new BasicApplicationRoleEntry(appRole));
      }
    }
    if (json.containsKey("groups")) {
      for (JsonObject group : json.getJsonArray("groups").getValuesAs(JsonObject.class)) {
        result.getBIGroups().add(new BasicGroupEntry(group));
      }
    }
    // The token's permissions are taken as they are, without a policy store lookup.
    result._permissions = new ArrayList<BIPermissionPrincipal>();
    // Each permission object needs name, resource and actions strings, since getString without a
    // default throws when a key is missing.
    for (JsonObject permission : json.getJsonArray("permissions").getValuesAs(JsonObject.class)) {
      result._permissions.add(new BasicPermissionPrincipal(permission.getString("name"), permission.getString("resource"), permission.getString("actions")));
    }
    if (json.containsKey("properties")) {
      for (JsonObject property : json.getJsonArray("properties").getValuesAs(JsonObject.class)) {
        // A property value may be absent and is then stored as null.
        result.addProperty(property.getString("key"), property.getString("value", null));
      }
    }
    return result;
  }

  public static BasicSubject fromToken(BISubjectToken token)
    throws BISecurityException {
    BasicSubject result = null;
    try {
      // Get the Token's base64 encoded data
      String tokenValue = token.getData();
      
      /// Decode the data
      Base64.Decoder decoder = Base64.getDecoder();
      // Malformed Base64 raises IllegalArgumentException, which is not caught here; only
      // DataFormatException from inflating is wrapped.
      byte[] decodedData = decoder.decode(tokenValue);

      // Decompress the decoded data
      Inflater decompresser = new Inflater();
      decompresser.setInput(decodedData);
      // Output chunk size for each inflate call; larger payloads just take more iterations.
      byte[] decompressedData = new byte[10000];
      ByteArrayOutputStream decompressedStream = new ByteArrayOutputStream();
      while (!decompresser.finished()) {
        int decompressedLength = decompresser.inflate(decompressedData);
        // Stops on truncated input or a dictionary requirement instead of looping forever, keeping
        // whatever was inflated so far.
        if (decompressedLength == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
          break;
        }
        decompressedStream.write(decompressedData, 0, decompressedLength);
      }
      decompresser.end();

      // We don't know if the decompressed data is a JSON object or array
      String json = new String(decompressedStream.toByteArray(), Charset.defaultCharset());
      System.out.println("TOKEN=" + json);
      result = fromJSON(json);
    }
    catch(DataFormatException ex ) {
      throw new CentaurusException("", ex);
    }
    return result;
  }
  
  /**
   * Returns the BI system user permissions.
   * This permissions will be used for authorizing BI system user operations.
   */
  private static Set<BIPermissionEntry> getSysUserPermissions() {
    // The array is sized to the enum's constant count and filled in declaration order, then
    // wrapped as an unmodifiable set so callers cannot change the shared static.
    BasicPermissionEntry[] basicPermArr = new BasicPermissionEntry[BISysUserRolesAndPermissions.PERMISSIONS.values().length];
    int i = 0;
    for (BISysUserRolesAndPermissions.PERMISSIONS permission: BISysUserRolesAndPermissions.PERMISSIONS.values()) {
      basicPermArr[i++] = getPermissionObject(
                                               permission.getResourceType(), 
                                               permission.getResourceName(), 
                                               permission.getActions());
    }
    return Collections
            .unmodifiableSet(new HashSet<BIPermissionEntry>(Arrays.asList(basicPermArr)));
  }
  
  private static BasicPermissionEntry getPermissionObject(String resourceType, String resourceName,
                                                          String actions) {
    // resourceName and resourceType swap places relative to this method's parameter order.
    BasicPermissionEntry permEntry = new BasicPermissionEntry(resourceName, resourceType, actions);
    return permEntry;
  }
  
  public Subject getJavaSubject() {
    return _javaSubject;
  }
  
// Methods to build JSON
  @Override
  public JsonObjectBuilder toJSONObject() {
    JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
    // Throws NullPointerException when no user is set, as for an anonymous subject.
    objectBuilder.add("user", _user.toJSONObject());
    if (_impersonator != null) {
      objectBuilder = objectBuilder.add("impersonator", _impersonator.toJSONObject());
    }
    if (_iddName != null) {
      objectBuilder = objectBuilder.add("identityDomain", _iddName);
    }
    // Role and group arrays appear only once their lazy getters have created the collections; an
    // existing empty collection yields an empty array.
    if (_biAppRoleEntries != null) {
      JsonArrayBuilder appRoles = Json.createArrayBuilder();
      _biAppRoleEntries.forEach(appRole -> {
        appRoles.add(appRole.toJSONObject());
      });
      objectBuilder = objectBuilder.add("appRoles", appRoles);
    }
    if (_biGroupEntries != null) {
      JsonArrayBuilder groups = Json.createArrayBuilder();
      _biGroupEntries.forEach(group -> {
        groups.add(group.toJSONObject());
      });
      objectBuilder = objectBuilder.add("groups", groups);
    }
    // getPermissions never returns null, so this check always passes; the call also fills
    // _permissions, which the lambda then reads.
    if (getPermissions() != null) {
      JsonArrayBuilder permissions = Json.createArrayBuilder();
      _permissions.forEach(permission -> {
        permissions.add(permission.toJSONObject());
      });
      objectBuilder = objectBuilder.add("permissions", permissions);
    }
    // Written only if getProperties or addProperty has created the list.
    if (_properties != null) {
      JsonArrayBuilder properties = Json.createArrayBuilder();
      _properties.forEach(property -> {
        properties.add(property.toJSONObject());
      });
      objectBuilder.add("properties", properties);
    }
    return objectBuilder;
  }
}
