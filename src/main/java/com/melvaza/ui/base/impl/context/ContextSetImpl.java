/*
 * Holds the contexts of one request as a list of (class, id, context) entries and hands them out
 * by class and id. A lookup first scans those entries. It then checks the HTTP session, but only
 * for a class whose resolved implementation the UIConfig marks as session-scoped, and rebinds any
 * copy it finds there from the request. Only when both miss and creation is asked for does create
 * run: it instantiates the resolved class, binds its parameters, calls its create with the shared
 * scope object, registers it, and stores it in the session when session-scoped. exposeToRequest
 * later copies the entries into request attributes for the views.
 */
package com.melvaza.ui.base.impl.context;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.melvaza.ui.base.auth.AuthenticationContext;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextCreateException;
import com.melvaza.ui.base.context.ContextManager;
import com.melvaza.ui.base.context.ContextNotFoundException;
import com.melvaza.ui.base.context.ContextPathContext;
import com.melvaza.ui.base.context.ContextUtils;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.CookieContext;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.widget.config.UIConfig;

/**
 * The ContextSet of one request: contexts keyed by (class, id), created on demand, bound from the
 * request parameters and kept in the HTTP session when their class is configured as session-scoped.
 */
public class ContextSetImpl implements ContextSetPrivate
{
    private static final Log LOGGER = LogFactory.getLog(ContextSetImpl.class);

    /**
     * Session attribute names are this prefix, the implementation class name, "#" and the id; a
     * null id is concatenated as the text "null", e.g. iw.context.com.x.FooContext#null.
     */
    private static final String SESSION_PREFIX = "iw.context.";

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final ServletContext servletContext;
    /**
     * Entries in registration order, guarded by synchronizing on the list itself; a context is
     * added under the requested class and again under its implementation class when the two
     * differ.
     */
    private final List entries = new ArrayList();
    /**
     * Keys (implementation name#id) of contexts whose creation is under way, so that a context
     * whose binding or create asks for the same key again fails instead of recursing without end.
     */
    private final Set creating = new HashSet();
    /**
     * One scope object shared by every context created by this set; it reads through to this set's
     * request, response and session.
     */
    private final ScopeAccessImpl scope = new ScopeAccessImpl();

    /**
     * Authorization state kept for the framework; this class only stores and returns it, null
     * until set.
     */
    private Object currentObject = null;
    private Map allowedOperations = null;
    private String implicitOperation = null;

