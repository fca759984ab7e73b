/*
 * Pairs a cached value with a deadline fixed from System.nanoTime when the object is built.
 * isExpired compares by subtraction, so it stays correct even if nanoTime wraps.
 */
package com.talrinor.dubbo.cache;

import java.util.concurrent.TimeUnit;

/**
 * A cached value that counts as expired once more than its timeout has passed since it was made.
 */
public class ExpiringObject<T> {

    private final T value;
    private final long expiresAt;

    public ExpiringObject(T value, long timeout, TimeUnit unit) {
        this.value = value;
        this.expiresAt = System.nanoTime() + unit.toNanos(timeout);
    }

    public T getValue() {
        return value;
    }

    public boolean isExpired() {
        // True only once the time is strictly past the deadline.
        return System.nanoTime() - expiresAt > 0;
    }
}
