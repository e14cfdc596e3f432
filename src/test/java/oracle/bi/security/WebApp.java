/*
 * Starts the web application in an embedded Jetty on a free loopback port, the first time any test
 * asks for its URL, and sends requests to it. url() sets the configuration and system user system
 * properties, builds a WebAppContext over the source and generated web directories, and caches the
 * base URL. send() and get() open an HttpURLConnection to that URL and return a Response. The
 * server is never stopped here, so it lives for the rest of the JVM.
 */
package oracle.bi.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web application once per test run, as the README's start command does: its web.xml,
 * the shipped configuration and the system user given as system properties, on a free loopback
 * port.
 */
public final class WebApp
{
  /**
   * These match the system user that the shipped configuration signs in, and other tests reuse
   * them.
   */
  public static final String SYSTEM_USER = "BISystemUser";
  public static final String SYSTEM_PASSWORD = "BISystemPassword1";

  /**
   * Null until the first url() call. Because url() is synchronized, one server is started per JVM
   * even with concurrent callers.
   */
  private static String baseURL;

  private WebApp()
  {
  }

  /** @return the application's base URL, e.g. http://127.0.0.1:41234 */
  public static synchronized String url() throws Exception
  {
    if (baseURL == null)
    {
      // Set before server.start, because the application reads them as it starts. Tests that call
      // url() first get these properties for their own API calls too.
      System.setProperty("oracle.bi.config.dir", "config");
      System.setProperty("oracle.bi.domain.dir", "config/domain");
      System.setProperty("oracle.bi.home.dir", "config");
      System.setProperty("oracle.bisecurity.sysuser.name", SYSTEM_USER);
      System.setProperty("oracle.bisecurity.sysuser.cred", SYSTEM_PASSWORD);

      // Port 0 lets the system pick a free port, which is read back from the connector once the
      // server has started.
      Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
      WebAppContext context = new WebAppContext();
      context.setContextPath("/");
      context.setBaseResource(new ResourceCollection(new String[] {"src/main/webapp", "target/generated-webapp"}));
      // With parent loader priority, classes on the test classpath are used in preference to
      // copies inside the web application.
      context.setParentLoaderPriority(true);
      // Added as a managed bean, so it starts with the context and initializes Jasper on the
      // servlet context, letting JSPs such as login.jsp compile.
      context.addBean(new AbstractLifeCycle()
      {
        @Override
        protected void doStart() throws Exception
        {
          new JettyJasperInitializer().onStartup(null, context.getServletContext());
        }
      }, true);
      server.setHandler(context);
      server.start();
      baseURL = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }
    return baseURL;
  }

  /** A response's status, headers and body. */
  public static final class Response
  {
    public final int status;
    public final Map<String, java.util.List<String>> headers;
    public final String body;

    Response(int status, Map<String, java.util.List<String>> headers, String body)
    {
      this.status = status;
      this.headers = headers;
      this.body = body;
    }
  }

  /**
   * Sends a request without following redirects.
   *
   * @param headers name, value pairs
   */
  public static Response send(String method, String path, String body, String... headers) throws Exception
  {
    HttpURLConnection connection = (HttpURLConnection) new URL(url() + path).openConnection();
    // Redirects are not followed, so tests see 3xx statuses and their Location headers directly.
    connection.setInstanceFollowRedirects(false);
    connection.setRequestMethod(method);
    // Headers come as name, value pairs. An odd count makes headers[i + 1] throw
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < headers.length; i += 2)
    {
      connection.setRequestProperty(headers[i], headers[i + 1]);
    }
    if (body != null)
    {
      connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream())
      {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
    }
    int status = connection.getResponseCode();
    // For status 400 and above the body comes from the error stream, which may be null; read()
    // turns null into an empty string.
    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
    return new Response(status, connection.getHeaderFields(), read(in));
  }

  public static Response get(String path, String... headers) throws Exception
  {
    return send("GET", path, null, headers);
  }

  private static String read(InputStream in) throws IOException
  {
    if (in == null)
    {
      return "";
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) > 0;)
    {
      out.write(buffer, 0, n);
    }
    in.close();
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }
}
