package com.melvaza.ui.base.command.config;

import com.melvaza.ui.base.context.ContextSet;

/**
 * A condition on an entry of a forward group: the entry applies only to requests for which all its
 * criteria are available. Criteria are beans created by the configuration.
 */
public interface CommandCriterium
{
    /**
     * @param cs the contexts of the request
     * @return true if the entry applies to this request
     */
    boolean isAvailable(ContextSet cs);

    /** @return true if two criteria of the same class may be merged while loading */
    boolean canMerge();

    /**
     * @param other a criterium of the same entry
     * @return false if the two cannot be merged
     */
    boolean merge(CommandCriterium other);

    /**
     * Called once loading is complete.
     * @return a shared, equivalent instance (may be this)
     */
    CommandCriterium optimize();

    /**
     * @param indent the indent
     * @return a debug dump
     */
    String toString(String indent);
}
