/*
 * Runs measures through a two-stage pipeline on one thread pool. addMeasure puts a measure on a
 * bounded pre-process queue. Pre-process workers hand each measure to the first pre-processor that
 * accepts it and forward any non-null result to the process queue. Process workers then hand it to
 * every enabled processor that accepts it. The with* setters must come before configure, which
 * fills in defaults for anything unset and starts the workers; a full queue drops measures with a
 * log message instead of blocking the caller.
 */
package oracle.bi.security.metrics;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FastMeasureConsumer {

	private final static Logger logger = Logger.getLogger(FastMeasureConsumer.class.getName());
	private final AtomicBoolean keepGoing = new AtomicBoolean(true);
	private final AtomicLong errorCount = new AtomicLong(0); // number of unexpected errors, just for monitoring
	
	/**
	 * Bound for each queue, used only when configure creates the queues itself; a queue passed
	 * through withPreProcessQueue keeps its own bound.
	 */
	private int queueCapacity = 1000;
	private int preProcessThreads = 1;
	private int processThreads = 3;
	private List<MeasureProcessor> preProcessors;
	private List<MeasureProcessor> processors;
	private BlockingQueue<BasicMeasure> preProcessQueue;
	private BlockingQueue<BasicMeasure> processQueue;
	private ExecutorService executor;
	
	public FastMeasureConsumer configure() {
		if (preProcessors == null) {
			preProcessors = AllProcessors.preProcessors();
		}
		if (processors == null) {
			processors = AllProcessors.processors();
		}
		if (preProcessQueue == null) {
			preProcessQueue = new LinkedBlockingQueue<BasicMeasure>(queueCapacity);
		}
		if (processQueue == null) {
			processQueue = new LinkedBlockingQueue<BasicMeasure>(queueCapacity);
		}
		if (executor == null) {
			// One pool thread per worker, because each worker runs an endless loop and keeps its
			// thread until shutdown.
			executor = Executors.newFixedThreadPool(preProcessThreads+processThreads);
		}
		for (int i = 0; i < preProcessThreads; i++) {
			addPreProcessingThread();
		}
		for (int i = 0; i < processThreads; i++) {
			addProcessingThread();
		}
		return this;
	}
	
	public void addMeasure(BasicMeasure m) { 
		try {
			// add, unlike put, never blocks the producer: on a full queue it throws
			// IllegalStateException and the measure is dropped.
			this.preProcessQueue.add(m);
		} catch (IllegalStateException nocapacityleft) {
			logger.info("Losing Measures due to pre process queue reaching capacity of "+this.preProcessQueue.size());
		}
	}

	protected void preProcessNextMeasure() throws InterruptedException {
		// Blocks until a measure arrives; shutdownNow interrupts this wait so the worker can see
		// that keepGoing is false.
		BasicMeasure m1 = this.preProcessQueue.take();
		// Measures that no pre-processor accepts are dropped here; with the default list,
		// NoOpProcessor accepts everything.
		MeasureProcessor p = findFirstPreProcessorForMeasure(m1);
		if (p != null) {
			BasicMeasure m2 = p.process(m1);
			// A null result ends processing for this measure, as MeasureProcessor.process defines.
			if (m2 != null) {
				try {
					this.processQueue.add(m2);
				} catch (IllegalStateException nocapacityleft) {
					logger.info("Losing Pre-Processed Measures due to process queue reaching capacity of "+this.processQueue.size());
				}
			}
		}
	}
	
	private MeasureProcessor findFirstPreProcessorForMeasure(BasicMeasure m) {
		for (MeasureProcessor mp : preProcessors) {
			if (mp.canProcess(m)) {
				return mp;
			}
		}
		return null;
	}
	
	protected void processNextMeasure() throws InterruptedException { 
		BasicMeasure m1 = this.processQueue.take();
		// run the measure through *all* processors
		for (MeasureProcessor mp : processors) {
			// No result is forwarded in this stage: processors act through side effects, and each
			// one sees the same measure object.
			if (mp.canProcess(m1) && mp.isEnabled()) {
				mp.process(m1);
			}
		}
	}
	
	private void addProcessingThread() {
		this.executor.execute(new Runnable() {
			@Override
			public void run() {
				// keepGoing is checked only between measures; an interrupted take throws, is
				// logged at FINEST, and the loop reads the flag again.
				while (keepGoing.get()) {
					try { 
						processNextMeasure();
					} catch (InterruptedException e) {
						logger.log(Level.FINEST, "process thread interrupted", e);
					} catch (Throwable t) {
						logger.log(Level.WARNING, "process thread", t);
						errorCount.incrementAndGet();
					}
				}
			}
		});
	}
	
	private void addPreProcessingThread() {
		this.executor.execute(new Runnable() {
			@Override
			public void run() {
				while (keepGoing.get()) {
					try { 
						preProcessNextMeasure();
					} catch (InterruptedException e) {
						logger.log(Level.FINEST, "preprocess thread interrupted", e);
					} catch (Throwable t) {
						logger.log(Level.WARNING, "preprocess thread", t);
						errorCount.incrementAndGet();
					}
				}
			}
		});
	}

	public int getQueueCapacity() {
		return queueCapacity;
	}

	public FastMeasureConsumer withQueueCapacity(int queueCapcity) {
		this.queueCapacity = queueCapcity;
		return this;
	}

	public int getPreProcessThreads() {
		return preProcessThreads;
	}

	public FastMeasureConsumer withPreProcessThreads(int preProcessThreads) {
		this.preProcessThreads = preProcessThreads;
		return this;
	}

	public int getProcessThreads() {
		return processThreads;
	}

	public FastMeasureConsumer withProcessThreads(int processThreads) {
		this.processThreads = processThreads;
		return this;
	}

	public List<MeasureProcessor> getPreProcessors() {
		return preProcessors;
	}

	public FastMeasureConsumer withPreProcessors(List<MeasureProcessor> processors) {
		this.preProcessors = processors;
		return this;
	}
	
	/**
	 * Appends to whatever list is already set. If none is set, it starts a new list, and configure
	 * then keeps that list instead of the defaults.
	 */
	public FastMeasureConsumer addPreProcessor(MeasureProcessor processor) {
		if (this.preProcessors == null) {
			this.preProcessors = new Vector<MeasureProcessor>();
		}
		this.preProcessors.add(processor);
		return this;
	}

	public List<MeasureProcessor> getProcessors() {
		return processors;
	}

	public FastMeasureConsumer withProcessors(List<MeasureProcessor> processors) {
		this.processors = processors;
		return this;
	}

	public FastMeasureConsumer addProcessor(MeasureProcessor processor) {
		if (this.processors == null) {
			this.processors = new Vector<MeasureProcessor>();
		}
		this.processors.add(processor);
		return this;
	}
	
	public BlockingQueue<BasicMeasure> getPreProcessQueue() {
		return preProcessQueue;
	}

	public FastMeasureConsumer withPreProcessQueue(BlockingQueue<BasicMeasure> preProcessQueue) {
		this.preProcessQueue = preProcessQueue;
		return this;
	}

	public BlockingQueue<BasicMeasure> getProcessQueue() {
		return processQueue;
	}

	public FastMeasureConsumer withProcessQueue(BlockingQueue<BasicMeasure> processQueue) {
		this.processQueue = processQueue;
		return this;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public FastMeasureConsumer withExecutor(ExecutorService executor) {
		this.executor = executor;
		return this;
	}

	public long getErrorCount() {
		return errorCount.get();
	}

	public void shutdown() {
		// The flag is set before interrupting, so workers woken from take leave their loop instead
		// of waiting again.
		this.keepGoing.set(false); // force threads to stop
		this.executor.shutdownNow();
	}

	/**
	 * True when at least one main-stage processor is enabled; pre-processors are not consulted,
	 * and while no processor list is set it returns false.
	 */
	public boolean isEnabled() {
		
		if (processors != null) {
			for (MeasureProcessor p : processors) {
				if (p.isEnabled()) {
					return true;
				}
			}
		}
		
		return false;
	}

}
