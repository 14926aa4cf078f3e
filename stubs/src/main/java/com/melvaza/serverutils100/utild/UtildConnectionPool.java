/*
 * Stands in for the maker's server utilities (serverutils100): the pool of connections to the
 * local utility daemon. Plain stand-in: there are no connections to keep.
 */
package com.melvaza.serverutils100.utild;

/**
 * The shared connection pool to the local utility daemon.
 */
public class UtildConnectionPool
{
    private static final UtildConnectionPool INSTANCE = new UtildConnectionPool();

    private UtildConnectionPool()
    {
    }

    /**
     * @return the shared pool
     */
    public static UtildConnectionPool getInstance()
    {
        return INSTANCE;
    }

    /**
     * Closes the pooled connections; there are none here.
     */
    public void close()
    {
    }
}
