/*
 * Resolves, for one HTTP request or one explicit key, the service instance key, identity domain
 * name and service instance name that make up a BISecurityContext. The request constructor gathers
 * values from the key's request attribute, cookie, MIME-encoded header or request parameter and
 * from tenant and service headers, then, unless configType is SSI, completes them through the
 * routing table. The key constructor uses the routing table directly, or the configured default
 * key under SSI. All three values pass through setters that ignore null and empty input, so each
 * step only fills gaps or replaces with a non-empty value, and the order of steps decides which
 * source wins.
 */
package oracle.bi.security.context;

import java.io.UnsupportedEncodingException;
import java.util.AbstractMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;

import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.filter.SecurityAttribute;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.login.SessionPreferences;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.util.StringUtils;

/**
 * Abstract base class of {@link BISecurityContext} implementations within core BI Security framework.
 * <p>
 * This class derives its security context information from HTTP headers.
 */
abstract class AbstractSecurityContext implements BISecurityContext {
    protected static final Logger _log = SecurityLoggerFactory.getLogger(SecurityLoggers.CONTEXT_LOGGER);

    /**
     * Header whose value, when present, is MIME-decoded before use as the service instance key.
     */
    private static final String SERVICE_INSTANCE_KEY_HEADER = "X-BI-SERVICE-INSTANCE-KEY";
    /**
     * Header read by findServiceName for the service instance name.
     */
    private static final String SERVICE_INSTANCE_GUID = "X-RESOURCE-SERVICE-INSTANCE-GUID";

    // log level checks cached once per instance
    protected boolean _logFine = _log.isLoggable(Level.FINE);
    /**
     * logFine consults these flags, not the logger, so a level change made after construction does
     * not affect this instance.
     */
    protected boolean _logFiner = _log.isLoggable(Level.FINER);

    /**
     * The three resolved values start as null and can only be replaced by non-empty strings, so
     * once set they are never cleared.
     */
    private String _identityDomainName;
    private String _serviceInstanceName;
    private String _serviceInstanceKey;

    /**
     * Leaves all three values null for subclasses that fill them through the setters.
     */
    AbstractSecurityContext() {
    }
    
    /**
     * Create an instance of security context with values derived from HTTP headers in given {@link HttpServletRequest}.
     *
     * @param request
     *            HTTP request into a given servlet environment.
     * @throws InvalidServiceInstanceKeyException
     *             If the Service Instance Key header cannot be decoded.
     */
    AbstractSecurityContext(HttpServletRequest request) throws InvalidServiceInstanceKeyException {
        logFine("Establishing BI security context from Http Request...");

        // Outside SSI the full header and routing-table resolution runs; under SSI only the key is
        // looked up, and a missing key falls back to the configured default.
        if (configType != BISecurityContext.CONFIGTYPE.SSI) {
            setSecurityContextParametersFromRequest(request);
         } else {
            findServiceInstanceKey(request); //set _serviceInstanceKey
            if (this.getServiceInstanceKey() == null) {
                setServiceInstanceKeyFromURL(request);
            }
        }
    }

    /**
     * Builds the context from supplied values instead of a request; siKey, iddName and serviceName
     * may each be null.
     */
    AbstractSecurityContext(String siKey, String iddName, String serviceName) throws InvalidServiceInstanceKeyException {
        logFine("Establishing BI security context from SI Key...");

        if (configType != BISecurityContext.CONFIGTYPE.SSI) {
            setSecurityContextParametersFromRoutingTable(siKey, iddName, serviceName);
            if (this.getServiceInstanceKey() == null) {
                // Outside SSI a key is required: if neither siKey nor a routing-table lookup by
                // serviceName yields one, construction fails.
                throw new InvalidServiceInstanceKeyException("OBI-SEC-01600", "No SIKey provided!");
            }
         }else{
            // Under SSI a null or empty siKey becomes the configured default key, so the key is
            // set whenever the configuration supplies a non-empty default.
            if (siKey == null  || StringUtils.isEmpty(siKey)) {
                logFine("Reading Default ServiceInstanceKey...");
                siKey = SecurityConfigurationFactory.getSecurityConfigurationInstance().getDefaultSIKey();
            }
            this.setServiceInstanceKey(siKey);
        }
    }

    /**
     * Print <i>message</i> to log, if logging level is set to FINE.
     *
     * @param message
     *            Message to write to log.
     */
    protected void logFine(String message) {
        if (_logFine) {
            _log.log(Level.FINE, message);
        }
    }

