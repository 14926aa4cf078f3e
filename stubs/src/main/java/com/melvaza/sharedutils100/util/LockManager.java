/*
 * Stands in for the maker's shared utilities library (sharedutils100): hands out one monitor object
 * per (namespace, key) pair for callers to synchronize on. Backed by a JDK ConcurrentHashMap.
 */
package com.melvaza.sharedutils100.util;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Gives the same lock object for equal (namespace, key) pairs.
 */
public class LockManager
{
    private static final LockManager INSTANCE = new LockManager();

    private final ConcurrentMap<List<Object>, Object> locks = new ConcurrentHashMap<List<Object>, Object>();

    private LockManager()
    {
    }

    /**
     * @return the shared instance
     */
    public static LockManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param namespace the area the key belongs to
     * @param key the thing to lock, may be null
     * @return the lock object for this pair, the same one on every call
     */
    public Object get(String namespace, Object key)
    {
        List<Object> id = Arrays.asList(new Object[] {namespace, key});
        Object lock = locks.get(id);
        if (lock == null)
        {
            Object created = new Object();
            lock = locks.putIfAbsent(id, created);
            if (lock == null)
            {
                lock = created;
            }
        }
        return lock;
    }
}
