/*
 * Accepts every measure and returns it unchanged, and is always enabled; it serves as the
 * catch-all pre-processor.
 */
package oracle.bi.security.metrics;

public class NoOpProcessor implements MeasureProcessor {

	@Override
	public boolean canProcess(BasicMeasure m) {
		return true;
	}

	@Override
	public BasicMeasure process(BasicMeasure m) {
		return m;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
