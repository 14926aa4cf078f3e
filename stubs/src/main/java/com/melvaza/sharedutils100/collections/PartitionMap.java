/*
 * Stands in for the maker's shared utilities library (sharedutils100): a map from a key to the
 * collection of items with that key. Backed by commons-collections 3 MultiValueMap (decorated, since
 * MultiValueMap itself cannot be subclassed under Java 8: its remove(Object, Object) clashes with Map's).
 */
package com.melvaza.sharedutils100.collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.Factory;
import org.apache.commons.collections.map.AbstractMapDecorator;
import org.apache.commons.collections.map.MultiValueMap;

/**
 * Partitions items by the key a KeyFactory gives each of them: key to Collection of items; put adds
 * one item to the collection of its key. Null keys are allowed when the decorated map allows them
 * (a HashMap does).
 */
public class PartitionMap extends AbstractMapDecorator
{
    /** Makes an ArrayList for each new partition. */
    private static final Factory ARRAY_LIST_FACTORY = new Factory()
    {
        public Object create()
        {
            return new ArrayList();
        }
    };

    /**
     * An empty map: a HashMap with ArrayList partitions.
     */
    public PartitionMap()
    {
        this(new HashMap(), ARRAY_LIST_FACTORY);
    }

    /**
     * A HashMap with ArrayList partitions, filled with the given items.
     *
     * @param items the items to partition, may be null
     * @param kf gives the key of each item
     */
    public PartitionMap(Object[] items, KeyFactory kf)
    {
        this();
        addArray(items, kf);
    }

    /**
     * @param decorated the empty map to keep the partitions in
     * @param collectionFactory makes the collection of each new partition
     */
    public PartitionMap(Map decorated, Factory collectionFactory)
    {
        super(MultiValueMap.decorate(decorated, collectionFactory));
    }

    /**
     * @param decorated the empty map to keep the partitions in
     * @param collectionFactory makes the collection of each new partition
     * @param items the items to partition, may be null
     * @param kf gives the key of each item
     */
    public PartitionMap(Map decorated, Factory collectionFactory, Object[] items, KeyFactory kf)
    {
        this(decorated, collectionFactory);
        addArray(items, kf);
    }

    /**
     * Adds each item to the partition of its key.
     *
     * @param items the items to add; null adds nothing
     * @param kf gives the key of each item
     */
    public void addArray(Object[] items, KeyFactory kf)
    {
        if (items == null)
        {
            return;
        }
        for (int i = 0; i < items.length; i++)
        {
            put(kf.getKey(items[i]), items[i]);
        }
    }
}
