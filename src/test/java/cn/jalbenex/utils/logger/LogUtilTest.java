/*
 * Checks that LogUtil prefixes each message with its level in brackets. It covers the form that
 * takes a class and the form that takes an slf4j logger. A logback ListAppender is attached to
 * this class's logger for each test, and events are read back as level plus formatted message.
 */
package cn.jalbenex.utils.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

public class LogUtilTest {

	/**
	 * The cast works only when logback is the slf4j binding.
	 */
	private final ch.qos.logback.classic.Logger logback = (ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(LogUtilTest.class);
	private final ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();

	@Before
	public void capture() {
		// DEBUG is set so that the debug call below is recorded at all.
		logback.setLevel(Level.DEBUG);
		// A ListAppender records nothing until it has been started.
		appender.start();
		logback.addAppender(appender);
	}

	@After
	public void release() {
		// Detaches the appender so that later tests logging through this logger are not captured.
		logback.detachAppender(appender);
	}

	@Test
	public void prefixesTheLevelThroughBothLoggerForms() {
		LogUtil.info(LogUtilTest.class, "saved {}", "order-1");
		// With no arguments the "{}" stays in the text literally.
		LogUtil.debug(LogUtilTest.class, "no args {}");
		// The overload that takes an slf4j logger instead of a class.
		LogUtil.warn(logback, "slow {} ms", 12);
		LogUtil.error(LogUtilTest.class, "failed", new IllegalStateException("boom"));

		List<String> messages = new ArrayList<String>();
		for (ILoggingEvent event : appender.list) {
			messages.add(event.getLevel() + " " + event.getFormattedMessage());
		}
		assertEquals("[INFO [INFO]saved order-1, DEBUG [DEBUG]no args {}, WARN [WARN]slow 12 ms, ERROR [ERROR]failed]",
				messages.toString());
		// The error call with an exception attaches it to the event, not just its text.
		assertNotNull(appender.list.get(3).getThrowableProxy());
	}
}
