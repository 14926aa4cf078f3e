package com.melvaza.ui.base.impl.context;

import java.util.Map;

import com.melvaza.ui.base.context.ContextSet;

/**
 * The framework's view of a ContextSet: per-request authorization state.
 */
public interface ContextSetPrivate extends ContextSet
{
    /**
     * @param o the object currently checked
     */
    void setCurrentObject(Object o);

    /** @return the operation of the composite command being executed, or null */
    String getImplicitOperation();

    /**
     * @param op the operation of the composite command being executed, or null
     */
    void setImplicitOperation(String op);

    /**
     * @param m the cache of allowed operations
     */
    void setAllowedOperations(Map m);
}
