/*
 * Exercises the security web service over HTTP by posting hand-built SOAP 1.2 envelopes to
 * /bi-security/service and reading the replies with DOM. Each envelope carries a WS-Security
 * UsernameToken for a fixed "user:password" pair, so every test picks its caller through the
 * credentials string. Successful replies are checked by the principal names, property values or
 * texts found under unqualified element names. Failures are checked by the HTTP 500 status and the
 * log message ID of the declared fault. The last two tests do the same work through the JAX-WS
 * port and the direct client from SecurityServiceFactory.
 */
package oracle.bi.security.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.xml.ws.api.message.Headers;
import com.sun.xml.ws.developer.WSBindingProvider;

import oracle.bi.security.WebApp;
import oracle.bi.security.ws.runtime.SecurityServiceFactory;

/** Each operation of the SOAP 1.2 security web service, its faults and its two Java clients. */
public class SecurityWebServiceTest
{
  /**
   * Credentials are kept as "user:password". The security method splits them on ':' and uses only
   * the first two parts, so a password here must not contain a colon.
   */
  private static final String SYSTEM = WebApp.SYSTEM_USER + ":" + WebApp.SYSTEM_PASSWORD;
  private static final String ALICE = "alice:Alice.Pass1";
  private static final String DAVE = "dave:Dave.Pass1";

  /**
   * The user name and password are inserted as raw text, not escaped, so they must hold no XML
   * markup characters. The same header string is also parsed into a DOM element for the JAX-WS
   * client test.
   */
  private static String security(String credentials)
  {
    String[] userAndPassword = credentials.split(":");
    return "<wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
        + "<wsse:UsernameToken><wsse:Username>" + userAndPassword[0] + "</wsse:Username><wsse:Password>" + userAndPassword[1]
        + "</wsse:Password></wsse:UsernameToken></wsse:Security>";
  }

  /** Sends one operation, e.g. "getRoles", with its parameters as the given user:password. */
  private static WebApp.Response call(String credentials, String header, String operation, String parameters) throws Exception
  {
    // The extra header goes into soap:Header right after the security element; the bootstrap test
    // uses it for a tenantGUID header. The parameters become unqualified children of the operation
    // element, which alone is in the service namespace. "application/soap+xml" is the SOAP 1.2
    // media type, matching the 2003/05 envelope namespace.
    String envelope = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Header>" + security(credentials) + header
        + "</soap:Header><soap:Body><ws:" + operation + " xmlns:ws=\"http://oracle/bi/security/ws/\">" + parameters + "</ws:" + operation
        + "></soap:Body></soap:Envelope>";
    return WebApp.send("POST", "/bi-security/service", envelope, "Content-Type", "application/soap+xml; charset=utf-8");
  }

  /** @return the response document of a call that must succeed */
  private static Document ok(String credentials, String operation, String parameters) throws Exception
  {
    WebApp.Response response = call(credentials, "", operation, parameters);
    // Passing the body as the assertion message shows the server's fault text when the status is
    // not 200.
    assertEquals(response.body, 200, response.status);
    return parse(response.body);
  }

  /** @return the message ID (FaultInfo log) of the declared SecurityWebServiceException fault */
  private static String declaredFault(WebApp.Response response) throws Exception
  {
    assertEquals(response.body, 500, response.status);
    NodeList fault = parse(response.body).getElementsByTagNameNS("http://oracle/bi/security/", "SecurityWebServiceException");
    assertEquals(response.body, 1, fault.getLength());
    return ((Element) fault.item(0)).getElementsByTagName("log").item(0).getTextContent();
  }

  /**
   * Builds a search filter with the values first and the predicate last. For example,
   * filter("searchCriterion", "NAME", "carol") gives
   * "<searchCriterion><values>carol</values><predicate>NAME</predicate></searchCriterion>".
   * Concatenating several results sends a list of criteria.
   */
  private static String filter(String element, String predicate, String... values)
  {
    StringBuilder filter = new StringBuilder("<" + element + ">");
    for (String value : values)
    {
      filter.append("<values>").append(value).append("</values>");
    }
    return filter.append("<predicate>").append(predicate).append("</predicate></").append(element).append(">").toString();
  }

