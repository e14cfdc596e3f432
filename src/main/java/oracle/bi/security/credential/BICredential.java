package oracle.bi.security.credential;

import oracle.bi.security.model.json.JSONable;

/**
 * A BICredential is an abstract entity that represents a credential such as one or more of: a password; a user name;
 * a URL; or other such generic representation of a credential.
 *
 */
public interface BICredential extends JSONable
{
}
