/*
 * Wraps a List or Map so that each call on the wrapper runs inside synchronized on a mutex the
 * caller supplies, falling back to the wrapper itself when that mutex is null. The two static
 * factories build a SynchronizedList (a SynchronizedCollection with index methods added) or a
 * SynchronizedMap, and each wrapper forwards every call to the backing collection it holds. The
 * mutex is transient, so a deserialized wrapper locks on itself until setMutex installs the
 * owner's object again. Iterators, list iterators and the map's key, value and entry views are
 * handed out unlocked, so iteration needs the caller to hold the same mutex.
 */
package com.melvaza.ui.teamsite.access;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Synchronized wrappers for the shared list and map preferences. Unlike the
 * <code>java.util.Collections</code> wrappers, the mutex can be set again after
 * the wrapper has been deserialized, so that a stored preference synchronizes on
 * the user preferences object that loaded it.
 */
final class SynchCollectionHelpers
{
    /**
     * No instances: only the static factories and nested classes are used.
     */
    private SynchCollectionHelpers()
    {
    }

    /**
     * Wrap a list so that every call synchronizes on <code>mutex</code>.
     */
    static List synchronizedList(List list, Object mutex)
    {
        // The wrapper keeps the list itself, not a copy, so changes made through either are seen
        // by both; only calls through the wrapper are locked.
        return new SynchronizedList(list, mutex);
    }

    /**
     * Wrap a map so that every call synchronizes on <code>mutex</code>.
     */
    static Map synchronizedMap(Map map, Object mutex)
    {
        return new SynchronizedMap(map, mutex);
    }

    /**
     * A collection whose calls synchronize on a settable mutex.
     */
    static class SynchronizedCollection implements Collection, Serializable
    {
        /**
         * A fixed serialVersionUID keeps stored wrappers readable after compatible changes to this
         * class; SynchronizedList and SynchronizedMap fix their own.
         */
        private static final long serialVersionUID = 6294563318453190826L;

        final Collection collection;

        /**
         * Transient, so it is not written with the wrapper: after deserialization it is null and
         * lock() returns this until setMutex is called.
         */
        transient Object mutex;

        SynchronizedCollection(Collection collection, Object mutex)
        {
            this.collection = collection;
            this.mutex = mutex;
        }

        /**
         * Set the object to synchronize on.
         */
        void setMutex(Object mutex)
        {
            // Call this before the wrapper is shared between threads; a call already running under
            // the old mutex does not exclude one that starts under the new mutex.
            this.mutex = mutex;
        }

        Object lock()
        {
            // For example, a wrapper read back from a stream with no setMutex yet locks on itself,
            // so two threads using it still exclude each other, but not threads that synchronize
            // on the owner's object.
            return mutex != null ? mutex : this;
        }

        public int size()
        {
            synchronized (lock()) { return collection.size(); }
        }

        public boolean isEmpty()
        {
            synchronized (lock()) { return collection.isEmpty(); }
        }

        public boolean contains(Object o)
        {
            synchronized (lock()) { return collection.contains(o); }
        }

        public Object[] toArray()
        {
            synchronized (lock()) { return collection.toArray(); }
        }

        public Object[] toArray(Object[] a)
        {
            synchronized (lock()) { return collection.toArray(a); }
        }

        /** The caller synchronizes on the mutex while iterating. */
        public Iterator iterator()
        {
            return collection.iterator();
        }

        public boolean add(Object o)
        {
            synchronized (lock()) { return collection.add(o); }
        }

        public boolean remove(Object o)
        {
            synchronized (lock()) { return collection.remove(o); }
        }

        public boolean containsAll(Collection c)
        {
            synchronized (lock()) { return collection.containsAll(c); }
        }

        public boolean addAll(Collection c)
        {
            synchronized (lock()) { return collection.addAll(c); }
        }

        public boolean removeAll(Collection c)
        {
            synchronized (lock()) { return collection.removeAll(c); }
        }

        public boolean retainAll(Collection c)
        {
            synchronized (lock()) { return collection.retainAll(c); }
        }

        public void clear()
        {
            synchronized (lock()) { collection.clear(); }
        }

        public String toString()
        {
            synchronized (lock()) { return collection.toString(); }
        }
    }

    /**
     * A list whose calls synchronize on a settable mutex.
     */
    static class SynchronizedList extends SynchronizedCollection implements List
    {
        private static final long serialVersionUID = -2936487715094717522L;