  private static Document parse(String xml) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for getElementsByTagNameNS in declaredFault.
    // getElementsByTagName still matches the tag as written, so the other helpers only find
    // unprefixed response elements.
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }

  /** @return the names of the principals held in the elements of the given (unqualified) name */
  private static List<String> names(Document document, String element)
  {
    List<String> names = new ArrayList<String>();
    NodeList nodes = document.getElementsByTagName(element);
    for (int i = 0; i < nodes.getLength(); i++)
    {
      // Only direct "name" children are read. A principal nested inside another element is counted
      // under its own element name, not the outer one. Results keep document order; callers that
      // do not rely on server order wrap them in sorted.
      for (Node child = nodes.item(i).getFirstChild(); child != null; child = child.getNextSibling())
      {
        if ("name".equals(child.getNodeName()))
        {
          names.add(child.getTextContent());
        }
      }
    }
    return names;
  }

  private static String text(Document document, String element)
  {
    // Reads only the first match. If no element of that name exists, item(0) is null and the test
    // fails with a NullPointerException.
    return document.getElementsByTagName(element).item(0).getTextContent();
  }

  @Test
  public void getsTheAuthenticatedCallerWithRolesThroughNestedRolesAndGroups() throws Exception
  {
    Document alice = ok(ALICE, "getAuthenticatedUserWithLanguageAndProperties", "<language>en</language>");
    assertEquals("alice", names(alice, "result").get(0));
    assertEquals(Arrays.asList("BIConsumer", "BIContentAuthor"), sorted(names(alice, "roles")));
    assertEquals(Arrays.asList("Authors"), names(alice, "groups"));
    // The system caller sends no language element at all.
    assertTrue(names(ok(SYSTEM, "getAuthenticatedUserWithLanguageAndProperties", ""), "roles").contains("BISystem"));
  }

  @Test
  public void getsUsersByNameNamePatternAndGUIDWithTheirProperties() throws Exception
  {
    // The three criteria are matched one after another. Because the list is compared unsorted, the
    // expected order alice, carol, bob follows the order of the criteria, not the alphabet.
    Document users = ok(SYSTEM, "getUsersWithPropertiesByTenant", filter("searchCriteria", "NAME", "alice")
        + filter("searchCriteria", "NAME_PATTERN", "c*") + filter("searchCriteria", "GUID", "bob") + "<requiredProperties>mail</requiredProperties>");
    assertEquals(Arrays.asList("alice", "carol", "bob"), names(users, "result"));
    assertEquals(Arrays.asList("alice@example.com", "carol@example.com", "bob@example.com"), values(users, "properties"));
  }

  @Test
  public void tellsWhetherAUserExists() throws Exception
  {
    assertEquals("true", text(ok(SYSTEM, "userExists", filter("searchCriterion", "NAME", "carol")), "result"));
    assertEquals("false", text(ok(SYSTEM, "userExists", filter("searchCriterion", "NAME", "nobody")), "result"));
  }

  @Test
  public void getsIdentitiesRolesFirstThenUsers() throws Exception
  {
    // Both names go in one filter, with carol first. The expected order still puts the role before
    // the user.
    Document identities = ok(SYSTEM, "getIdentitiesWithPropertiesByTenant", filter("searchCriteria", "NAME", "carol", "BIConsumer"));
    assertEquals(Arrays.asList("BIConsumer", "carol"), names(identities, "result"));
    Document systemRole = ok(SYSTEM, "getIdentitiesWithPropertiesByTenant", filter("searchCriteria", "NAME", "BISystem"));
    assertEquals(Arrays.asList("BISystem"), names(systemRole, "result"));
  }

  @Test
  public void getsRolesByNamePattern() throws Exception
  {
    Document roles = ok(SYSTEM, "getRoles", filter("searchCriteria", "NAME_PATTERN", "BI*"));
    // BISystem matches the pattern but is not expected in the result.
    assertEquals(Arrays.asList("BIConsumer", "BIContentAuthor", "BIServiceAdministrator"), sorted(names(roles, "result")));
  }

  @Test
  public void getsTheDirectRoleMembersOfARole() throws Exception
  {
    assertEquals(Arrays.asList("BIContentAuthor"), names(ok(SYSTEM, "getDirectRoleMembersForRole", filter("searchCriterion", "NAME", "BIConsumer")), "result"));
  }

  @Test
  public void getsTheUsersOfARoleThroughGroupsAndNestedRoles() throws Exception
  {
    Document users = ok(SYSTEM, "getRoleUsersWithPropertiesByTenant", filter("searchCriteria", "NAME", "BIConsumer"));
    // Sorted because users reached through groups and nested roles have no fixed order.
    assertEquals(Arrays.asList("alice", "bob", "carol", "dave"), sorted(names(users, "result")));
  }

  @Test
  public void getsTheRolesGrantedToAUser() throws Exception
  {
    assertEquals(Arrays.asList("BIConsumer", "BIContentAuthor"), sorted(names(ok(SYSTEM, "getGrantedRolesForUser", filter("searchCriterion", "NAME", "alice")), "result")));
    assertEquals(Arrays.asList("BIConsumer"), names(ok(SYSTEM, "getGrantedRolesForUser", filter("searchCriterion", "NAME", "carol")), "result"));
  }

  @Test
  public void impersonatesAUserOnlyWithTheImpersonatePermission() throws Exception
  {
    // The same parameters are used for all three callers, so only the caller's permission changes
    // the outcome.
    String carol = filter("searchCriterion", "NAME", "carol") + "<language>en</language>";
    Document bySystem = ok(SYSTEM, "impersonateUserWithLanguageAndProperties", carol);
    assertEquals(Arrays.asList(WebApp.SYSTEM_USER), names(bySystem, "originalUser"));
    assertEquals(Arrays.asList("carol"), names(bySystem, "runAsUser"));
    Document byDave = ok(DAVE, "impersonateUserWithLanguageAndProperties", carol);
    assertEquals(Arrays.asList("dave"), names(byDave, "originalUser"));
    // The groups in the result belong to dave, the original user, not to the impersonated carol.
    assertEquals(Arrays.asList("Readers"), names(byDave, "groups"));
    assertEquals("OBI-SEC-00060", declaredFault(call(ALICE, "", "impersonateUserWithLanguageAndProperties", carol)));
    // Even the system caller gets a declared fault when the user to impersonate does not exist.
    assertEquals("OBI-SEC-09100", declaredFault(call(SYSTEM, "", "impersonateUserWithLanguageAndProperties", filter("searchCriterion", "NAME", "nobody"))));
  }

  @Test
  public void getsTheRunAsUserOnlyWithTheImpersonatePermission() throws Exception
  {
    // Unlike impersonateUser, this operation takes the target as a plain runAsUsername string, not
    // a search filter.
    String carol = "<runAsUsername>carol</runAsUsername><language>en</language>";
    assertEquals("carol", names(ok(SYSTEM, "getRunAsUserWithLanguageAndProperties", carol), "result").get(0));
    assertEquals(Arrays.asList("BIConsumer"), names(ok(DAVE, "getRunAsUserWithLanguageAndProperties", carol), "roles"));
    assertEquals("OBI-SEC-00060", declaredFault(call(ALICE, "", "getRunAsUserWithLanguageAndProperties", carol)));
  }

  @Test
  public void validatesExternalRoles() throws Exception
  {
    Document roleSet = ok(SYSTEM, "validateExternalRoles", "<roleNames>BIConsumer</roleNames><roleNames>NoSuchRole</roleNames>");
    // AuthenticatedUser is returned as well, although it was not asked for. The unknown name is
    // reported apart in invalidRoles rather than failing the call.
    assertEquals(Arrays.asList("BIConsumer", "AuthenticatedUser"), names(roleSet, "roles"));
    assertEquals("NoSuchRole", text(roleSet, "invalidRoles"));
    assertEquals("catalog", text(roleSet, "resourceName"));
    assertEquals("read", text(roleSet, "actions"));
  }

  @Test
  public void getsTheBootstrapRoleDefinitionsFromTheMappingOrTheDefaults() throws Exception
  {
    Document mapped = ok(SYSTEM, "getBootstrapRoleDefinitions", "");
    assertEquals(Arrays.asList("BIConsumer", "BIContentAuthor", "BIServiceAdministrator", "BISystem"), names(mapped, "result"));
    assertEquals("CustomerConsumer", text(mapped, "category"));
    assertEquals("Reads content. Every BIContentAuthor is also a BIConsumer.", text(mapped, "description"));
    // a service instance without the bisecurity.mapping reference
    WebApp.Response defaults = call(SYSTEM, "<bi:tenantGUID xmlns:bi=\"http://oracle/bi/security\">unmapped</bi:tenantGUID>", "getBootstrapRoleDefinitions", "");
    assertEquals(defaults.body, 200, defaults.status);
    // Without a mapping, the defaults add AuthenticatedUser and put BISystem last. The order is
    // compared exactly.
    assertEquals(Arrays.asList("BIConsumer", "BIContentAuthor", "BIServiceAdministrator", "AuthenticatedUser", "BISystem"), names(parse(defaults.body), "result"));
  }

  @Test
  public void convertsAJpsTokenToCssAndRefusesAnUnregisteredPair() throws Exception
  {
    String jpsToCss = "<sourceToken><tokenType><value>JPS</value></tokenType><value>carol</value></sourceToken><targetTokenType><value>CSS</value></targetTokenType>";
    Document css = ok(DAVE, "convertToken", jpsToCss);
    assertEquals("CSS", text(css, "tokenType"));
    // Index 1 is taken because index 0 is the value inside tokenType. The check only requires a
    // non-empty token that differs from the plain user name.
    String token = css.getElementsByTagName("value").item(1).getTextContent();
    assertTrue(token, !token.isEmpty() && !token.equals("carol"));
    String cssToJps = "<sourceToken><tokenType><value>CSS</value></tokenType><value>token</value></sourceToken><targetTokenType><value>JPS</value></targetTokenType>";
    // The reverse pair must fail even for the system caller.
    assertEquals("OBI-SEC-00031", declaredFault(call(SYSTEM, "", "convertToken", cssToJps)));
  }

  @Test
  public void refusesWrongCredentialsAndNonSystemCallers() throws Exception
  {
    // Only the status and the message ID in the body are checked, not declaredFault. So a bad
    // password need not be reported as the declared SecurityWebServiceException.
    WebApp.Response wrongPassword = call("alice:Wrong.Pass1", "", "getAuthenticatedUserWithLanguageAndProperties", "");
    assertEquals(500, wrongPassword.status);
    assertTrue(wrongPassword.body, wrongPassword.body.contains("OBI-SEC-00112"));
    // Correct credentials are not enough for getRoles: a caller other than the system user gets
    // OBI-SEC-00140.
    assertEquals("OBI-SEC-00140", declaredFault(call(ALICE, "", "getRoles", filter("searchCriteria", "NAME", "BIConsumer"))));
  }

  @Test
  public void javaWebServiceClientCallsTheEndpointAtTheGivenURL() throws Exception
  {
    // The port is built from the live WSDL URL. The same UsernameToken XML used by the raw calls
    // is then set as an outbound header, so every call from this port is made as dave.
    SecurityWebService port = SecurityServiceFactory.getWebServiceClient(new URL(WebApp.url() + "/bi-security/service?wsdl")).getSecurityWebServicePort();
    ((WSBindingProvider) port).setOutboundHeaders(Headers.create(parse(security(DAVE)).getDocumentElement()));
    BISearchFilter filter = nameFilter("carol");
    // The null third argument sends no property names.
    assertEquals("carol", port.impersonateUserWithLanguageAndProperties(filter, "en", null).getRunAsUser().getValue().getName());
    try
    {
      // dave may impersonate but is not the system user, so this call must throw and never reach
      // fail().
      port.getUsersWithPropertiesByTenant(Arrays.asList(filter), null, null);
      fail();
    } catch (SecurityWebServiceException e)
    {
      assertEquals("OBI-SEC-00140", e.getFaultInfo().getLog());
    }
  }

  @Test
  public void directClientAuthenticatesOnTheShippedStores() throws Exception
  {
    WebApp.url();
    SecurityService client = SecurityServiceFactory.getDirectServiceClient();
    // The password goes in as a char array. The names helper sorts, so role order does not matter.
    assertEquals(Arrays.asList("BIConsumer", "BIContentAuthor"), names(client.authenticateUser("alice", "Alice.Pass1".toCharArray()).getRoles()));
    assertEquals(Arrays.asList("alice", "bob", "carol", "dave"), names(client.getRoleUsers(nameFilter("BIConsumer"))));
    try
    {
      client.authenticateUser("alice", "Wrong.Pass1".toCharArray());
      fail();
    } catch (SecurityWebServiceException e)
    {
      // The direct client reports a wrong password as OBI-SEC-00020, while the web service reply
      // carries OBI-SEC-00112.
      assertEquals("OBI-SEC-00020", e.getFaultInfo().getLog());
    }
  }

  private static List<String> names(List<? extends BIPrincipal> principals)
  {
    List<String> names = new ArrayList<String>();
    principals.forEach(principal -> names.add(principal.getName()));
    return sorted(names);
  }

  private static List<String> sorted(List<String> names)
  {
    // A null comparator sorts by natural String order. The list is sorted in place and the same
    // object is returned, so it must be modifiable.
    names.sort(null);
    return names;
  }

  /** @return the first value of each element of the given name (BIProperty) */
  private static List<String> values(Document document, String element)
  {
    List<String> values = new ArrayList<String>();
    NodeList nodes = document.getElementsByTagName(element);
    for (int i = 0; i < nodes.getLength(); i++)
    {
      values.add(((Element) nodes.item(i)).getElementsByTagName("values").item(0).getTextContent());
    }
    return values;
  }

  private static BISearchFilter nameFilter(String name)
  {
    // Gives the same NAME filter that filter() writes as XML, for use with the Java clients.
    BISearchFilter filter = new BISearchFilter();
    filter.setPredicate("NAME");
    filter.getValues().add(name);
    return filter;
  }
}
