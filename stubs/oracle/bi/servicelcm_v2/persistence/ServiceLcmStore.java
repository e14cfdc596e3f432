/*
 * Stand-in for the outside library oracle.bi.servicelcm_v2 (and its
 * oracle.bi.servicelcm.ServiceLCMException), written for this project from its callers
 * (oracle.bi.util.ServiceLCMAPIUtil, oracle.bi.security.authtoken.IDCSTokenService).
 *
 * The pod and its service instances live in one plain JSON file,
 * <domainHome>/bi-security/servicelcm.json (UTF-8), which may be written by hand:
 *
 * {
 *   "pod": {
 *     "configProperties": { "<key>": "<text value>" },
 *     "references": {
 *       "<reference key>": { "displayName": "<text>", "properties": { "<name>": "<value>" } }
 *     }
 *   },
 *   "serviceInstances": {
 *     "ssi": {
 *       "configProperties": { "<key>": "<text value>" },
 *       "references": {
 *         "bisecurity.mapping": {
 *           "displayName": "bisecurity.mapping",
 *           "properties": { "mappingproperty.key": "<the mapping JSON document, as a string>" }
 *         },
 *         "IDCS": {
 *           "properties": {
 *             "tokenEndPoint": "https://<host>/oauth2/v1/token",
 *             "oauth_cred_map_name": "<credential map>",
 *             "oauth_cred_key_name": "<credential key>"
 *           }
 *         }
 *       }
 *     }
 *   }
 * }
 *
 * Every member is optional except that a service instance exists only when its key is listed
 * under "serviceInstances" ("ssi": {} is enough). "displayName" may be left out. A value that
 * is a JSON string is taken as is, null as null, and a number, boolean, object or array as its
 * compact JSON text, so the mapping document may also be written as a plain JSON object
 * (a later commit of that service instance stores it back as a string).
 * The file is read again by every getPod / retrieveServiceInstance. commit() re-reads the file,
 * replaces only the committed "pod" or "serviceInstances"/<key> section and rewrites the file
 * pretty-printed; every other member is kept.
 */
package oracle.bi.servicelcm_v2.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;
import javax.json.JsonWriter;
import javax.json.stream.JsonGenerator;

import oracle.bi.servicelcm_v2.domain.pod.Pod;
import oracle.bi.servicelcm_v2.domain.properties.ConfigProperty;
import oracle.bi.servicelcm_v2.domain.properties.Properties;
import oracle.bi.servicelcm_v2.domain.reference.Reference;
import oracle.bi.servicelcm_v2.domain.serviceinstance.ServiceInstance;

/**
 * Reads and writes the service LCM file of one domain. A malformed file raises
 * IllegalStateException, an I/O failure UncheckedIOException.
 */
public final class ServiceLcmStore
{
    public static final String STORE_DIR = "bi-security";
    public static final String STORE_FILE = "servicelcm.json";

    /** Serialises read-modify-write cycles on the file within this JVM. */
    private static final Object LOCK = new Object();

    private final File _file;

    public ServiceLcmStore(File domainHome)
    {
        _file = new File(new File(domainHome, STORE_DIR), STORE_FILE);
    }

    public Pod loadPod()
    {
        JsonObject scope;
        synchronized (LOCK)
        {
            scope = object(readRoot(), "pod", "");
        }
        return new Pod(this, readConfigProperties(scope, "pod"), readReferences(scope, "pod"));
    }

    /** Returns null when the file lists no service instance with this key. */
    public ServiceInstance loadServiceInstance(String key)
    {
        JsonObject scope;
        synchronized (LOCK)
        {
            JsonObject instances = object(readRoot(), "serviceInstances", "");
            scope = instances == null || key == null ? null : object(instances, key, "serviceInstances");
        }
        if (scope == null)
        {
            return null;
        }
        String where = "serviceInstances/" + key;
        return new ServiceInstance(this, key, readConfigProperties(scope, where), readReferences(scope, where));
    }

    public void savePod(Map<String, ConfigProperty> configProperties, Map<String, Reference> references)
    {
        synchronized (LOCK)
        {
            JsonObject root = readRoot();
            writeRoot(Json.createObjectBuilder(root).add("pod", scopeJson(configProperties, references)).build());
        }
    }

    public void saveServiceInstance(String key, Map<String, ConfigProperty> configProperties,
                                    Map<String, Reference> references)
    {
        synchronized (LOCK)
        {
            JsonObject root = readRoot();
            JsonObject instances = object(root, "serviceInstances", "");
            JsonObjectBuilder updated = instances == null ? Json.createObjectBuilder() : Json.createObjectBuilder(instances);
            updated.add(key, scopeJson(configProperties, references));
            writeRoot(Json.createObjectBuilder(root).add("serviceInstances", updated).build());
        }
    }

