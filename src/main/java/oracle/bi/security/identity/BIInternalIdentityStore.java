package oracle.bi.security.identity;

import javax.servlet.http.HttpServletRequest;

import oracle.bi.security.model.BISubject;

public interface BIInternalIdentityStore extends BIIdentityStore {

    /**
     * By default no user is resolved from the request, and null is returned.
     */
    default BISubject getAssertedUser(HttpServletRequest request, BISubject subject) throws BIIdentityStoreException {
        return null;
    }

    /**
     * Passes a null subject, so an override of the two-argument form decides what having no
     * existing subject means.
     */
    default BISubject getAssertedUser(HttpServletRequest request) throws BIIdentityStoreException {
        return getAssertedUser(request, null);
    }

    /**
     * Check if the request contains identity token or credentials that should be consumed by this identity provider
     */
    default boolean containsIdentityToken(HttpServletRequest request) {
        return false;
    }
}
