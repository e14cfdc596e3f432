/*
 * Base for processors that handle one measure subclass: the constructor reads the concrete type
 * argument, and canProcess passes only measures of that type or its subtypes on to canProc.
 */
package oracle.bi.security.metrics;

import java.lang.reflect.ParameterizedType;

public abstract class GenericProcessor<T extends BasicMeasure> implements MeasureProcessor {

	private Class<T> cls;
	
	@SuppressWarnings("unchecked")
	public GenericProcessor() {
		// Requires a direct subclass naming a concrete class, e.g. extends
		// GenericProcessor<SecurityServiceMeasure>; otherwise this cast throws.
		this.cls = ((Class<T>)((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
	}
	
	@Override
	public boolean canProcess(BasicMeasure m) {
		if ((m != null) && this.cls.isAssignableFrom(m.getClass())) {
			return this.canProc((T)m);
		} else {
			return false;
		}
	}

	
	@Override
	public BasicMeasure process(BasicMeasure m) {
		return this.proc((T)m);
	}
	
	protected abstract boolean canProc(T measure);
	protected abstract BasicMeasure proc(T measure);


	@Override
	public boolean isEnabled() { 
		return true; 
	}

}
