/*
 * Holds the three sections of the mappings JSON (role definitions, role categories and IDCS
 * mappings) and moves that JSON between Service LCM, disk and memory. Static helpers fetch the
 * JSON string from ServiceLCMAPIUtil by siKey, parse it with Jackson, and either write it
 * pretty-printed to mappings.json or return the object; getBIAppModuleMappings reads that file
 * back. Instance methods check role-name membership and flatten the IDCS mappings into Properties.
 * Most failures are logged or printed and returned as null rather than thrown.
 */
package oracle.bi.security.mapping;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import oracle.bi.security.BISecurityServiceLCMException;
import oracle.bi.security.exception.BISecurityInvalidInputException;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.util.ServiceLCMAPIUtil;
import oracle.bi.util.StringUtils;
import oracle.core.ojdl.logging.ODLLevel;

public class BIAppModuleMappings {
    
    public List<AppModuleRoleDefinition> getRoleDefinitions() {
        return roleDefinitions;
    }

    public List<AppModuleRoleCategory> getRoleCategory() {
        return roleCategory;
    }

    public Set<AppModuleIDCSMapping> getIdcsMappings() {
        return idcsMappings;
    }

    /**
     * JSON keys differ from the field names; annotating both the fields and the constructor keeps
     * reading and writing on the same keys.
     */
    @JsonProperty(value = "role_definitions")
    private List<AppModuleRoleDefinition> roleDefinitions;

    @JsonProperty(value = "role_categories")
    private List<AppModuleRoleCategory> roleCategory;

    @JsonProperty(value = "idcs_mappings")
    private Set<AppModuleIDCSMapping> idcsMappings;

    /**
     * Used by getBIAppModuleMappingsFromServiceLCM; downloadMappingsContent logs through the
     * logger passed to it instead.
     */
    protected final static Logger logger = SecurityLoggerFactory.getLogger(SecurityLoggers.SERVICE_LOGGER);

    @JsonCreator
    public BIAppModuleMappings(@JsonProperty(value = "role_definitions") List<AppModuleRoleDefinition> roleDefinitions, 
                               @JsonProperty(value = "role_categories") List<AppModuleRoleCategory> roleCategory,
                               @JsonProperty(value = "idcs_mappings") Set<AppModuleIDCSMapping> idcsMappings) {
                this.roleDefinitions = roleDefinitions;
                this.roleCategory = roleCategory;
                this.idcsMappings = idcsMappings;
    }

    public String toString() {

        // Each element's toString adds one object followed by a comma, and setLength drops the
        // last comma: two definitions give "[{...},{...}]". A null or empty section stays "[]".
        StringBuilder appModuleMappingsJsonStr = new StringBuilder("{");
        appModuleMappingsJsonStr.append("\"role_definitions\":[");
        if (roleDefinitions != null && roleDefinitions.size() > 0) {
            roleDefinitions.forEach((k) -> {
                appModuleMappingsJsonStr.append(k).append(",");
            });
            if (appModuleMappingsJsonStr.length() > 0) {
                appModuleMappingsJsonStr.setLength(appModuleMappingsJsonStr.length() - 1);
            }
        }

        appModuleMappingsJsonStr.append("],\"role_categories\":[");
        if (roleCategory != null && roleCategory.size() > 0) {
            roleCategory.forEach((k) -> {
                appModuleMappingsJsonStr.append(k).append(",");
            });
            if (appModuleMappingsJsonStr.length() > 0) {
                appModuleMappingsJsonStr.setLength(appModuleMappingsJsonStr.length() - 1);
            }
        }

        appModuleMappingsJsonStr.append("],\"idcs_mappings\":[");
        if (idcsMappings != null && idcsMappings.size() > 0) {
            idcsMappings.forEach((k) -> {
                appModuleMappingsJsonStr.append(k).append(",");
            });
            if (appModuleMappingsJsonStr.length() > 0) {
                appModuleMappingsJsonStr.setLength(appModuleMappingsJsonStr.length() - 1);
            }
        }        

        appModuleMappingsJsonStr.append("]}");

        return appModuleMappingsJsonStr.toString();
    }

    /**
     * Keeps Jackson from writing this getter as an extra property when the object is serialized to
     * mappings.json.
     */
    @JsonIgnore
    public Properties getIDCSMappingsAsProps() {
        Properties props = new Properties();

        if (idcsMappings != null && idcsMappings.size() > 0) {
            idcsMappings.forEach((k) -> {
                // Properties rejects null keys and values, so a mapping with a null role throws
                // here. For a duplicate birole, the entry visited last wins, in set iteration
                // order.
                props.put(k.biRole, k.idcsRole);
            });
        }
        
        return props;
    }

