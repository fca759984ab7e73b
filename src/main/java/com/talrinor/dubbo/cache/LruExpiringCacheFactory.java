/*
 * Dubbo cache factory that builds a LruExpiringCache from each URL that AbstractCacheFactory hands
 * it.
 */
package com.talrinor.dubbo.cache;

import com.alibaba.dubbo.cache.Cache;
import com.alibaba.dubbo.cache.support.AbstractCacheFactory;
import com.alibaba.dubbo.common.URL;

public class LruExpiringCacheFactory extends AbstractCacheFactory {

    protected Cache createCache(URL url) {
        return new LruExpiringCache(url);
    }
}
