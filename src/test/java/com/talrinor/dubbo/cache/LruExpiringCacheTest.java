/*
 * Checks that LruExpiringCache caps its entries at the URL's cache.size, that a get refreshes an
 * entry so the least recently used one is evicted, and that a null value is not stored; the first
 * test also checks the constructor's log line.
 */
package com.talrinor.dubbo.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.dubbo.cache.Cache;
import com.alibaba.dubbo.common.URL;

import org.junit.Test;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

public class LruExpiringCacheTest {

	@Test
	public void aReadKeepsAnEntryAndTheLeastRecentlyUsedIsEvicted() {
		Logger logback = (Logger) org.slf4j.LoggerFactory.getLogger(LruExpiringCache.class);
		ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
		appender.start();
		logback.setLevel(Level.DEBUG);
		logback.addAppender(appender);
		Cache cache = new LruExpiringCache(URL.valueOf("dubbo://127.0.0.1:1/x?cache.size=2"));
		// Detaching right after construction keeps only the constructor's messages, so the first
		// captured event is the init line.
		logback.detachAppender(appender);
		assertEquals("init LruExpiringCache with timeout:60000ms, max elements with 2",
				appender.list.get(0).getFormattedMessage());
		cache.put("A", "a");
		cache.put("B", "b");
		assertEquals("a", cache.get("A"));
		// With size 2, the read of A made B least recently used, so adding C evicts B.
		cache.put("C", "c");
		assertNull(cache.get("B"));
		assertEquals("a", cache.get("A"));
		assertEquals("c", cache.get("C"));
	}

	@Test
	public void aNullValueIsNotCachedAndEvictsNothing() {
		Cache cache = new LruExpiringCache(URL.valueOf("dubbo://127.0.0.1:1/x?cache.size=1"));
		cache.put("A", "a");
		// With room for one entry, storing this null would have evicted A.
		cache.put("B", null);
		assertEquals("a", cache.get("A"));
	}
}
