/*
 * Supplies the default pre-processor and processor lists that FastMeasureConsumer.configure uses
 * when none were set.
 */
package oracle.bi.security.metrics;

import java.util.List;
import java.util.Vector;

public class AllProcessors {
	
	/**
	 * Pre-Processors, handle incoming raw data, mostly from SOAP 
	 */
	
	public static List<MeasureProcessor> preProcessors() {
		List<MeasureProcessor> result = new Vector<MeasureProcessor>();
		result.add(new SecurityServiceSoapProcessor());
		// Last, as a catch-all: it accepts every measure, so measures no earlier pre-processor
		// takes still pass unchanged to the process queue.
		result.add(new NoOpProcessor());
		return result;
	}
	
	/**
	 * Measure processors
	 */
	
	public static List<MeasureProcessor> processors() {
		List<MeasureProcessor> result = new Vector<MeasureProcessor>();
		result.add(new SecurityServiceProcessor());
		return result;
	}
	
}
