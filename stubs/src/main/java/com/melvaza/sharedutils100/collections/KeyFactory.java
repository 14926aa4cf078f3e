/*
 * Stands in for the maker's shared utilities library (sharedutils100): the key function a
 * PartitionMap sorts its items by.
 */
package com.melvaza.sharedutils100.collections;

/**
 * Gives the partition key of an item.
 */
public interface KeyFactory
{
    /**
     * @param item the item to partition
     * @return the key the item is filed under, may be null
     */
    Object getKey(Object item);
}
