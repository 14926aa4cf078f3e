package com.melvaza.ui.base.context;

/**
 * A piece of request (or session) state that commands and other contexts use. The framework creates
 * it, binds its bean properties from the request parameters if {@link #doBeanInitialize()} says so, and
 * then calls {@link #create(String, ScopeAccess)}.
 */
public interface Context
{
    /**
     * @return true if the framework fills the bean properties from the request parameters before create
     */
    boolean doBeanInitialize();

    /**
     * Called once after instantiation and binding; the context validates itself.
     * @param contextId the id, may be null
     * @param scope access to the request and session
     * @throws ContextValidationException if the input is invalid
     */
    void create(String contextId, ScopeAccess scope) throws ContextValidationException;

    /**
     * Access to the scopes, passed to create.
     */
    interface ScopeAccess
    {
        /** @return the request scope */
        RequestScope getRequestScope();

        /** @return the session scope */
        SessionScope getSessionScope();
    }

    /**
     * A view of the current request, bound to the owning ContextSet.
     */
    interface RequestScope
    {
        /**
         * @param contextId the prefix, may be null
         * @param name the parameter name
         * @return the value of <code>contextId.name</code>, or null
         */
        String getParameter(String contextId, String name);

        /**
         * @param contextId the prefix, may be null
         * @param name the parameter name
         * @return the values of <code>contextId.name</code>; an empty array if absent (LogContext and
         *         LDAPSearchContext read its length)
         */
        String[] getParameterValues(String contextId, String name);

        /**
         * @param contextId the prefix, null for all names
         * @return the parameter names under the prefix, without it; never null
         */
        String[] getParameterNames(String contextId);

        /**
         * Sets the request attribute <code>contextId.name</code>.
         * @param contextId the prefix, may be null
         * @param name the name
         * @param value the value
         */
        void setAttribute(String contextId, String name, Object value);

        /**
         * Same as ContextSet.getContext(c, contextId, create) on the owning set.
         * @param c the class
         * @param contextId the id
         * @param create whether to create it if missing
         * @return the context
         * @throws ContextValidationException if creating it fails
         */
        Context getContext(Class c, String contextId, boolean create) throws ContextValidationException;

        /**
         * @param c the class
         * @param contextId the id
         * @return the existing context, or null
         */
        Context findContext(Class c, String contextId);

        /** @return the owning ContextSet */
        ContextSet getContextSet();
    }

    /**
     * A view of the HTTP session.
     */
    interface SessionScope
    {
        /**
         * @param name the attribute name
         * @return the session attribute, or null
         */
        Object getAttribute(String name);
    }
}
