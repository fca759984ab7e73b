package com.talrinor.dubbo.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.dubbo.cache.Cache;
import com.alibaba.dubbo.common.URL;

import org.junit.Test;

public class LruExpiringCacheTest {

	@Test
	public void aReadKeepsAnEntryAndTheLeastRecentlyUsedIsEvicted() {
		Cache cache = new LruExpiringCache(URL.valueOf("dubbo://127.0.0.1:1/x?cache.size=2"));
		cache.put("A", "a");
		cache.put("B", "b");
		assertEquals("a", cache.get("A"));
		cache.put("C", "c");
		assertNull(cache.get("B"));
		assertEquals("a", cache.get("A"));
		assertEquals("c", cache.get("C"));
	}

	@Test
	public void aNullValueIsNotCachedAndEvictsNothing() {
		Cache cache = new LruExpiringCache(URL.valueOf("dubbo://127.0.0.1:1/x?cache.size=1"));
		cache.put("A", "a");
		cache.put("B", null);
		assertEquals("a", cache.get("A"));
	}
}
