/*
 * Holds a routing table read from a JSON file whose top-level "bi_routing_table" array maps to a
 * set of BITenantInfo entries. getBIFileBasedRoutingTable takes the file path from the shared
 * SecurityConfiguration, parses the file with Jackson and reports a missing or unreadable file as
 * a BISecurityContextException.
 */
package oracle.bi.security.context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;

/**
 * File based BI Routing Table, read from a JSON file.
 */
public class BIFileBasedRoutingTable {
    @JsonProperty("bi_routing_table")
    private Set<BITenantInfo> biTenantInfoSet;

    public Set<BITenantInfo> getBITenantInfoSet() {
        return this.biTenantInfoSet;
    }
    
    /**
     * Jackson builds instances through this constructor, passing the parsed "bi_routing_table"
     * array; an absent array leaves the set null.
     */
    @JsonCreator
    public BIFileBasedRoutingTable(@JsonProperty("bi_routing_table") Set<BITenantInfo> biTenantInfoSet) {
        this.biTenantInfoSet = biTenantInfoSet;
    }

    @Override
    public String toString() {

        // Wraps each entry's own toString output in a "bi_routing_table" array, e.g. two entries a
        // and b give {"bi_routing_table":[a,b]}, and a null or empty set gives
        // {"bi_routing_table":[]}.
        final StringBuilder biTenantInfoSetJsonStr = new StringBuilder("{");

        biTenantInfoSetJsonStr.append("\"bi_routing_table\":[");

        if (biTenantInfoSet != null && biTenantInfoSet.size() > 0) {
            biTenantInfoSet.forEach(k -> {
                biTenantInfoSetJsonStr.append(k).append(",");
            });
            if (biTenantInfoSetJsonStr.length()>0) {
                // Drops the comma appended after the last entry.
                biTenantInfoSetJsonStr.setLength(biTenantInfoSetJsonStr.length() - 1);
            }
        }

        biTenantInfoSetJsonStr.append("]}");

        return biTenantInfoSetJsonStr.toString();
    }
 
    static BIFileBasedRoutingTable getBIFileBasedRoutingTable(Logger log) throws BISecurityContextException {
        SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
        String filePath = config.getBIRoutingTableFilePath();
        log.log(Level.SEVERE,"getBIFileBasedRoutingTable() " + filePath);
        File jsonInputFile = new File(filePath);
        ObjectMapper mapper = new ObjectMapper();
        BIFileBasedRoutingTable biFileBasedRoutingTable = null;

        // The try-with-resources closes the stream whether parsing succeeds or fails.
        try (InputStream fis = new FileInputStream(jsonInputFile)) {
            biFileBasedRoutingTable = mapper.readValue(fis, BIFileBasedRoutingTable.class);
        } catch (FileNotFoundException fe) {
            log.log(Level.SEVERE, "Routing table file not available in the path " +filePath, fe);
            // A missing file is reported with code OBI-SEC-09100 and the path; any other read or
            // parse failure becomes OBI-SEC-99999 carrying the cause.
            throw new BISecurityContextException("OBI-SEC-09100",filePath);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception thrown while reading Routing table JSON file", e);
            throw new BISecurityContextException("OBI-SEC-99999",e);
        }        
        return biFileBasedRoutingTable;
    }
}
