/*
 * Wraps one slf4j logger and forwards each level call to it. For every call, message and arguments
 * split the work: a format with "{}" goes to slf4j unchanged together with its arguments, and any
 * other format is first concatenated with the arguments and then sent with none. The static
 * timeSpentNan writes through its own logger named after this class, so it needs no instance.
 */
package cn.jalbenex.utils.logger;

/**
 * The project's logger: messages take slf4j's "{}" placeholders and go to the slf4j logger it
 * wraps. A message without "{}" that is given arguments is written in pieces: the arguments'
 * texts follow it.
 */
public class Logger {

	private static final org.slf4j.Logger TIME_LOGGER = org.slf4j.LoggerFactory.getLogger(Logger.class);

	private final org.slf4j.Logger logger;

	/**
	 * Named after the class that calls this constructor.
	 */
	public Logger() {
		// Stack frame 0 is this constructor, where the Throwable was created, and frame 1 is the
		// method that called it.
		this(org.slf4j.LoggerFactory.getLogger(new Throwable().getStackTrace()[1].getClassName()));
	}

	Logger(org.slf4j.Logger logger) {
		this.logger = logger;
	}

	public void debug(String format, Object... args) {
		logger.debug(message(format, args), arguments(format, args));
	}

	public void info(String format, Object... args) {
		logger.info(message(format, args), arguments(format, args));
	}

	public void warn(String format, Object... args) {
		logger.warn(message(format, args), arguments(format, args));
	}

	public void error(String format, Object... args) {
		logger.error(message(format, args), arguments(format, args));
	}

	public void error(String msg, Throwable t) {
		logger.error(msg, t);
	}

	private static boolean inPieces(String format, Object[] args) {
		// The arguments are glued on only when they exist and there is no placeholder; for example
		// ("took ", 5, "ms") becomes "took 5ms".
		return format != null && !format.contains("{}") && args != null && args.length > 0;
	}

	private static String message(String format, Object[] args) {
		if (!inPieces(format, args)) {
			return format;
		}
		StringBuilder message = new StringBuilder(format);
		for (Object arg : args) {
			message.append(arg);
		}
		return message.toString();
	}

	private static Object[] arguments(String format, Object[] args) {
		// The emptied array means a Throwable among the pieces appears only as its toString text,
		// and slf4j never logs it as an exception with a stack trace.
		return inPieces(format, args) ? new Object[0] : args;
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	/**
	 * Warns with the nanoseconds spent since startNanos when they exceed limitNanos.
	 */
	public static void timeSpentNan(String what, long startNanos, long limitNanos) {
		// Only the difference of two nanoTime readings is compared, which stays correct even if
		// the counter overflows.
		long spent = System.nanoTime() - startNanos;
		if (spent > limitNanos) {
			// The count is pre-formatted with grouping, so 2750000 is logged as "2,750,000".
			TIME_LOGGER.warn("{} spent {}(ns)", what, Formatter.formatNS(spent));
		}
	}

}
