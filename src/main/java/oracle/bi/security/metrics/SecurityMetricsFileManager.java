package oracle.bi.security.metrics;

import java.io.File;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Logger;

import oracle.bi.base.lcm.api.Management;
import oracle.bi.util.BISecurityCoreUtils;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.joda.time.DateTime;

/**
 * Manages the files that BI Security Service metrics are logged to.
 * Each line holds the username and the "|" (pipe) separated list of the user's roles.
 * The base directory is given by the JVM system property bi.metrics.logdir, falling back
 * to the metrics directory under the domain's singleton data directory.
 */
public class SecurityMetricsFileManager {

	private final static Logger logger = Logger.getLogger(SecurityMetricsFileManager.class.getName());
	
	protected static final String SERVICE_INSTANCES = "service-instances";
	protected static final String GLOBAL = "global";
	private static final String COMPONENTS_METRICS = "components/metrics";
	private static final String LOG_FILE_NAME = "security-service.log";
	public static final String LOG_DIR = "bi.metrics.logdir";
	
	private static final String LOG_FORMAT = "%s|%s"; // username|role names, pipe (|) separated
	private static final String RAW_PATH_FORMAT = SERVICE_INSTANCES+"/%s/raw/%s"; // service key / raw / date dir

	/**
	 * All three formatters use UTC, so a directory such as yyyy/MM/dd/HH names the same hour on
	 * every server.
	 */
	private final DateFormat hourFormatter = new SimpleDateFormat("yyyy/MM/dd/HH");
	private final DateFormat dayFormatter;
	private final DateFormat monthFormatter;

	private File logDir;
	private Boolean loggingEnabled; 
	// Hour logger path currently in use for each service key (null key for global)
	private final Map<String, String> currentLoggerPaths = new HashMap<>();
	
