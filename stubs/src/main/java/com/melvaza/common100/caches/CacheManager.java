/*
 * Stands in for the maker's common library (common100): the registry of named in-process caches.
 * Backed by JDK maps.
 */
package com.melvaza.common100.caches;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Hands out named caches, created on first use, and empties them on request.
 */
public class CacheManager
{
    private static final CacheManager INSTANCE = new CacheManager();

    private final ConcurrentMap<String, MapCache> caches = new ConcurrentHashMap<String, MapCache>();

    private CacheManager()
    {
    }

    /**
     * @return the shared instance
     */
    public static CacheManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param name the cache name
     * @return the cache of that name, created empty on first use; never null
     */
    public CacheIfc getCache(String name)
    {
        MapCache cache = caches.get(name);
        if (cache == null)
        {
            MapCache created = new MapCache();
            cache = caches.putIfAbsent(name, created);
            if (cache == null)
            {
                cache = created;
            }
        }
        return cache;
    }

    /**
     * Empties the named cache, which stays usable. An unknown name does nothing.
     *
     * @param name the cache name
     */
    public void flushCache(String name)
    {
        MapCache cache = caches.get(name);
        if (cache != null)
        {
            cache.values.clear();
        }
    }

    /**
     * Empties every cache.
     */
    public void flushAllCaches()
    {
        for (Iterator<MapCache> it = caches.values().iterator(); it.hasNext();)
        {
            it.next().values.clear();
        }
    }

    /**
     * A cache kept in a synchronized HashMap.
     */
    private static class MapCache implements CacheIfc
    {
        private final Map<Object, Object> values = Collections.synchronizedMap(new HashMap<Object, Object>());

        public Object get(Object key)
        {
            return values.get(key);
        }

        public Object put(Object key, Object value)
        {
            return values.put(key, value);
        }
    }
}
