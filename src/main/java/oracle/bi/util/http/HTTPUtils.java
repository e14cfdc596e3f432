package oracle.bi.util.http;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * HTTP helpers shared by the login classes and the security filters.
 */
public class HTTPUtils
{
  /** The methods a filter allows when its allowedHttpMethods parameter is not set. */
  private static final List<String> DEFAULT_ALLOWED_METHODS = Collections.unmodifiableList(
      Arrays.asList("GET", "HEAD", "POST", "PUT", "DELETE", "OPTIONS"));

  private HTTPUtils()
  {
  }

  /**
   * @return the request's first cookie of that name, or null when it has none
   */
  public static Cookie getCookie(HttpServletRequest request, String name)
  {
    Cookie[] cookies = request.getCookies();
    if (cookies != null)
    {
      for (Cookie cookie : cookies)
      {
        if (cookie.getName().equals(name))
        {
          return cookie;
        }
      }
    }
    return null;
  }

  /**
   * @return whether the method is one of the default allowed methods
   */
  public static boolean isMethodAllowed(String httpMethod)
  {
    return httpMethod != null && DEFAULT_ALLOWED_METHODS.contains(httpMethod);
  }

  public static List<String> getDefaultAllowedMethods()
  {
    return DEFAULT_ALLOWED_METHODS;
  }
}
