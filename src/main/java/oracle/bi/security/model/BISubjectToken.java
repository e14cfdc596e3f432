package oracle.bi.security.model;

import java.io.Serializable;

import oracle.bi.security.model.json.JSONable;

/**
 * A JSONable and serializable token representing a subject, which can be passed between different parts of the
 * application.
 */
public interface BISubjectToken extends JSONable, Serializable {
    /**
     * The single string form of the subject, as produced by BISubject.toSubjectToken.
     */
    public String getData();
}
