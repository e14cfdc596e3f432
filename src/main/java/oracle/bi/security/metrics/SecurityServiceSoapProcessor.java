/*
 * Turns captured security-service HTTP exchanges into SecurityServiceMeasure records. canProc
 * accepts a measure by its source tag alone. proc then checks the raw response text before any XML
 * parsing, and only when that check passes fills the measure from two parses: the request gives
 * the service name, and the response gives the user name, domain name and role names. One
 * DocumentBuilder and four XPath expressions, all built in the constructor, are reused by every
 * call.
 */
package oracle.bi.security.metrics;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SecurityServiceSoapProcessor extends GenericProcessor<HttpServletRQRSMeasure> {

    /**
     * Source tag that canProc compares against the measure's source.
     */
    static final String SECURITY_SERVICE_SOURCE = "security_service";
    // <value>AuthenticatedUser</value>
    private static final String AUTHENTICATED_USER = "<value>AuthenticatedUser</value>";
    /**
     * Compiled once and reused; the leading // lets each path match at any depth in the document.
     */
    private final XPathExpression usernameXpath, identityDomainNameXpath, roleNamesXpath, serviceNameXpath;
    private final DocumentBuilder builder;

    /**
     * Creates a new processor.
     */
    public SecurityServiceSoapProcessor() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // SOAP messages carry no DTDs; reject them to prevent external entity resolution
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setXIncludeAware(false);
            factory.setExpandEntityReferences(false);
            builder = factory.newDocumentBuilder();

            XPathFactory xPathfactory = XPathFactory.newInstance();
            XPath xpath = xPathfactory.newXPath();
            // Evaluated as STRING, each path returns the text of its first match in document
            // order, or an empty string when nothing matches.
            this.usernameXpath = xpath.compile("//result/name");
            this.identityDomainNameXpath = xpath.compile("//result/tenantName/value");
            this.roleNamesXpath = xpath.compile("//result/roles/name");
            this.serviceNameXpath = xpath.compile("//BISecurityContext/serviceName");
        } catch (Exception ex) {
            // A parser feature or XPath compile failure surfaces here as an unchecked exception,
            // so the processor cannot be constructed.
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected boolean canProc(HttpServletRQRSMeasure measure) {
        // Calling equals on the constant means a null source gives false rather than an exception.
        if (SECURITY_SERVICE_SOURCE.equals(measure.getSource())) {
            return true;
        }
        return false;
    }

    @Override
    protected BasicMeasure proc(HttpServletRQRSMeasure m) {
        String soap = m.getResponse();
        if (!soap.contains(AUTHENTICATED_USER)) {
            // Null tells the caller that this exchange produced no measure.
            return null;
        }
        SecurityServiceMeasure result = new SecurityServiceMeasure();
        // Request and response are parsed separately, and either one may throw a RuntimeException
        // that wraps a parse or XPath error.
        addDetailsFromRequest(m, result);
        addDetailsFromResponse(m, result);
        return result;
    }

    private void addDetailsFromRequest(HttpServletRQRSMeasure m, SecurityServiceMeasure result) {
        InputSource inputSource = new InputSource(new StringReader(m.getRequest()));
        try {
            Document doc = builder.parse(inputSource);
            // Gives an empty string when the request has no BISecurityContext/serviceName element.
            String serviceName = (String) this.serviceNameXpath.evaluate(doc, XPathConstants.STRING);
            result.withServiceName(serviceName);
        } catch (XPathExpressionException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void addDetailsFromResponse(HttpServletRQRSMeasure m, SecurityServiceMeasure result) {
        InputSource inputSource = new InputSource(new StringReader(m.getResponse()));
        try {
            Document doc = builder.parse(inputSource);
            String username = (String) this.usernameXpath.evaluate(doc, XPathConstants.STRING);
            String identityDomainName = (String) this.identityDomainNameXpath.evaluate(doc, XPathConstants.STRING);
            result.withUserName(username);
            result.withDomainName(identityDomainName);

            Set<String> roles = getRoles(doc);
            result.withUserRoles(roles);
        } catch (XPathExpressionException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Collects the text of every roles/name element into a HashSet, which drops duplicates and
     * loses order. For example, names A, A, B give {A, B}, and no matches give an empty set.
     */
    private Set<String> getRoles(Document doc) throws XPathExpressionException {
        NodeList roleNodes = (NodeList) this.roleNamesXpath.evaluate(doc, XPathConstants.NODESET);
        Set<String> roles = new HashSet<String>();
        for (int i = 0; i < roleNodes.getLength(); i++) {
            Node node = roleNodes.item(i);
            String role = node.getTextContent();
            roles.add(role);
        }
        return roles;
    }
}
