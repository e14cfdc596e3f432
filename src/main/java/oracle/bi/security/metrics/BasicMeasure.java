/*
 * A string-keyed bag of values that every measure type builds on; subclasses add typed accessors
 * over the same synchronized map, and withValue returns this so setters chain.
 */
package oracle.bi.security.metrics;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BasicMeasure {

	public static final String TIMER_MILLIS = "bi.metrics.timer.millis";
	
	private final Map<String, Object> data = Collections.synchronizedMap(new HashMap<>(10));
	
	public BasicMeasure() {
		// empty
	}
	
	public BasicMeasure(BasicMeasure m) {
		for (String key : m.keySet()) {
			data.put(key, m.get(key));
		}
	}
	
	public BasicMeasure(Map<String, Object> m) {
		for (Map.Entry<String, Object> e : m.entrySet()) {
			data.put(e.getKey(), e.getValue());
		}
	}
	
	public Set<String> keySet() {
		return new HashSet<>(data.keySet());
	}
	
	public <E> E get(String key) {
		// Unchecked cast to whatever the caller expects, so a wrong type fails with
		// ClassCastException at the call site, not here.
		return (E)data.get(key);
	}
	
	public BasicMeasure withValue(String key, Object value) {
		data.put(key, value);
		return this;
	}
	
	public boolean containsKey(String key) {
		return data.containsKey(key);
	}

	@Override
	public String toString() {
		return "BasicMeasure [data=" + data + "]";
	}
	
}
