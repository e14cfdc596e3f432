/*
 * Adds an in-memory password to BasicUserEntry, held as a transient char array. setPassword and
 * getPassword copy it in and out, and validatePassword compares it with a candidate array. The
 * JSON constructor and fromJSONObject read a "password" field, and toJSONObject writes it back
 * only when non-empty. equals and hashCode delegate to the superclass and ignore the password.
 */
package oracle.bi.security.entity;

import java.util.Arrays;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.basic.BasicUserEntry;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.util.StringUtils;

public class BasicUserEntryImpl extends BasicUserEntry {

    private transient char[] password;

    public BasicUserEntryImpl(final String name) {
        super(name);
    }

    public BasicUserEntryImpl(final String name, final String displayName, final String description) {
        super(name, displayName, description);
    }

    public BasicUserEntryImpl(final JsonObject json) throws InvalidJSONException {
        super(json);
        // Reads the JSON again through the override so the password is set; a missing "password"
        // key yields an empty array, not null.
        fromJSONObject(json);
    }

    @Override
    public void setUserClassName(final String userClassName) {
        super.setUserClassName(userClassName);
    }

    @Override
    public void setGuid(final String guid) {
        super.setGuid(guid);
    }

    @Override
    public void setTenantName(final String tenantName) {
        super.setTenantName(tenantName);
    }

    /**
     * compare password with stored password
     * @param pwd
     * @return true if match
     */
    public boolean validatePassword(final char[] pwd){
        // Arrays.equals is true when both arrays are null, so a user whose password was never set
        // matches a null argument, and one loaded from JSON without a password matches an empty
        // array.
        return Arrays.equals(password, pwd);
    }

    /**
     * stores a copy of the given password
     * @param pwd
     */
    public void setPassword(final char[] pwd) {
        // Later changes to the caller's array do not reach the stored copy; a null pwd throws
        // NullPointerException.
        password = Arrays.copyOf(pwd, pwd.length);
    }

    public char[] getPassword(){
        if (password == null) {
            return null;
        }
        return Arrays.copyOf(password, password.length);
    }

    @Override
    public void fromJSONObject(final JsonObject json) throws InvalidJSONException {
        super.fromJSONObject(json);
        password = json.getString("password", "").toCharArray();
    }

    @Override
    public JsonObjectBuilder toJSONObject() {
        final JsonObjectBuilder builder = super.toJSONObject();
        // A null or zero-length password, such as the empty array fromJSONObject sets when the
        // field is absent, is not written out.
        if(password != null && password.length > 0 &&
                !StringUtils.isEmpty(new String(password))) {
                addJsonPropertyToBuilder("password", String.copyValueOf(password), builder);
        }
        return builder;
    }

    @Override
    public boolean equals(final Object obj)
    {
        return super.equals(obj);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }
}
