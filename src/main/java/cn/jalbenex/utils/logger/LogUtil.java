/*
 * Static helpers that put a level tag such as "[INFO]" in front of a message and pass it to a
 * logger at the matching level. Each level has two overloads. One looks up a logger by class
 * through the package's LoggerFactory. The other takes an org.slf4j.Logger the caller already
 * holds. error also has forms that take a Throwable.
 */
package cn.jalbenex.utils.logger;

public class LogUtil {

    /**
     * Each tag is joined to the message with no space between them, so debug(clazz, "start") logs
     * "[DEBUG]start".
     */
    private static final String ERROR_PREFIX = "[ERROR]";

    private static final String WARN_PREFIX = "[WARN]";

    private static final String INFO_PREFIX = "[INFO]";

    private static final String DEBUG_PREFIX = "[DEBUG]";

    public static void debug(Class clazz, String format, Object... args) {
        // A logger is looked up on every call rather than kept in a field.
        Logger logger = LoggerFactory.getLogger(clazz);
        // A null array arises only when a caller passes null explicitly. Null and empty both use
        // the one-argument call, so no argument array reaches the logger.
        if (args == null || args.length == 0) {
            logger.debug(DEBUG_PREFIX + format);
        } else {
            logger.debug(DEBUG_PREFIX + format, args);
        }
    }

    public static void info(Class clazz, String format, Object... args) {
        Logger logger = LoggerFactory.getLogger(clazz);
        if (args == null || args.length == 0) {
            logger.info(INFO_PREFIX + format);
        } else {
            logger.info(INFO_PREFIX + format, args);
        }
    }

    public static void warn(Class clazz, String format, Object... args) {
        Logger logger = LoggerFactory.getLogger(clazz);
        if (args == null || args.length == 0) {
            logger.warn(WARN_PREFIX + format);
        } else {
            logger.warn(WARN_PREFIX + format, args);
        }
    }

    public static void error(Class clazz, String format, Object... args) {
        Logger logger = LoggerFactory.getLogger(clazz);
        if (args == null || args.length == 0) {
            logger.error(ERROR_PREFIX + format);
        } else {
            logger.error(ERROR_PREFIX + format, args);
        }
    }

    /**
     * Java picks this overload over the varargs one whenever the third argument's static type is a
     * Throwable, so the exception is logged as an exception and not as a format argument.
     */
    public static void error(Class clazz, String msg, Throwable e) {
        Logger logger = LoggerFactory.getLogger(clazz);
        logger.error(ERROR_PREFIX + msg, e);

    }

    public static void debug(org.slf4j.Logger logger, String format, Object... args) {
        if (args == null || args.length == 0) {
            logger.debug(DEBUG_PREFIX + format);
        } else {
            logger.debug(DEBUG_PREFIX + format, args);
        }
    }

    public static void info(org.slf4j.Logger logger, String format, Object... args) {
        if (args == null || args.length == 0) {
            logger.info(INFO_PREFIX + format);
        } else {
            logger.info(INFO_PREFIX + format, args);
        }
    }

    public static void warn(org.slf4j.Logger logger, String format, Object... args) {
        if (args == null || args.length == 0) {
            logger.warn(WARN_PREFIX + format);
        } else {
            logger.warn(WARN_PREFIX + format, args);
        }
    }

    public static void error(org.slf4j.Logger logger, String format, Object... args) {
        if (args == null || args.length == 0) {
            logger.error(ERROR_PREFIX + format);
        } else {
            logger.error(ERROR_PREFIX + format, args);
        }
    }

    public static void error(org.slf4j.Logger logger, String msg, Throwable e) {
        logger.error(ERROR_PREFIX + msg, e);

    }
}
