/*
 * Stand-in for the outside library com.oracle.bi.securestore, written for this project
 * from its callers (oracle.bi.security.securestore.*).
 *
 * Secrets live in one plain JSON file, <domainHome>/bi-security/securestore.json (UTF-8),
 * which may be written by hand. It is NOT encrypted; protect it with file permissions.
 *
 * {
 *   "pod": {
 *     "<map name>": {
 *       "<key>": { "type": "PAIR", "name": "<user name>", "password": "<password>" },
 *       "<key>": { "type": "BINARY", "data": "<base64 of the secret bytes>" }
 *     }
 *   },
 *   "serviceInstances": {
 *     "<service instance key, e.g. ssi>": {
 *       "<map name>": { "<key>": { ...same entry forms as under "pod"... } }
 *     }
 *   }
 * }
 *
 * Every member is optional: a missing file, section, map or key simply holds nothing.
 * "type" is PAIR or BINARY (any case); "name" and "password" may be null or left out;
 * whitespace inside "data" is ignored. The file is read again on every call, so hand edits
 * are seen at once, and rewritten (pretty-printed, in the same order) on every save/delete.
 */
package com.oracle.bi.securestore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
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

public class SecureStore
{
    public enum StoreSecretType
    {
        BINARY, PAIR
    }

    /** Serialises read-modify-write cycles on the store file within this JVM. */
    private static final Object LOCK = new Object();

    private final File _file;

    /** A map name maps to its keys, a key to a PairSecret or BinarySecret. */
    private static final class Scope extends LinkedHashMap<String, Map<String, Object>>
    {
        private static final long serialVersionUID = 1L;
    }

    private static final class Contents
    {
        final Scope pod = new Scope();
        final Map<String, Scope> serviceInstances = new LinkedHashMap<String, Scope>();
    }

    /**
     * Opens the store kept in the given file (see SecureStoreFactory). The file is parsed once
     * here, so a malformed file is reported at once.
     */
    public SecureStore(File storeFile) throws SecureStoreException
    {
        if (storeFile == null)
        {
            throw new SecureStoreException("secure store file is not set");
        }
        _file = storeFile;
        synchronized (LOCK)
        {
            read();
        }
    }

    /* ---------------- pod level ---------------- */

    public Map<String, StoreSecretType> getPODKeys(String mapName) throws SecureStoreException
    {
        return keys(null, mapName);
    }

    public BinarySecret retrievePODBinarySecret(String mapName, String key) throws SecureStoreException
    {
        return (BinarySecret) retrieve(null, mapName, key, BinarySecret.class);
    }

    public PairSecret retrievePODPairSecret(String mapName, String key) throws SecureStoreException
    {
        return (PairSecret) retrieve(null, mapName, key, PairSecret.class);
    }

    public boolean containsPODKey(String mapName, String key) throws SecureStoreException
    {
        return retrieve(null, mapName, key, Object.class) != null;
    }

    public void savePODSecret(String mapName, String key, PairSecret secret) throws SecureStoreException
    {
        save(null, mapName, key, secret);
    }

    public void savePODSecret(String mapName, String key, BinarySecret secret) throws SecureStoreException
    {
        save(null, mapName, key, secret);
    }

    public void deletePODSecret(String mapName, String key) throws SecureStoreException
    {
        delete(null, mapName, key);
    }

    /* ---------------- service instance level ---------------- */

    public Map<String, StoreSecretType> getSIKeys(String si, String mapName) throws SecureStoreException
    {
        return keys(checkSi(si), mapName);
    }

    public BinarySecret retrieveSIBinarySecret(String si, String mapName, String key) throws SecureStoreException
    {
        return (BinarySecret) retrieve(checkSi(si), mapName, key, BinarySecret.class);
    }

    public PairSecret retrieveSIPairSecret(String si, String mapName, String key) throws SecureStoreException
    {
        return (PairSecret) retrieve(checkSi(si), mapName, key, PairSecret.class);
    }

    public boolean containsSIKey(String si, String mapName, String key) throws SecureStoreException
    {
        return retrieve(checkSi(si), mapName, key, Object.class) != null;
    }

    public void saveSISecret(String si, String mapName, String key, PairSecret secret) throws SecureStoreException
    {
        save(checkSi(si), mapName, key, secret);
    }

    public void saveSISecret(String si, String mapName, String key, BinarySecret secret) throws SecureStoreException
    {
        save(checkSi(si), mapName, key, secret);
    }

