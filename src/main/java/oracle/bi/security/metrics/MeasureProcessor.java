package oracle.bi.security.metrics;

/**
 * Used by both pipeline stages. A null from process stops a measure only in the pre-processing
 * stage.
 */
public interface MeasureProcessor {

	/**
	 * @return true iff this MeasureProcessor can process the given Measure.  false otherwise
	 */
	boolean canProcess(BasicMeasure m);
	
	/**
	 * @param m Measure to process
	 * @return new Measure or, if null, no more processing should be performed on this Measure
	 */
	BasicMeasure process(BasicMeasure m);
	
	/**
	 * @return true iff this Processor is enabled
	 */
	boolean isEnabled();
	
}
