package oracle.bi.security.rest;

import javax.ws.rs.ApplicationPath;

import org.glassfish.jersey.server.ResourceConfig;

/**
 * This class is used to initialize the Centaurus REST interface. Resources
 * in the package <code>oracle.bi.security.rest</code> are registered and
 * accessible in the REST application under the path given by
 * {@link ApplicationPath}.
 * <p>
 * A general procedure to enable this service in EAR packages is as follows:
 * <ol>
 * <li>Copy the Centaurus runtime JAR to your EAR's lib directory</li>
 * <li>Stop your application</li>
 * <li>Undeploy your application</li>
 * <li>Extract weblogic.xml from your WAR package</li>
 * <li>Edit weblogic.xml and add a container-descriptor/servlet-init-param
 * with name <i>weblogic.jaxrs.applications</i> and value set to
 * <i>oracle.bi.security.rest.CentaurusRestApplication</i></li>
 * <li>Replace the original weblogic.xml in your WAR package with the
 * modified version</li>
 * <li>Redeploy your application</li>
 * <li>Start your application</li>
 * </ol>
 */
@ApplicationPath("/bi-security/resources")
public class CentaurusRestApplication extends ResourceConfig
{
    /**
     * Creates a new JAX-RS application for the BI Security service.
     * <p>
     * This constructor should <i>never be called</i> directly since
     * instances of this class should only be initialized through the
     * JAX-RS reflection mechanism.
     */
    public CentaurusRestApplication()
    {
    	// Every class in this package that carries @Path is registered by this scan. A resource
    	// moved to another package stops being served unless it is registered here as well. The
    	// URI of each resource is this application path followed by the class-level @Path, for
    	// example /bi-security/resources/users/{value}.
    	packages(new String[]{"oracle.bi.security.rest"});
    }
}