    public void deleteSISecret(String si, String mapName, String key) throws SecureStoreException
    {
        delete(checkSi(si), mapName, key);
    }

    /* ---------------- operations ---------------- */

    /** Returns a new, modifiable map (empty when the map name is unknown), in file order. */
    private Map<String, StoreSecretType> keys(String si, String mapName) throws SecureStoreException
    {
        check(mapName, "map name");
        Map<String, StoreSecretType> result = new LinkedHashMap<String, StoreSecretType>();
        Map<String, Object> entries;
        synchronized (LOCK)
        {
            entries = entries(read(), si, mapName);
        }
        for (Map.Entry<String, Object> e : entries.entrySet())
        {
            result.put(e.getKey(), e.getValue() instanceof PairSecret ? StoreSecretType.PAIR : StoreSecretType.BINARY);
        }
        return result;
    }

    /** Returns the secret when it exists and is of the wanted class, otherwise null. */
    private Object retrieve(String si, String mapName, String key, Class<?> wanted) throws SecureStoreException
    {
        check(mapName, "map name");
        check(key, "key");
        Object secret;
        synchronized (LOCK)
        {
            secret = entries(read(), si, mapName).get(key);
        }
        return wanted.isInstance(secret) ? secret : null;
    }

    private void save(String si, String mapName, String key, Object secret) throws SecureStoreException
    {
        check(mapName, "map name");
        check(key, "key");
        if (secret == null)
        {
            throw new SecureStoreException("cannot save a null secret for key " + key + " in map " + mapName);
        }
        synchronized (LOCK)
        {
            Contents contents = read();
            Scope scope = si == null ? contents.pod : contents.serviceInstances.get(si);
            if (scope == null)
            {
                scope = new Scope();
                contents.serviceInstances.put(si, scope);
            }
            Map<String, Object> entries = scope.get(mapName);
            if (entries == null)
            {
                entries = new LinkedHashMap<String, Object>();
                scope.put(mapName, entries);
            }
            entries.put(key, secret);
            write(contents);
        }
    }

    /** Deleting a key that is not there does nothing. A map left empty is removed. */
    private void delete(String si, String mapName, String key) throws SecureStoreException
    {
        check(mapName, "map name");
        check(key, "key");
        synchronized (LOCK)
        {
            Contents contents = read();
            Scope scope = si == null ? contents.pod : contents.serviceInstances.get(si);
            Map<String, Object> entries = scope == null ? null : scope.get(mapName);
            if (entries == null || entries.remove(key) == null)
            {
                return;
            }
            if (entries.isEmpty())
            {
                scope.remove(mapName);
            }
            write(contents);
        }
    }

    private static Map<String, Object> entries(Contents contents, String si, String mapName)
    {
        Scope scope = si == null ? contents.pod : contents.serviceInstances.get(si);
        Map<String, Object> entries = scope == null ? null : scope.get(mapName);
        return entries == null ? Collections.<String, Object>emptyMap() : entries;
    }

    private static String checkSi(String si) throws SecureStoreException
    {
        check(si, "service instance key");
        return si;
    }

    private static void check(String value, String what) throws SecureStoreException
    {
        if (value == null || value.isEmpty())
        {
            throw new SecureStoreException(what + " is null or empty");
        }
    }

    /* ---------------- file format ---------------- */

    private Contents read() throws SecureStoreException
    {
        Contents contents = new Contents();
        if (!_file.exists())
        {
            return contents;
        }
        JsonObject root;
        try (Reader in = new InputStreamReader(new FileInputStream(_file), StandardCharsets.UTF_8);
             JsonReader reader = Json.createReader(in))
        {
            root = reader.readObject();
        }
        catch (IOException | JsonException e)
        {
            throw new SecureStoreException("cannot read secure store file " + _file + ": " + e.getMessage(), e);
        }
        JsonObject pod = object(root, "pod", "");
        if (pod != null)
        {
            readScope(pod, contents.pod, "pod");
        }
        JsonObject sis = object(root, "serviceInstances", "");
        if (sis != null)
        {
            for (String si : sis.keySet())
            {
                Scope scope = new Scope();
                readScope(object(sis, si, "serviceInstances"), scope, "serviceInstances/" + si);
                contents.serviceInstances.put(si, scope);
            }
        }
        return contents;
    }

