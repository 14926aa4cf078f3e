package com.melvaza.ui.base.widget.config;

import java.util.Iterator;

import com.melvaza.ui.base.context.ContextSet;

/**
 * A UI element with child elements.
 */
public interface UIContainer
{
    /** @return all child elements, in order */
    Iterator iterator();

    /**
     * @param cs the contexts
     * @return the permitted child elements
     */
    Iterator iterator(ContextSet cs);

    /**
     * @param id the id, compared ignoring case
     * @param cs the contexts
     * @return the first permitted child with the id, or null
     */
    UIElement getItemByID(String id, ContextSet cs);
}
