package oracle.bi.security.model;

import oracle.bi.security.model.json.JSONable;

/**
 * A key/value pair, as returned by the deprecated BISubject.getProperties.
 */
public interface BIPropertyPrincipal extends JSONable {
    /**
     * Return key for this token
     */
    public String getKey();

    /**
     * Return the value of the token
     */
    public String getValue();
}