    /**
     * Reads no URL; it only acts under SSI with an empty key, taking the configured default key
     * and the tenant header. In every other case it passes the current key and nulls to the
     * setters, which leaves all three values as they were.
     */
    private void setServiceInstanceKeyFromURL(HttpServletRequest request) {
        /** In a single-instance environment a missing key falls back to the configured default */
        String key = this.getServiceInstanceKey();
        String iddName = null;
        String serviceName = null;
        SecurityConfiguration securityConfiguration = SecurityConfigurationFactory.getSecurityConfigurationInstance();

        if (StringUtils.isEmpty(key) && configType == BISecurityContext.CONFIGTYPE.SSI) {
            logFine("Key value could not be derived from URL - using configured default in single-instance environment.");
            key = securityConfiguration.getDefaultSIKey();
            // findTenantName also stores the name itself, so the setter call below adds nothing
            // new.
            iddName = findTenantName(request);
        }

        this.setIdentityDomainName(iddName);
        this.setServiceInstanceKey(key);
        this.setServiceInstanceName(serviceName);       
    }

    @Override
    public String getName() {
        return "BISecurityContext";
    }

    /**
     * @return The identifier for the identity domain currently in force.
     */
    @Override
    public final String getIdentityDomainName() {
        return _identityDomainName;
    }

    /**
     * @param value
     *            Identity Domain Name associated with this request.
     */
    protected final void setIdentityDomainName(String value) {
        // A null or empty value is ignored: after setIdentityDomainName("a") a later
        // setIdentityDomainName("") still leaves "a".
        if (value == null || StringUtils.isEmpty(value)) {
            // do not overwrite previous value
        } else {
            _identityDomainName = value;
        }
    }

    @Override
    public final String getServiceInstanceName() {
        return _serviceInstanceName;
    }

    protected final void setServiceInstanceName(String value) {
        if (value == null || StringUtils.isEmpty(value)) {
            // do not overwrite previous value
        } else {
            _serviceInstanceName = value;
        }
    }

    /**
     * @return Service Instance Key for this request (or null)
     */
    @Override
    public final String getServiceInstanceKey() {
        return _serviceInstanceKey;
    }

    /**
     * Public, unlike the other setters, and not final, but it keeps the same rule of ignoring null
     * or empty input.
     */
    public void setServiceInstanceKey(String value) {
        if (value == null || StringUtils.isEmpty(value)) {
            // do not overwrite previous value
        } else {
            this._serviceInstanceKey = value;
        }
    }

    /**
     * Under MT or MSI a known serviceName takes priority: the pair (serviceName, iddName) is
     * looked up to obtain the key. Otherwise a known siKey is looked up in reverse, and the
     * returned entry's key becomes the service name and its value the identity domain. A lookup
     * failure is only logged, leaving the passed-in values to be applied; for other configTypes
     * the values are applied unchanged.
     */
    protected void setSecurityContextParametersFromRoutingTable(String siKey, String iddName, String serviceName) {
        logFine("Establishing BI security context ");
        if (configType == BISecurityContext.CONFIGTYPE.MT || configType == BISecurityContext.CONFIGTYPE.MSI) {
            try {
                Map.Entry<String,String> idInfo = null;
                if (serviceName != null) {
                    idInfo = new AbstractMap.SimpleEntry<String, String>(serviceName,iddName);
                    // A null result here leaves the previous key in place, because the setter
                    // below ignores null.
                    siKey = BIRoutingTableFactory.getBIRoutingTable(configType).findTenantInfo(idInfo);
                    logFine(" Found SI Key " + siKey);
                } else if (siKey != null) {
                    idInfo = BIRoutingTableFactory.getBIRoutingTable(configType).findServiceInstanceKey(siKey);
                    if (idInfo != null) {
                        iddName = idInfo.getValue();
                        serviceName = idInfo.getKey();
                    }
                }
            } catch (BISecurityContextException e) {
                _log.log(Level.WARNING,"WebServiceSecurityContext:findTenantInfo in Lookup Table failed " + e);
            }
        }

        logFine("SI Key :" + siKey + " & Identity Domain Name :" +  iddName + " & Service Name :" + serviceName);
        setIdentityDomainName(iddName);
        setServiceInstanceKey(siKey);
        setServiceInstanceName(serviceName);
    }