    private void readScope(JsonObject json, Scope scope, String where) throws SecureStoreException
    {
        for (String mapName : json.keySet())
        {
            JsonObject map = object(json, mapName, where);
            Map<String, Object> entries = new LinkedHashMap<String, Object>();
            for (String key : map.keySet())
            {
                entries.put(key, readSecret(object(map, key, where + "/" + mapName), where + "/" + mapName + "/" + key));
            }
            scope.put(mapName, entries);
        }
    }

    private Object readSecret(JsonObject entry, String where) throws SecureStoreException
    {
        String type = string(entry, "type", where);
        if ("PAIR".equalsIgnoreCase(type))
        {
            String password = string(entry, "password", where);
            return new PairSecret(string(entry, "name", where), password == null ? null : password.toCharArray());
        }
        if ("BINARY".equalsIgnoreCase(type))
        {
            String data = string(entry, "data", where);
            if (data == null)
            {
                throw bad(where, "a BINARY entry needs \"data\"");
            }
            try
            {
                return new BinarySecret(Base64.getDecoder().decode(data.replaceAll("\\s", "")));
            }
            catch (IllegalArgumentException e)
            {
                throw bad(where, "\"data\" is not valid base64");
            }
        }
        throw bad(where, "\"type\" must be PAIR or BINARY");
    }

    /** The named member as an object, or null when absent or null. */
    private JsonObject object(JsonObject parent, String name, String where) throws SecureStoreException
    {
        JsonValue value = parent.get(name);
        if (value == null || value.getValueType() == JsonValue.ValueType.NULL)
        {
            return null;
        }
        if (value.getValueType() != JsonValue.ValueType.OBJECT)
        {
            throw bad(where + "/" + name, "expected a JSON object");
        }
        return (JsonObject) value;
    }

    /** The named member as a string, or null when absent or null. */
    private String string(JsonObject parent, String name, String where) throws SecureStoreException
    {
        JsonValue value = parent.get(name);
        if (value == null || value.getValueType() == JsonValue.ValueType.NULL)
        {
            return null;
        }
        if (value.getValueType() != JsonValue.ValueType.STRING)
        {
            throw bad(where + "/" + name, "expected a JSON string");
        }
        return ((JsonString) value).getString();
    }

    private SecureStoreException bad(String where, String problem)
    {
        return new SecureStoreException("malformed secure store file " + _file + " at " + where + ": " + problem);
    }

    private void write(Contents contents) throws SecureStoreException
    {
        JsonObjectBuilder sis = Json.createObjectBuilder();
        for (Map.Entry<String, Scope> si : contents.serviceInstances.entrySet())
        {
            sis.add(si.getKey(), scopeJson(si.getValue()));
        }
        JsonObject root = Json.createObjectBuilder()
            .add("pod", scopeJson(contents.pod))
            .add("serviceInstances", sis)
            .build();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(_file), StandardCharsets.UTF_8);
             JsonWriter writer = Json.createWriterFactory(
                 Collections.singletonMap(JsonGenerator.PRETTY_PRINTING, true)).createWriter(out))
        {
            writer.writeObject(root);
        }
        catch (IOException | JsonException e)
        {
            throw new SecureStoreException("cannot write secure store file " + _file + ": " + e.getMessage(), e);
        }
    }

    private static JsonObjectBuilder scopeJson(Scope scope)
    {
        JsonObjectBuilder json = Json.createObjectBuilder();
        for (Map.Entry<String, Map<String, Object>> map : scope.entrySet())
        {
            JsonObjectBuilder entries = Json.createObjectBuilder();
            for (Map.Entry<String, Object> e : map.getValue().entrySet())
            {
                entries.add(e.getKey(), secretJson(e.getValue()));
            }
            json.add(map.getKey(), entries);
        }
        return json;
    }

    private static JsonObjectBuilder secretJson(Object secret)
    {
        JsonObjectBuilder json = Json.createObjectBuilder();
        if (secret instanceof PairSecret)
        {
            PairSecret pair = (PairSecret) secret;
            char[] password = pair.getValue();
            json.add("type", StoreSecretType.PAIR.name());
            addOrNull(json, "name", pair.getName());
            addOrNull(json, "password", password == null ? null : new String(password));
        }
        else
        {
            json.add("type", StoreSecretType.BINARY.name());
            json.add("data", Base64.getEncoder().encodeToString(((BinarySecret) secret).getSecretData()));
        }
        return json;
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
}
