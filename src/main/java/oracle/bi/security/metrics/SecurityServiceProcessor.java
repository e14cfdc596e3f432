package oracle.bi.security.metrics;

import org.apache.log4j.Logger;

/**
 * Processor for SecurityServiceMeasure objects.
 * Writes a line with the user name and the user's roles to the
 * service's log file for each measure.
 */
public class SecurityServiceProcessor extends GenericProcessor<SecurityServiceMeasure> {

	private final SecurityMetricsFileManager helper = new SecurityMetricsFileManager();
	
	/**
	 * Measures with a null or blank user name are skipped.
	 */
	@Override
	public boolean canProc(SecurityServiceMeasure m) {
		return notNil(m.getUserName());
	}

	private static boolean notNil(String str) {
		return ((str != null) && (str.trim().length() > 0));
	}

	/**
	 * @param m Measure to log
	 */
	@Override
	public BasicMeasure proc(SecurityServiceMeasure m) {
		String username = m.getUserName();
		String roleStr = helper.buildRolesString(m.getUserRoles());
		// A null service instance key writes to the global directory.
		Logger logger = helper.getLoggerForService(m.getServiceInstanceKey());
		logger.info(helper.buildLogLine(username, roleStr));
		// Terminal step, writing one line per measure. The processing stage ignores the result.
		return null;
	}

	@Override
	public boolean isEnabled() {
		// Disabled when no base log directory can be resolved.
		return helper.isLoggingEnabled();
	}
}
