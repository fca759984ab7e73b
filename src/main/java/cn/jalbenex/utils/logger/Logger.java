package cn.jalbenex.utils.logger;

/**
 * The project's logger: messages take slf4j's "{}" placeholders and go to the slf4j logger it
 * wraps.
 */
public class Logger {

	private static final org.slf4j.Logger TIME_LOGGER = org.slf4j.LoggerFactory.getLogger(Logger.class);

	private final org.slf4j.Logger logger;

	/**
	 * Named after the class that calls this constructor.
	 */
	public Logger() {
		this(org.slf4j.LoggerFactory.getLogger(new Throwable().getStackTrace()[1].getClassName()));
	}

	Logger(org.slf4j.Logger logger) {
		this.logger = logger;
	}

	public void debug(String format, Object... args) {
		logger.debug(format, args);
	}

	public void info(String format, Object... args) {
		logger.info(format, args);
	}

	public void warn(String format, Object... args) {
		logger.warn(format, args);
	}

	public void error(String format, Object... args) {
		logger.error(format, args);
	}

	public void error(String msg, Throwable t) {
		logger.error(msg, t);
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	/**
	 * Warns with the nanoseconds spent since startNanos when they exceed limitNanos.
	 */
	public static void timeSpentNan(String what, long startNanos, long limitNanos) {
		long spent = System.nanoTime() - startNanos;
		if (spent > limitNanos) {
			TIME_LOGGER.warn("{} spent {}(ns)", what, Formatter.formatNS(spent));
		}
	}

}
