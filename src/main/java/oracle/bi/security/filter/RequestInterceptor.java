/*
 * Contract for turning a wrapped request and its security context into a BISubject.
 */
package oracle.bi.security.filter;

import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;

interface RequestInterceptor {

  BISubject intercept(BIHttpServletRequest req, BISecurityContext context);
}
