/*
 * Builds a new wrapper on every call without caching any. A class is named by its fully qualified
 * name, as slf4j's own factory does.
 */
package cn.jalbenex.utils.logger;

/**
 * Hands out the project's Logger over slf4j's logger of the same name.
 */
public class LoggerFactory {

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(org.slf4j.LoggerFactory.getLogger(clazz));
	}

	public static Logger getLogger(String name) {
		return new Logger(org.slf4j.LoggerFactory.getLogger(name));
	}

}
