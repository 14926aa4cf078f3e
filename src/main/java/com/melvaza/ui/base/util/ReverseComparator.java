package com.melvaza.ui.base.util;

import java.util.Comparator;

/**
 * Reverses a comparator.
 */
public class ReverseComparator implements Comparator
{
    private final Comparator comparator;

    /**
     * @param c the comparator to reverse
     */
    public ReverseComparator(Comparator c)
    {
        this.comparator = c;
    }

    /** {@inheritDoc} */
    public int compare(Object a, Object b)
    {
        return comparator.compare(b, a);
    }
}
