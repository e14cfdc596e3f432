package oracle.bi.security.ws.runtime;

import javax.xml.ws.WebServiceContext;

/**
 * Supplies the <code>{@link javax.xml.ws.WebServiceContext}</code> of a web service implementation.
 *
 * @see javax.xml.ws.WebServiceContext
 */
public interface WebServiceContextProvider {

	/**
	 * @return the web service context
	 */
	public WebServiceContext getWebServiceContext();
}