	public SecurityMetricsFileManager() {
		hourFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		dayFormatter = new SimpleDateFormat("yyyy/MM/dd");
		dayFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		monthFormatter = new SimpleDateFormat("yyyy/MM");
		monthFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	


	/**
	 * Joins the role names into a single string, pipe (|) separated
	 * @param roleNames Role names to join
	 */
	public String buildRolesString(Set<String> roleNames) {
		StringBuilder str = new StringBuilder();
		boolean first = true;
		for (String role : roleNames) {
			if (first) {
				first = false;
			} else {
				str.append('|');
			}
			str.append(role);
		}
		
		return str.toString();
	}

	/**
	 * Loggers are named by the hour directory path, so a new hour gets a new logger and file. An
	 * appender is added when no logger of that name exists or its file is missing.
	 */
	public org.apache.log4j.Logger getLoggerForService(String serviceKey) {
		String serviceLogPath = currentHourDir(serviceKey);
		org.apache.log4j.Logger logger = LogManager.exists(serviceLogPath);
		// Creates the hour directory as a side effect, so only the file itself can be missing.
		File serviceLogFile = getLogFileForService(serviceLogPath);
		
		if ((logger == null) || (! serviceLogFile.exists())) {
			logger = org.apache.log4j.Logger.getLogger(serviceLogPath);
			// closes any appender still attached for a file that has been removed
			logger.removeAllAppenders();
			// logging to the file is only being done from this link, we don't want to also log to STDOUT
			logger.setAdditivity(false);
			FileAppender fileAppender = getFileAppender(serviceLogFile);
			logger.addAppender(fileAppender);
			String previousPath;
			synchronized (currentLoggerPaths) {
				previousPath = currentLoggerPaths.put(serviceKey, serviceLogPath);
			}
			if ((previousPath != null) && !previousPath.equals(serviceLogPath)) {
				org.apache.log4j.Logger previous = LogManager.exists(previousPath);
				if (previous != null) {
					previous.removeAllAppenders();
				}
			}
		}

		return logger;
	}

	// service-instances/<service-instance-key>/raw/YYYY/MM/DD/HH, or global/raw/YYYY/MM/DD/HH
	private String currentHourDir(String serviceKey) {
		String dateTimeDir = hourFormatter.format(now());
		if (serviceKey != null) {
			return String.format(RAW_PATH_FORMAT, serviceKey, dateTimeDir);
		} else {
			return String.format("global/raw/%s", dateTimeDir);
		}
	}
	
	/**
	 * Falls back to the JDK clock if Joda-Time throws anything, linkage errors included.
	 */
	private Date now() {
		try {
			return DateTime.now().toDate();
		} catch (Throwable t) {
			logger.fine("now - "+t.getMessage());
			return new Date(); // fall back to this
		}
	}
	
	/**
	 * The fallback uses the default time zone. The result is still formatted in UTC by dayDir.
	 */
	private Date nowMinusDays(int daysAgo) {
		try {
			return DateTime.now().minusDays(daysAgo).toDate();
		} catch (Throwable t) {
			logger.fine("nowMinusDays - "+t.getMessage());
			Calendar cal = new GregorianCalendar();
			cal.add( Calendar.DAY_OF_MONTH, -1 * daysAgo );
			return cal.getTime();
		}
	}
	
	public File getCurrentLogFileForService(String serviceKey) {
		return getLogFileForService(currentHourDir(serviceKey));
	}

	/**
	 * serviceLogPath is relative to the base log dir. Throws RuntimeException when the directory
	 * cannot be created.
	 */
	public File getLogFileForService(String serviceLogPath) {
		File serviceLogDir = new File(this.getBaseLogDir(), serviceLogPath);
		if (!serviceLogDir.exists()) {
			if ( !serviceLogDir.mkdirs()) {
				throw new RuntimeException("Failed to create service metrics logging directory: "+serviceLogDir.getAbsolutePath());
			}
		}
		return new File(serviceLogDir, LOG_FILE_NAME);
	}

	/**
	 * Rolls at 1MB and keeps at most 10 backups, named security-service.log.1 to .10. Each line is
	 * timestamp|message, and levels below INFO are dropped. activateOptions opens the file and
	 * must come after the setters.
	 */
	public FileAppender getFileAppender(File serviceLogFile) {
		RollingFileAppender fileAppender = new RollingFileAppender();
		fileAppender.setName("file");
		fileAppender.setFile(serviceLogFile.getAbsolutePath());
	    fileAppender.setLayout(new PatternLayout("%d|%m%n"));
	    fileAppender.setThreshold(Level.INFO);
	    fileAppender.setMaxBackupIndex(10);
	    fileAppender.setMaxFileSize("1MB");
	    fileAppender.setAppend(true);
	    fileAppender.activateOptions();
	    return fileAppender;
	}

	/**
	 * Cached once resolved. If resolution throws, nothing is cached and the next call tries again.
	 */
	public File getBaseLogDir() {
		if (this.logDir == null) {
			this.logDir = determineBaseLogDir();
			logger.info("Now using base log dir: "+this.logDir);
		}
		return this.logDir;
	}

	/**
	 * @return The directory to log to
	 * @throws RuntimeException If there was a problem calculating the base log directory
	 */
	public File determineBaseLogDir() {
		return baseLogDir(true);
	}

	/**
	 * @return Calculates the base log dir; on a problem throws a RuntimeException if throwException is set, otherwise returns NULL
	 */
	private static File baseLogDir(boolean throwException) {
		
		// The system property wins and is used without checking that the directory exists.
		String logDir = System.getProperty(LOG_DIR);
		if (logDir != null) {
			return new File(logDir);
		}

		try {
			String domainHome = BISecurityCoreUtils.getBIDomainHome();
			Management mgmt = new Management(Paths.get(domainHome));
			File sdd = mgmt.getSingletonDataDirectory().toFile();
			File metricsDir = new File(sdd, COMPONENTS_METRICS);
			return metricsDir;
		} catch (Exception e) {
			if (throwException) {
				logger.log(java.util.logging.Level.WARNING, "Security Configuration could not be initialised because of an error loading central configuration", e);
				throw new RuntimeException(e);
			}
			logger.info(LOG_DIR+" sys prop not set and Security Configuration could not be initialised because of an error loading central configuration: "+e.getMessage());
			return null;
		}
	}
	
	/**
	 * @return TRUE iff logging is enabled
	 */
	public boolean isLoggingEnabled() {
		// Checked once and cached, independently of getBaseLogDir. A directory that becomes
		// resolvable later is not picked up.
		if (this.loggingEnabled == null) {
			File baseDir = baseLogDir(false);
			this.loggingEnabled = (baseDir != null);
			logger.info("BI Security Service Metrics Logging is "+(loggingEnabled ? "" : "NOT")+" enabled");
		}
		return this.loggingEnabled;
	}

	public Object buildLogLine(String username, String roleStr) {
		// Produces e.g. "user1|admin|viewer". The first field is the user name, the rest are
		// roles.
		return String.format(LOG_FORMAT, username, roleStr);
	}

	/**
	 * Return a list of all the SecLog files for the current month, from the specified service and
	 * modified after the specified time
	 * 
	 * @param updatedAfterMillis Time criteria for selection.  NULL selects all files.
	 * @param serviceKey Key of the service to find logs for.  NULL for the global logs.
	 * 
	 */
	public List<File> findAllLogFilesForThisMonth(String serviceKey, Long updatedAfterMillis) {
		// Current UTC month. A null serviceKey selects the global logs.
		File serviceLogDir = currentMonthRawDir(serviceKey);
		return findAllSecLogsUnder(serviceLogDir, updatedAfterMillis);
	}
	
	// service-instances/<service-instance-key>/raw/YYYY/MM, or global/raw/YYYY/MM
	private File currentMonthRawDir(String serviceKey) {
		return currentMonthDir(serviceKey);
	}
	
	// service-instances/<service-instance-key>/raw/YYYY/MM, or global/raw/YYYY/MM
	private File currentMonthDir(String serviceKey) {
		String dateTimeDir = monthFormatter.format(now());
		if (serviceKey != null) {
			String serviceLogPath = String.format(RAW_PATH_FORMAT, serviceKey, dateTimeDir);
			File serviceLogDir = new File(this.getBaseLogDir(), serviceLogPath);
			return serviceLogDir;
		} else {
			String serviceLogPath = String.format("global/raw/%s", dateTimeDir);
			File serviceLogDir = new File(this.getBaseLogDir(), serviceLogPath);
			return serviceLogDir;
		}
	}

	/**
	 * daysAgo 0 is today and 1 is yesterday, as a UTC day directory.
	 */
	public List<File> findAllLogFilesForDay(String serviceKey, Long updatedAfterMillis, int daysAgo) {
		File serviceLogDir = dailyRawDir(serviceKey, daysAgo);
		return findAllSecLogsUnder(serviceLogDir, updatedAfterMillis);
	}

	private File dailyRawDir(String serviceKey, int daysAgo) {
		return dayDir(serviceKey, daysAgo);
	}
	
	private File dayDir(String serviceKey, int daysAgo) {
		String dateTimeDir = dayFormatter.format(nowMinusDays(daysAgo));
		if (serviceKey != null) {
			return new File(this.getBaseLogDir(), String.format(RAW_PATH_FORMAT, serviceKey, dateTimeDir));
		} else {
			return new File(this.getBaseLogDir(), String.format("global/raw/%s", dateTimeDir));
		}
	}

	/**
	 * Finds all security service log files anywhere under the given directory.
	 */
	private List<File> findAllSecLogsUnder(File dir, Long updatedAfterMillis) {
		logger.finer("Looking for all sec logs in "+dir.getAbsolutePath());
		List<File> list = new ArrayList<>();
		if (dir.exists()) {
			addSecLogFiles(dir, list, updatedAfterMillis);
		}
		return list;
	}

	
	/**
	 * @param serviceLogDir Directory to look into
	 * @param list List to append to
	 * @param updatedAfterMillis Time criteria for selection.  NULL selects all files.
	 */
	private void addSecLogFiles(File serviceLogDir, List<File> list, Long updatedAfterMillis) {
		// listFiles returns null for an unreadable path or a non-directory, which is treated as
		// empty.
		File[] files = serviceLogDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					addSecLogFiles(file, list, updatedAfterMillis);
				} else if (file.getName().equals(LOG_FILE_NAME) && ((updatedAfterMillis == null) || (file.lastModified() > updatedAfterMillis))) {
					list.add(file);
				}
			}
		}
	}
	
}
