package com.melvaza.ui.base.util;

import java.util.Comparator;

/**
 * Compares with a first comparator and, on a tie, with a second one.
 */
public class CompoundComparator implements Comparator
{
    private final Comparator first;
    private final Comparator second;

    /**
     * @param first the main comparator
     * @param second the tie breaker
     */
    public CompoundComparator(Comparator first, Comparator second)
    {
        this.first = first;
        this.second = second;
    }

    /** {@inheritDoc} */
    public int compare(Object a, Object b)
    {
        int r = first.compare(a, b);
        return (r != 0) ? r : second.compare(a, b);
    }
}