    /**
     * Writes nothing when Service LCM returns empty content. LCM errors and invalid-input errors,
     * including a missing destination directory, are logged and swallowed, while IOException
     * reaches the caller.
     */
    public static void downloadMappingsContent(File destinationAuthModelDir, String siKey, Logger logger) throws IOException {
        try {
            ServiceLCMAPIUtil instance = ServiceLCMAPIUtil.getInstance();
            String mappingJsonContent = instance.getMappingStringFromServiceLCM(siKey);
            if (!StringUtils.isEmpty(mappingJsonContent)) {
                logger.log(ODLLevel.INFO, "Writing mappings JSOn file to {0}", destinationAuthModelDir);
                writeMappingsStringToFile(mappingJsonContent, destinationAuthModelDir.toPath());
            }
        } catch (BISecurityServiceLCMException | BISecurityInvalidInputException e) {
            logger.log(ODLLevel.SEVERE, "Exception occurred while fetching Mappings from Service LCM");
        }
    }

    /**
     * Returns null when the file is missing or holds invalid JSON, because every exception is
     * printed and swallowed; only a failure to close propagates.
     */
    public static BIAppModuleMappings getBIAppModuleMappings(File appModuleMappingsFile) throws IOException {
        ObjectMapper mapper = new ObjectMapper(); 
        InputStream fis = null;
        BIAppModuleMappings mapping =  null;
        try {
            fis = new FileInputStream(appModuleMappingsFile);
            mapping =
            mapper.readValue(fis, BIAppModuleMappings.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fis != null) fis.close();
        }
        return mapping;

    }

    /**
     * The directory must exist, or OBI-SEC-09100 is thrown. The string is parsed before anything
     * is written, so malformed JSON or unknown keys (rejected by Jackson's defaults) throw and
     * leave any existing mappings.json untouched; otherwise the file is overwritten.
     */
    public static BIAppModuleMappings writeMappingsStringToFile(String appModuleMappingsString, 
                                                                 Path mappingsExportDirectory) 
                                                                    throws BISecurityInvalidInputException, 
                                                                            IOException {         

        if (!mappingsExportDirectory.toFile().exists()) {
            throw new BISecurityInvalidInputException("OBI-SEC-09100", "Mappings Export Directory does not exists");
        }

        ObjectMapper mapper = new ObjectMapper();
        BIAppModuleMappings mapping =
        mapper.readValue(appModuleMappingsString, BIAppModuleMappings.class);

        Path mappingsFile = mappingsExportDirectory.resolve(MappingConstants.MODULE_MAPPING_FILE);
        // Writing to a file
        ObjectWriter writer = mapper.writer(new DefaultPrettyPrinter());
        writer.writeValue(mappingsFile.toFile(), mapping);

        return mapping;
    }

    /**
     * Returns null on any failure, including empty or malformed content from Service LCM, after
     * logging.
     */
    public static BIAppModuleMappings getBIAppModuleMappingsFromServiceLCM(String siKey) { 
        ObjectMapper mapper = new ObjectMapper(); 
        BIAppModuleMappings mapping =  null;
        try {
            ServiceLCMAPIUtil instance = ServiceLCMAPIUtil.getInstance();
            String mappingJsonContent = instance.getMappingStringFromServiceLCM(siKey);
            mapping =
                    mapper.readValue(mappingJsonContent, BIAppModuleMappings.class);
        } catch (Exception e) {
            logger.log(ODLLevel.SEVERE, "Exception occurred while invoking getBIAppModuleMappingsFromServiceLCM");
        }

        return mapping;

    }

    /**
     * True if the name appears as birole in either the role definitions or the IDCS mappings; role
     * categories are not consulted. The set is rebuilt on each call.
     */
    boolean isAppRolePresent(String appRoleName) { 
        
        boolean result = false;  
        Set<String> appRolesToPreserve = new HashSet<>();
        
        if (roleDefinitions != null && roleDefinitions.size() > 0) {
            roleDefinitions.forEach((k) -> {
                appRolesToPreserve.add(k.biRole);
            });
        }
        if (idcsMappings != null && idcsMappings.size() > 0) {
            idcsMappings.forEach((k) -> {
                appRolesToPreserve.add(k.biRole);
            });
        } 
        

        if (appRolesToPreserve.contains(appRoleName)) {
            result = true;
        }

        return result;
    }

    /**
     * True only if some IDCS mapping's idcsrole equals the argument exactly; case and whitespace
     * are not normalized.
     */
    boolean isIDCSMemberPresent(String idcsAppRole) {

        boolean result = false;  
        Set<String> appRolesToPreserve = new HashSet<>();
        if (idcsMappings != null && idcsMappings.size() > 0) {
            idcsMappings.forEach((k) -> {
                appRolesToPreserve.add(k.idcsRole);
            });
        }

        if (appRolesToPreserve.contains(idcsAppRole)) {
            result = true;
        }

        return result;

    }

}