    /* ---------------- JSON to objects ---------------- */

    private Map<String, ConfigProperty> readConfigProperties(JsonObject scope, String where)
    {
        Map<String, ConfigProperty> result = new LinkedHashMap<String, ConfigProperty>();
        JsonObject json = scope == null ? null : object(scope, "configProperties", where);
        if (json != null)
        {
            for (Map.Entry<String, JsonValue> e : json.entrySet())
            {
                result.put(e.getKey(), new ConfigProperty.Builder().setKey(e.getKey()).setValue(text(e.getValue())).build());
            }
        }
        return result;
    }

    private Map<String, Reference> readReferences(JsonObject scope, String where)
    {
        Map<String, Reference> result = new LinkedHashMap<String, Reference>();
        JsonObject json = scope == null ? null : object(scope, "references", where);
        if (json == null)
        {
            return result;
        }
        for (String key : json.keySet())
        {
            String at = where + "/references/" + key;
            JsonObject ref = object(json, key, where + "/references");
            Reference.Builder builder = new Reference.Builder().setKey(key);
            if (ref != null)
            {
                JsonValue displayName = ref.get("displayName");
                builder.setDisplayName(displayName == null ? null : text(displayName));
                JsonObject properties = object(ref, "properties", at);
                if (properties != null)
                {
                    for (Map.Entry<String, JsonValue> p : properties.entrySet())
                    {
                        builder.getProperties().setProperty(p.getKey(), text(p.getValue()));
                    }
                }
            }
            result.put(key, builder.build());
        }
        return result;
    }

    private static String text(JsonValue value)
    {
        switch (value.getValueType())
        {
            case STRING:
                return ((JsonString) value).getString();
            case NULL:
                return null;
            default:
                return value.toString();
        }
    }

    /** The named member as an object, or null when absent or null. */
    private JsonObject object(JsonObject parent, String name, String where)
    {
        JsonValue value = parent.get(name);
        if (value == null || value.getValueType() == JsonValue.ValueType.NULL)
        {
            return null;
        }
        if (value.getValueType() != JsonValue.ValueType.OBJECT)
        {
            throw new IllegalStateException("malformed service LCM file " + _file + " at "
                + (where.isEmpty() ? "" : where + "/") + name + ": expected a JSON object");
        }
        return (JsonObject) value;
    }

    /* ---------------- objects to JSON ---------------- */

    private static JsonObjectBuilder scopeJson(Map<String, ConfigProperty> configProperties,
                                               Map<String, Reference> references)
    {
        JsonObjectBuilder props = Json.createObjectBuilder();
        for (ConfigProperty property : configProperties.values())
        {
            addOrNull(props, property.getKey(), property.getTextValue());
        }
        JsonObjectBuilder refs = Json.createObjectBuilder();
        for (Reference reference : references.values())
        {
            JsonObjectBuilder ref = Json.createObjectBuilder();
            if (reference.getDisplayName() != null)
            {
                ref.add("displayName", reference.getDisplayName());
            }
            Properties properties = reference.getProperties();
            JsonObjectBuilder values = Json.createObjectBuilder();
            for (String name : properties.getPropertyNames())
            {
                addOrNull(values, name, properties.getProperty(name));
            }
            refs.add(reference.getKey(), ref.add("properties", values));
        }
        return Json.createObjectBuilder().add("configProperties", props).add("references", refs);
    }

    private static void addOrNull(JsonObjectBuilder json, String name, String value)
    {
        if (value == null)
        {
            json.addNull(name);
        }
        else
        {
            json.add(name, value);
        }
    }

    /* ---------------- file ---------------- */

    private JsonObject readRoot()
    {
        if (!_file.exists())
        {
            return JsonValue.EMPTY_JSON_OBJECT;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(_file), StandardCharsets.UTF_8);
             JsonReader reader = Json.createReader(in))
        {
            return reader.readObject();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("cannot read service LCM file " + _file, e);
        }
        catch (JsonException e)
        {
            throw new IllegalStateException("malformed service LCM file " + _file + ": " + e.getMessage(), e);
        }
    }

    private void writeRoot(JsonObject root)
    {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(_file), StandardCharsets.UTF_8);
             JsonWriter writer = Json.createWriterFactory(
                 Collections.singletonMap(JsonGenerator.PRETTY_PRINTING, true)).createWriter(out))
        {
            writer.writeObject(root);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("cannot write service LCM file " + _file, e);
        }
    }
}
