/*
 * Thin facade over one FastMeasureConsumer: callers set thread counts and queue capacity, call
 * configure to start the workers, feed measures with addMeasure and call shutdown to stop.
 */
package oracle.bi.security.metrics;

public class MetricsCollector {
	
	private FastMeasureConsumer consumer;

	public MetricsCollector() {
		this.consumer = new FastMeasureConsumer();
	}
	
	public MetricsCollector withPreProcessThreads(int threads) {
		this.consumer.withPreProcessThreads(threads);
		return this;
	}
	
	public MetricsCollector withProcessThreads(int threads) {
		this.consumer.withProcessThreads(threads);
		return this;
	}
	
	public MetricsCollector withQueueCapacity(int queueCapacity) {
		this.consumer.withQueueCapacity(queueCapacity);
		return this;
	}
	
	public MetricsCollector configure() {
		this.consumer.configure();
		return this;
	}
	
	/**
	 * Throws NullPointerException if configure has not run, because the queue does not exist yet.
	 */
	public void addMeasure(BasicMeasure m) {
		consumer.addMeasure(m);
	}
	
	public void shutdown() {
		consumer.shutdown();
	}

	public boolean isEnabled() {
		return consumer.isEnabled();
	}

}