    /**
     * Configure this security context with values derived from HTTP headers in given {@link HttpServletRequest}.
     *
     * @param request
     *            HTTP request into a given servlet environment.
     * @throws InvalidServiceInstanceKeyException
     *             If the Service Instance Key header cannot be decoded.
     */
   protected void setSecurityContextParametersFromRequest(HttpServletRequest request) throws InvalidServiceInstanceKeyException {

        // The key is resolved first so the later steps can test it; tenant and service headers are
        // read only in the configurations that use them.
        findServiceInstanceKey(request); //set _serviceInstanceKey
        if (configType == BISecurityContext.CONFIGTYPE.MT) {
            findTenantName(request);
            findServiceName(request);
        } else if (configType == BISecurityContext.CONFIGTYPE.MSI) {
            findServiceName(request);
        }

       // Reached when either the key or the service name is still missing, though the fallback
       // changes values only under SSI.
       if (this.getServiceInstanceKey() == null || this.getServiceInstanceName() == null) {
            setServiceInstanceKeyFromURL(request);
        }

       if (this.getServiceInstanceKey() == null) {
           logFine("No SIKey Found");
        } else {
            // Storing the key as a request attribute lets a later findServiceInstanceKey on the
            // same request take it from the attribute before the cookie or header.
            request.setAttribute(SecurityAttribute.SERVICE_INSTANCE_KEY.value(), this.getServiceInstanceKey());
        } 
        
       // The routing table runs after the headers so it can fill or replace values from them;
       // because of the setters, a null result never erases a header value.
       if (configType != BISecurityContext.CONFIGTYPE.SSI) 
           setSecurityContextParametersFromRoutingTable(this.getServiceInstanceKey(),this.getIdentityDomainName(),this.getServiceInstanceName());

        if (configType == BISecurityContext.CONFIGTYPE.MT) {
            if (this.getIdentityDomainName() == null || StringUtils.isEmpty(this.getIdentityDomainName())) {
                logFine("No Identity Domain Name set in headers");
            }
        } if (configType == BISecurityContext.CONFIGTYPE.MSI) {
            if (this.getServiceInstanceName() == null || StringUtils.isEmpty(this.getServiceInstanceName())) {
                logFine("No Service Instance Name set in headers");
            }
        }
    }

    /**
     * Sources are tried in order, each only while the key is still null: the value already set,
     * the request attribute, the session cookie, the header, then the j_servicename parameter.
     */
    private String findServiceInstanceKey(HttpServletRequest request) throws InvalidServiceInstanceKeyException {
        String SIKey = this.getServiceInstanceKey();
        if (SIKey == null) {
            SIKey = (String) request.getAttribute(SecurityAttribute.SERVICE_INSTANCE_KEY.value());
        }

        if (SIKey == null) {
            SIKey = SessionPreferences.getSIKeyFromCookie(request);
        }

        if (SIKey == null) {

            SIKey = request.getHeader(SERVICE_INSTANCE_KEY_HEADER);
            // a non-ASCII SIKey is expected to be MIME encoded, so decode it.
            if (SIKey != null) {
                try {
                    // Turns an RFC 2047 encoded-word value back into text; plain ASCII values come
                    // back as they are.
                    SIKey = MimeUtility.decodeText(SIKey);

                } catch (UnsupportedEncodingException ex) {
                    _log.log(Level.SEVERE,"Unable to decode Service Instance Key header " + SERVICE_INSTANCE_KEY_HEADER);
                    // A header that cannot be decoded aborts context creation rather than falling
                    // through to the request parameter.
                    throw new InvalidServiceInstanceKeyException("OBI-SEC-01600", ex);
                }

            }
        }

        // the SIKey is not accepted as a request parameter for POST requests
        if (SIKey == null && !request.getMethod().equals("POST")) {
             SIKey = request.getParameter("j_servicename");
        }

        // When a key already existed, SIKey equals it, so the setter leaves it unchanged and the
        // return value matches the stored key.
        this.setServiceInstanceKey(SIKey);
        logFine("Service instance Key " + SIKey);

        return SIKey;
    }

    /**
     * The header is read only when no service name is already set, so an earlier value wins over
     * the header.
     */
    private String findServiceName(HttpServletRequest request) {
        String serviceName = this.getServiceInstanceName();
        if (serviceName == null) {
             serviceName = request.getHeader(SERVICE_INSTANCE_GUID);
        }
        this.setServiceInstanceName(serviceName);
        logFine("Service Name " + serviceName);

        return serviceName;
    }

    /**
     * Reads the tenant header only when no identity domain name is set; a missing header leaves
     * the name as it was.
     */
    private String findTenantName(HttpServletRequest request) {
        String tenantName = this.getIdentityDomainName();
        if (tenantName == null) {
            tenantName = request.getHeader("X-RESOURCE-IDENTITY-DOMAIN-NAME");
        }
        this.setIdentityDomainName(tenantName);
        logFine("Tenant Name " + tenantName);
        
        return tenantName;
    }
}
