/*
 * Dubbo result cache whose values carry a lifetime and whose size is bounded. The constructor
 * reads cache.size and cache.timeout from the invoker URL. put wraps each value with that timeout,
 * and get returns a value only while it is unexpired. Both methods lock on the map.
 */
package com.talrinor.dubbo.cache;

import cn.jalbenex.utils.logger.Logger;

import com.alibaba.dubbo.cache.Cache;
import com.alibaba.dubbo.common.URL;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Entries expire after the timeout and are evicted least-recently-used first: the map is kept in
 * access order, so a read moves an entry to the newest end.
 */
public class LruExpiringCache implements Cache {

    private static final Logger LOGGER = new Logger();

    /**
     * Default lifetime of 60,000 ms (one minute), used when the URL has no cache.timeout.
     */
    private static final int DEFAULT_CACHE_TIMEOUT = 60*1000;
    private static final int MAX_CACHE_ELEMENTS = 100000;

    private final Map<Object, ExpiringObject> store;
    private final long timeout;

    public LruExpiringCache(URL url) {
        final int max = url.getParameter("cache.size", MAX_CACHE_ELEMENTS);
        timeout = url.getParameter("cache.timeout", DEFAULT_CACHE_TIMEOUT);
        store = new LinkedHashMap<Object, ExpiringObject>(16, 0.75f, true) {
            private static final long serialVersionUID = -3834209229668463829L;

            @Override
            protected boolean removeEldestEntry(java.util.Map.Entry<Object, ExpiringObject> eldest) {
                // The limit is the smaller of cache.size and 100000, so a larger configured size
                // is capped. With cache.size=500, the eldest entry is dropped when the 501st is
                // inserted.
                if(size() > Math.min(max, MAX_CACHE_ELEMENTS)) {
                    return true;
                }
                return false;
            };
        };
        LOGGER.debug("init LruExpiringCache with timeout:",timeout,"ms, max elements with ",max);
    }

    public void put(Object key, Object value) {
        long start =  System.nanoTime();
        // Null values are never stored, so a null result is not cached and the next get misses.
        if (value == null) return;
        ExpiringObject expiringValue = new ExpiringObject<>(value, timeout, TimeUnit.MILLISECONDS);
        synchronized (store) {
            store.put(key, expiringValue);
        }
        Logger.timeSpentNan("LruExpiringCache.put()", start, 1000000L);
    }

    public Object get(Object key) {
        long start =  System.nanoTime();
        if (key == null) return null;
        // The lock is needed even for reads, because an access-ordered LinkedHashMap relinks
        // entries on get.
        synchronized (store){
            ExpiringObject value = store.get(key);
            Logger.timeSpentNan("LruExpiringCache.get()", start, 1000000L);
            if (value == null) return null;
            if (!value.isExpired())
                return value.getValue();
            // Expired entries are dropped only here, when read. Entries that are never read stay
            // until size eviction pushes them out.
            store.remove(key);
            return null;
        }
    }
}
