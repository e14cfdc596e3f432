package oracle.bi.security.filter;

import javax.servlet.http.HttpServletRequest;

/**
 * This interface is for determining if the incoming request should be intercepted by this
 * filter.
 * Implementors must provide appropriate logic for deciphering a request and returning a
 * boolean value signaling whether the filter should intercept the request.
 * 
 */
public interface RequestAnalyser {

  /**
   * This method should determine, based on the relevant information in the specified
   * {@link HttpServletRequest} object, whether or not the filter should intercept the
   * request.
   * 
   * @param req the client request
   * @return true if the {@link RequestAnalyser} believes the filter should intercept the
   *         request, false if the filter should not intercept the request.
   */
  boolean shouldIntercept(HttpServletRequest req);
}
