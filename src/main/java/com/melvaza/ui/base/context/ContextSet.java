package com.melvaza.ui.base.context;

import java.util.Map;

/**
 * The contexts of one request, keyed by (class, id).
 */
public interface ContextSet
{
    /**
     * Same as <code>getContext(c, (String) null)</code>.
     * @param c the class
     * @return the context, created on demand
     */
    Context getContext(Class c);

    /**
     * Returns the context, creating it on demand.
     * @param c the class (a base class finds the configured implementation)
     * @param contextId the id, "" counts as null
     * @return the context, never null
     * @throws ContextCreateException if creating it fails validation
     * @throws ContextNotFoundException if no concrete class can be found for c
     */
    Context getContext(Class c, String contextId);

    /**
     * Same as <code>getContext(c, null, create)</code>.
     * @param c the class
     * @param create whether to create it if missing
     * @return the context, or null if missing and create is false
     * @throws ContextValidationException if creating it fails
     */
    Context getContext(Class c, boolean create) throws ContextValidationException;

    /**
     * @param c the class
     * @param contextId the id
     * @param create whether to create it if missing
     * @return the context, or null if missing and create is false
     * @throws ContextValidationException if creating it fails
     */
    Context getContext(Class c, String contextId, boolean create) throws ContextValidationException;

    /**
     * @param c the class
     * @return the existing context without id, or null
     */
    Context findContext(Class c);

    /**
     * @param c the class
     * @param contextId the id
     * @return the existing context, or null
     */
    Context findContext(Class c, String contextId);

    /** @return the object currently checked, or null */
    Object getCurrentObject();

    /** @return the per-request cache of allowed operations, or null */
    Map getAllowedOperations();
}
