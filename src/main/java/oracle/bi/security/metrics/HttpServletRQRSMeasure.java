/*
 * Holds one servlet request and response as strings, with their source and the elapsed
 * milliseconds, each under a fixed key in the inherited map.
 */
package oracle.bi.security.metrics;

public class HttpServletRQRSMeasure extends BasicMeasure {

	public static final String SOURCE = "bi.metrics.source";
	public static final String REQUEST = "bi.metrics.servlet.rq";
	public static final String RESPONSE = "bi.metrics.servlet.rs";
	
	public HttpServletRQRSMeasure(String source, String request, String response, long millisTaken) {
		withValue(SOURCE, source);
		withValue(REQUEST, request);
		withValue(RESPONSE, response);
		// Autoboxed to Long, which is why getTimerMillis reads it back as Long.
		withValue(TIMER_MILLIS, millisTaken);
	}

	public String getSource() {
		return this.get(SOURCE);
	}

	public String getRequest() {
		return this.get(REQUEST);
	}

	public String getResponse() {
		return this.get(RESPONSE);
	}
	
	public Long getTimerMillis() {
		return this.get(TIMER_MILLIS);
	}
	
}