        /**
         * The same object as collection, kept as a List so the index methods need no cast;
         * serialization writes it once and restores both fields to one object.
         */
        final List list;

        SynchronizedList(List list, Object mutex)
        {
            super(list, mutex);
            this.list = list;
        }

        public boolean equals(Object o)
        {
            synchronized (lock()) { return list.equals(o); }
        }

        public int hashCode()
        {
            synchronized (lock()) { return list.hashCode(); }
        }

        public Object get(int index)
        {
            synchronized (lock()) { return list.get(index); }
        }

        public Object set(int index, Object element)
        {
            synchronized (lock()) { return list.set(index, element); }
        }

        public void add(int index, Object element)
        {
            synchronized (lock()) { list.add(index, element); }
        }

        public Object remove(int index)
        {
            synchronized (lock()) { return list.remove(index); }
        }

        public int indexOf(Object o)
        {
            synchronized (lock()) { return list.indexOf(o); }
        }

        public int lastIndexOf(Object o)
        {
            synchronized (lock()) { return list.lastIndexOf(o); }
        }

        public boolean addAll(int index, Collection c)
        {
            synchronized (lock()) { return list.addAll(index, c); }
        }

        /** The caller synchronizes on the mutex while iterating. */
        public ListIterator listIterator()
        {
            return list.listIterator();
        }

        /** The caller synchronizes on the mutex while iterating. */
        public ListIterator listIterator(int index)
        {
            return list.listIterator(index);
        }

        public List subList(int fromIndex, int toIndex)
        {
            synchronized (lock())
            {
                // The sub-list wrapper takes the current mutex value; when that is null it locks
                // on its own wrapper, not on this one, while still reading and writing this list's
                // elements.
                return new SynchronizedList(list.subList(fromIndex, toIndex), mutex);
            }
        }
    }

    /**
     * A map whose calls synchronize on a settable mutex.
     */
    static class SynchronizedMap implements Map, Serializable
    {
        private static final long serialVersionUID = 1978198479659022715L;

        private final Map map;

        /**
         * Transient like the collection's mutex, so a deserialized map locks on itself until
         * setMutex is called.
         */
        private transient Object mutex;

        SynchronizedMap(Map map, Object mutex)
        {
            this.map = map;
            this.mutex = mutex;
        }

        /**
         * Set the object to synchronize on.
         */
        void setMutex(Object mutex)
        {
            this.mutex = mutex;
        }

        /**
         * Private here, unlike the collection's lock(), so code outside this class synchronizes on
         * the mutex it passed in.
         */
        private Object lock()
        {
            return mutex != null ? mutex : this;
        }

        public int size()
        {
            synchronized (lock()) { return map.size(); }
        }

        public boolean isEmpty()
        {
            synchronized (lock()) { return map.isEmpty(); }
        }

        public boolean containsKey(Object key)
        {
            synchronized (lock()) { return map.containsKey(key); }
        }

        public boolean containsValue(Object value)
        {
            synchronized (lock()) { return map.containsValue(value); }
        }

        public Object get(Object key)
        {
            synchronized (lock()) { return map.get(key); }
        }

        public Object put(Object key, Object value)
        {
            // Each single call is atomic; a check-then-put sequence such as containsKey then put
            // needs the caller to hold the mutex across both calls.
            synchronized (lock()) { return map.put(key, value); }
        }

        public Object remove(Object key)
        {
            synchronized (lock()) { return map.remove(key); }
        }

        public void putAll(Map m)
        {
            synchronized (lock()) { map.putAll(m); }
        }

        public void clear()
        {
            synchronized (lock()) { map.clear(); }
        }

        /** The caller synchronizes on the mutex while iterating. */
        public Set keySet()
        {
            return map.keySet();
        }

        /** The caller synchronizes on the mutex while iterating. */
        public Collection values()
        {
            return map.values();
        }

        /** The caller synchronizes on the mutex while iterating. */
        public Set entrySet()
        {
            return map.entrySet();
        }

        public boolean equals(Object o)
        {
            synchronized (lock()) { return map.equals(o); }
        }

        public int hashCode()
        {
            synchronized (lock()) { return map.hashCode(); }
        }

        public String toString()
        {
            synchronized (lock()) { return map.toString(); }
        }
    }
}
