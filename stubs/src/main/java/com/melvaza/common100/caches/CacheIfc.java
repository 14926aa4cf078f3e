/*
 * Stands in for the maker's common library (common100): a named in-process cache.
 */
package com.melvaza.common100.caches;

/**
 * A key-value cache.
 */
public interface CacheIfc
{
    /**
     * @param key the key
     * @return the cached value, or null
     */
    Object get(Object key);

    /**
     * @param key the key
     * @param value the value to cache
     * @return the value cached before under the key, or null
     */
    Object put(Object key, Object value);
}