    /**
     * Creates the set, stores it in the request and creates the always-present contexts (ErrorContext,
     * LocaleContext, CookieContext, ContextPathContext).
     * @param request the request
     * @param response the response, may be null
     * @param servletContext the servlet context, may be null
     */
    public ContextSetImpl(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
    {
        this.request = request;
        this.response = response;
        this.servletContext = servletContext;
        // Stored first, so the set is already a request attribute while the standard contexts
        // below are created.
        request.setAttribute(ContextManager.CONTEXT_SET_ATTRIBUTE, this);
        Class[] standard = { ErrorContext.class, LocaleContext.class, CookieContext.class, ContextPathContext.class };
        for (int i = 0; i < standard.length; i++)
        {
            // Each is created with a null id; getContext(Class, String) rethrows a validation
            // failure as ContextCreateException, so a failure here aborts construction.
            getContext(standard[i], (String) null);
        }
    }

    /** @return the request */
    public HttpServletRequest getRequest()
    {
        return request;
    }

    /** @return the response, may be null */
    public HttpServletResponse getResponse()
    {
        return response;
    }

    /** @return the servlet context, may be null */
    public ServletContext getServletContext()
    {
        return servletContext;
    }

    /** {@inheritDoc} */
    public Context getContext(Class c)
    {
        return getContext(c, (String) null);
    }

    /** {@inheritDoc} */
    public Context getContext(Class c, String contextId)
    {
        try
        {
            // The id doubles as the parameter source id; a ContextValidationException from binding
            // is rethrown as ContextCreateException.
            return getContext(c, contextId, contextId, true);
        }
        catch (ContextValidationException e)
        {
            throw new ContextCreateException(e);
        }
    }

    /** {@inheritDoc} */
    public Context getContext(Class c, boolean create) throws ContextValidationException
    {
        // With create false this returns null when nothing matches instead of creating a context.
        return getContext(c, null, null, create);
    }

    /** {@inheritDoc} */
    public Context getContext(Class c, String contextId, boolean create) throws ContextValidationException
    {
        return getContext(c, contextId, contextId, create);
    }

    /**
     * Finds or creates the context a command descriptor names, bound from the parameters of its
     * source id.
     * @param d the descriptor
     * @return the context
     * @throws ContextValidationException if creating it fails
     */
    public Context getContext(CommandContextDescriptor d) throws ContextValidationException
    {
        // The context is looked up under the descriptor's id, but its parameters come from the
        // source id when that is non-empty.
        return getContext(d.getContextClass(), d.getContextId(), d.getSourceId(), true);
    }

    /**
     * Creates the context a command descriptor names as an object of its own, unless one is bound for
     * exactly its class and id: used where the same command declares a subclass of it under the same id
     * before it, which a lookup by class would find instead.
     * @param d the descriptor
     * @return the context
     * @throws ContextValidationException if creating it fails
     */
    public Context getOwnContext(CommandContextDescriptor d) throws ContextValidationException
    {
        Class c = d.getContextClass();
        // Unlike getContext, a match needs the registered key class to be exactly c, so an entry
        // for a subclass under the same id is skipped, and the session is not consulted.
        String id = normalizeId(c, d.getContextId());
        Context found = findExact(c, id);
        // create registers the new object, so a later call for the same descriptor finds it by
        // exact match.
        return (found != null) ? found : create(c, id, d.getSourceId());
    }

    /** {@inheritDoc} */
    public Context findContext(Class c)
    {
        return findContext(c, null);
    }

    /** {@inheritDoc} */
    public Context findContext(Class c, String contextId)
    {
        String id = normalizeId(c, contextId);
        // Request entries win over session copies; the session lookup rebinds with the id itself
        // as source id.
        Context found = findInRequest(c, id);
        if (found != null)
        {
            return found;
        }
        try
        {
            return findInSession(c, id);
        }
        catch (ContextValidationException e)
        {
            // A session context that fails to rebind is reported as not found rather than thrown,
            // since findContext declares no checked exception.
            LOGGER.warn("session context " + c.getName() + " could not be bound again: " + e.getMessage());
            return null;
        }
    }

    /** {@inheritDoc} */
    public Object getCurrentObject()
    {
        return currentObject;
    }

    /** {@inheritDoc} */
    public void setCurrentObject(Object o)
    {
        currentObject = o;
    }

    /** {@inheritDoc} */
    public Map getAllowedOperations()
    {
        return allowedOperations;
    }

    /** {@inheritDoc} */
    public void setAllowedOperations(Map m)
    {
        allowedOperations = m;
    }

    /** {@inheritDoc} */
    public String getImplicitOperation()
    {
        return implicitOperation;
    }

    /** {@inheritDoc} */
    public void setImplicitOperation(String op)
    {
        implicitOperation = op;
    }

    /**
     * Puts every context into a request attribute for the views: under its id, and under the simple
     * name of its class (e.g. <code>ErrorContext</code>); an attribute already set is kept.
     */
    public void exposeToRequest()
    {
        List copy;
        // Works on a copy taken under the lock, so the lock is not held while attributes are set.
        synchronized (entries)
        {
            copy = new ArrayList(entries);
        }
        for (int i = 0; i < copy.size(); i++)
        {
            Entry e = (Entry) copy.get(i);
            // Entries are visited in registration order, so when two contexts share an id or a
            // simple class name the first registered keeps the attribute.
            if (e.id != null && request.getAttribute(e.id) == null)
            {
                request.setAttribute(e.id, e.context);
            }
            // The simple name of the context's runtime class is used, not the class it was
            // requested under.
            String name = e.context.getClass().getSimpleName();
            if (request.getAttribute(name) == null)
            {
                request.setAttribute(name, e.context);
            }
        }
    }

    /**
     * Shared lookup path: normalize the id, scan the request entries, then the session, and create
     * only when create is true; sourceId only chooses which parameter prefix is bound.
     */
    private Context getContext(Class c, String contextId, String sourceId, boolean create)
            throws ContextValidationException
    {
        String id = normalizeId(c, contextId);
        Context found = findInRequest(c, id);
        if (found == null)
        {
            found = findInSession(c, id, sourceId);
        }
        if (found != null || !create)
        {
            return found;
        }
        return create(c, id, sourceId);
    }

    private Context create(Class c, String id, String sourceId) throws ContextValidationException
    {
        // A null or empty source id falls back to the context id, e.g. source "list" with id "job"
        // binds from parameters prefixed with "list", while source "" binds from those prefixed
        // with "job".
        String paramId = (sourceId == null || sourceId.length() == 0) ? id : sourceId;
        // Authentication contexts are bound and created with a null parameter id, whatever the
        // descriptor says.
        if (AuthenticationContext.class.isAssignableFrom(c))
        {
            paramId = null;
        }
        // resolve throws the unchecked ContextNotFoundException when no concrete Context class can
        // be found for c.
        Class impl = resolve(c);
        String key = impl.getName() + "#" + id;
        // add returns false when this key is already being created, i.e. the binding or create of
        // a context asked for its own class and id again.
        if (!creating.add(key))
        {
            throw new ContextValidationException("context " + key + " needs itself while it is created");
        }
        try
        {
            Context ctx = instantiate(impl);
            // Bean binding runs before ctx.create, so create sees the bound properties.
            if (ctx.doBeanInitialize())
            {
                ParameterBinder.bind(ctx, ParameterBinder.getNeededProperties(ctx), paramId, request);
            }
            ctx.create(paramId, scope);
            // Registered under the requested class and, if different, under the implementation, so
            // exact lookups by either class find it.
            register(c, id, ctx);
            if (impl != c)
            {
                register(impl, id, ctx);
            }
            // The session copy is written only on creation; later requests reach it through
            // findInSession.
            if (isSessionScoped(impl))
            {
                HttpSession session = request.getSession(true);
                session.setAttribute(SESSION_PREFIX + key, ctx);
            }
            return ctx;
        }
        finally
        {
            // Released even when binding or create throws, so a later attempt is not refused as
            // recursive.
            creating.remove(key);
        }
    }

    private static String normalizeId(Class c, String contextId)
    {
        // Empty ids count as null, and authentication contexts ignore any id, so all their lookups
        // use null.
        if (contextId == null || contextId.length() == 0 || AuthenticationContext.class.isAssignableFrom(c))
        {
            return null;
        }
        return contextId;
    }

    private Context findExact(Class c, String id)
    {
        synchronized (entries)
        {
            for (int i = 0; i < entries.size(); i++)
            {
                Entry e = (Entry) entries.get(i);
                // Compares key classes by identity, so subclasses and implementations do not
                // match.
                if (e.key == c && eq(e.id, id))
                {
                    return e.context;
                }
            }
        }
        return null;
    }

    private Context findInRequest(Class c, String id)
    {
        Context first = null;
        synchronized (entries)
        {
            for (int i = 0; i < entries.size(); i++)
            {
                Entry e = (Entry) entries.get(i);
                // isInstance lets a request for an interface or superclass find a context of a
                // subtype; an entry keyed exactly by c wins, otherwise the first match in
                // registration order is returned.
                if (eq(e.id, id) && c.isInstance(e.context))
                {
                    if (e.key == c)
                    {
                        return e.context;
                    }
                    if (first == null)
                    {
                        first = e.context;
                    }
                }
            }
        }
        return first;
    }

    private Context findInSession(Class c, String id) throws ContextValidationException
    {
        return findInSession(c, id, id);
    }

    private Context findInSession(Class c, String id, String sourceId) throws ContextValidationException
    {
        // getSession(false) avoids creating a session just for a lookup.
        HttpSession session = request.getSession(false);
        if (session == null)
        {
            return null;
        }
        Class impl;
        try
        {
            // A class without a concrete implementation has no session copy here; the missing
            // implementation is reported only if creation is tried.
            impl = resolve(c);
        }
        catch (ContextNotFoundException e)
        {
            return null;
        }
        if (!isSessionScoped(impl))
        {
            return null;
        }
        Context ctx = (Context) session.getAttribute(SESSION_PREFIX + impl.getName() + "#" + id);
        if (ctx == null)
        {
            return null;
        }
        // A session context is bound again from each request that uses it; create ran only once.
        String paramId = (sourceId == null || sourceId.length() == 0 || AuthenticationContext.class.isAssignableFrom(c))
                ? id : sourceId;
        // For an authentication context the id is already null, so it binds as create does; a
        // binding error propagates to the caller, and findContext turns it into a null result.
        if (ctx.doBeanInitialize())
        {
            ParameterBinder.bind(ctx, ParameterBinder.getNeededProperties(ctx), paramId, request);
        }
        // Registered in this request's entries so later lookups in the same request skip the
        // session and the rebinding.
        register(c, id, ctx);
        if (impl != c)
        {
            register(impl, id, ctx);
        }
        return ctx;
    }

    private void register(Class c, String id, Context ctx)
    {
        synchronized (entries)
        {
            entries.add(new Entry(c, id, ctx));
        }
    }

    private static boolean eq(String a, String b)
    {
        return (a == null) ? b == null : a.equals(b);
    }

    private static UIConfig getUIConfig()
    {
        // May be null when no UIConfig is loaded; callers then treat no class as session-scoped
        // and resolve use the requested class itself.
        return (UIConfig) ConfigManager.instance().getConfig(UIConfig.class);
    }

    private static boolean isSessionScoped(Class impl)
    {
        UIConfig ui = getUIConfig();
        return ui != null && ui.isSessionContext(impl);
    }

    /**
     * @param c a requested context class
     * @return the configured implementation of c, or c itself if it is concrete
     * @throws ContextNotFoundException if there is no concrete class
     */
    static Class resolve(Class c)
    {
        UIConfig ui = getUIConfig();
        Class impl = (ui == null) ? null : ui.getImplementation(c);
        if (impl == null)
        {
            impl = c;
        }
        // With nothing configured, c itself must be concrete and a Context; a configured
        // implementation that is an interface, abstract or not a Context is refused as well.
        if (impl.isInterface() || Modifier.isAbstract(impl.getModifiers()) || !Context.class.isAssignableFrom(impl))
        {
            throw new ContextNotFoundException("no context implementation configured for " + c.getName());
        }
        return impl;
    }

    private static Context instantiate(Class impl)
    {
        try
        {
            // Any failure of the no-argument constructor, including a missing or inaccessible one,
            // becomes ContextNotFoundException; LinkageError covers classes that fail to load or
            // initialize.
            return (Context) impl.newInstance();
        }
        catch (Exception e)
        {
            throw new ContextNotFoundException("cannot instantiate context " + impl.getName() + ": " + e, e);
        }
        catch (LinkageError e)
        {
            throw new ContextNotFoundException("cannot load context " + impl.getName() + ": " + e, e);
        }
    }

    /**
     * A registered context.
     */
    private static final class Entry
    {
        /**
         * The class the context was registered under, either the requested one or its
         * implementation; id is the normalized id, null for none.
         */
        private final Class key;
        private final String id;
        private final Context context;

        Entry(Class key, String id, Context context)
        {
            this.key = key;
            this.id = id;
            this.context = context;
        }
    }

    /**
     * The scopes handed to Context.create.
     */
    private final class ScopeAccessImpl implements ScopeAccessPrivate, Context.RequestScope, Context.SessionScope,
            ScopeAccessPrivate.HeaderScope
    {
        /**
         * The one object serves as all three scopes, so each getter returns itself.
         */
        public Context.RequestScope getRequestScope()
        {
            return this;
        }

        public Context.SessionScope getSessionScope()
        {
            return this;
        }

        public ScopeAccessPrivate.HeaderScope getHeaderScope()
        {
            return this;
        }

        public HttpServletRequest getHttpRequest()
        {
            return request;
        }

        public HttpServletResponse getHttpResponse()
        {
            return response;
        }

        public String getHeader(String name)
        {
            return request.getHeader(name);
        }

        public Object getAttribute(String name)
        {
            // Reads without creating a session; no session gives null.
            HttpSession session = request.getSession(false);
            return (session == null) ? null : session.getAttribute(name);
        }

        public String getParameter(String contextId, String name)
        {
            return request.getParameter(ContextUtils.prefixContextID(contextId, name));
        }

        public String[] getParameterValues(String contextId, String name)
        {
            String[] values = request.getParameterValues(ContextUtils.prefixContextID(contextId, name));
            // An absent parameter gives an empty array rather than null.
            return (values == null) ? new String[0] : values;
        }

        public String[] getParameterNames(String contextId)
        {
            List names = new ArrayList();
            // A null or empty id lists every parameter name unchanged; otherwise only names
            // starting with the id and a dot, with that prefix removed, e.g. id "job" turns
            // "job.name" into "name" and drops "other.x".
            String prefix = (contextId == null || contextId.length() == 0) ? null : contextId + ".";
            for (Enumeration e = request.getParameterNames(); e.hasMoreElements();)
            {
                String name = (String) e.nextElement();
                if (prefix == null)
                {
                    names.add(name);
                }
                else if (name.startsWith(prefix))
                {
                    names.add(name.substring(prefix.length()));
                }
            }
            return (String[]) names.toArray(new String[names.size()]);
        }

        public void setAttribute(String contextId, String name, Object value)
        {
            request.setAttribute(ContextUtils.prefixContextID(contextId, name), value);
        }

        public Context getContext(Class c, String contextId, boolean create) throws ContextValidationException
        {
            // Delegates to the enclosing set, so contexts requested from within create go through
            // the same lookup, recursion check and registration.
            return ContextSetImpl.this.getContext(c, contextId, create);
        }

        public Context findContext(Class c, String contextId)
        {
            return ContextSetImpl.this.findContext(c, contextId);
        }

        public com.melvaza.ui.base.context.ContextSet getContextSet()
        {
            return ContextSetImpl.this;
        }
    }
}
