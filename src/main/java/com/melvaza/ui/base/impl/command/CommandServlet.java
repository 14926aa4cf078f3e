/*
 * Handles each request as a chain: service picks the command id and the request's ContextSetImpl,
 * then run looks the command up, authenticates, creates the needed contexts, checks permissions
 * and executes it. Every outcome, including each failure, is turned into a forward name that
 * go(CommandDescriptor, ...) resolves through findTarget and go(ForwardTarget, ...) then follows.
 * A COMMAND forward re-enters run on the same context set, with depth one higher, so the
 * ErrorContext collects messages across the whole chain. When no usable error forward exists,
 * writePlainError answers with a minimal HTML page built from the ErrorContext.
 */
package com.melvaza.ui.base.impl.command;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.melvaza.sharedutils100.util.URLBean;
import com.melvaza.ui.base.auth.AuthenticationContext;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.auth.InvalidAuthenticationException;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.UnknownCommandIDException;
import com.melvaza.ui.base.command.config.CommandDescriptor;
import com.melvaza.ui.base.command.config.CommandDescriptorSet;
import com.melvaza.ui.base.command.config.ForwardTarget;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextCreateException;
import com.melvaza.ui.base.context.ContextManager;
import com.melvaza.ui.base.context.ContextNotFoundException;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.impl.context.ContextSetImpl;
import com.melvaza.ui.base.util.CGIContext;
import com.melvaza.ui.base.util.DonePageContext;

/**
 * The front controller: serves <code>/command/&lt;command id&gt;</code> (or the parameter
 * <code>command</code>). It finds the command, authenticates, creates and binds the needed contexts,
 * checks permissions, runs the command and resolves the returned forward to a JSP, another command,
 * a redirect or the request's CGI.
 */
public class CommandServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /** The framework's message bundle. */
    public static final String BUNDLE = ConfigManager.BUNDLE;

    /** The request parameter naming the command when the path does not. */
    public static final String COMMAND_PARAM = "command";

    /** The forward shown when authentication is needed. */
    public static final String LOGIN = "login";

    /** The request attribute holding the id of the command being run (after forward-group lookup). */
    public static final String COMMAND_ID_ATTRIBUTE = "iw_command_id";

    /**
     * Limit on depth in run: depths 0 to 15 may run, so one request executes at most 16 commands.
     * showLogin and the CGI fallback pass MAX_CHAIN - 1 to leave no room for further chaining.
     */
    private static final int MAX_CHAIN = 16;

    private static final Log LOGGER = LogFactory.getLog(CommandServlet.class);

    /**
     * @param req the request
     * @param res the response
     * @param sc the servlet context
     * @return the ContextSet stored in the request, or a new ContextSetImpl stored there
     */
    public static ContextSet getOrCreateContextSet(HttpServletRequest req, HttpServletResponse res, ServletContext sc)
    {
        // Returns the set already stored under the request attribute, so a request that has been
        // forwarded back here keeps its contexts.
        ContextSet cs = ContextManager.getContextSetFromRequest(req);
        if (cs == null)
        {
            cs = new ContextSetImpl(req, res, sc);
        }
        return cs;
    }

    /** {@inheritDoc} */
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        // Must run before any parameter is read, such as the command parameter below; once
        // parameters are parsed the encoding can no longer change.
        if (req.getCharacterEncoding() == null)
        {
            req.setCharacterEncoding("UTF-8");
        }
        // A path info of "/save" gives the id "save"; a path of just "/" gives "", which falls
        // through to the command parameter.
        String id = req.getPathInfo();
        if (id != null && id.startsWith("/"))
        {
            id = id.substring(1);
        }
        if (id == null || id.length() == 0)
        {
            id = req.getParameter(COMMAND_PARAM);
        }
        ContextSetImpl cs;
        try
        {
            // The cast makes a ContextSet of another class stored in the request fail here; that
            // failure is answered with a 500 like any other setup error.
            cs = (ContextSetImpl) getOrCreateContextSet(req, res, getServletContext());
        }
        catch (RuntimeException e)
        {
            LOGGER.error("cannot set up the request for command " + id, e);
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "configuration error: " + e.getMessage());
            return;
        }
        run(id, cs, req, res, 0);
    }

    private void run(String id, ContextSetImpl cs, HttpServletRequest req, HttpServletResponse res, int depth)
            throws ServletException, IOException
    {
        ErrorContext err = (ErrorContext) cs.getContext(ErrorContext.class);
        CommandDescriptor cd = null;
        try
        {
            // Returns null when every entry of a forward group answered CANTHANDLE; that case and
            // an unknown id both end in the unknown-command branch below.
            cd = CommandHandler.findCommandDescriptor(id, cs);
        }
        catch (UnknownCommandIDException e)
        {
            cd = null;
        }
        catch (RuntimeException e)
        {
            LOGGER.error("cannot look up command " + id, e);
            err.addError(String.valueOf(e.getMessage()), e);
            // No descriptor is known yet, so only the global error forward can be used.
            go(null, CommandForward.ERROR.getName(), cs, req, res, depth);
            return;
        }
        if (cd == null)
        {
            LOGGER.warn("unknown command id: " + id);
            err.addErrorMessage("cmd.unknown_command.error.msg", BUNDLE, new Object[] { String.valueOf(id) });
            // Only the top-level request gets the 404; a chained command that is unknown keeps the
            // status already set.
            if (depth == 0)
            {
                res.setStatus(HttpServletResponse.SC_NOT_FOUND);
            }
            go(null, CommandForward.ERROR.getName(), cs, req, res, depth);
            return;
        }
        // Holds the resolved command's id, which differs from the requested id when that id named
        // a forward group.
        req.setAttribute(COMMAND_ID_ATTRIBUTE, cd.getId());
        Command cmd;
        try
        {
            cmd = cd.getSharedInstance();
        }
        catch (RuntimeException e)
        {
            LOGGER.error("configuration error for command " + cd.getId(), e);
            err.addErrorMessage("cmd.config.error.msg", BUNDLE, new Object[] { cd.getId(), String.valueOf(e.getMessage()) });
            go(null, CommandForward.ERROR.getName(), cs, req, res, depth);
            return;
        }
        // A false result means authenticate has already answered with the login page or a plain
        // error.
        if (cd.isAuthenticate() && !authenticate(cd, cs, err, req, res))
        {
            return;
        }
        // Contexts are created in the order declared, so an earlier context can be read while a
        // later one is created.
        CommandContextDescriptor[] needed = cmd.getNeededContexts();
        for (int i = 0; needed != null && i < needed.length; i++)
        {
            try
            {
                // When an earlier entry asked for a subclass of this class under the same id,
                // getOwnContext is used instead of getContext.
                if (declaresSubclassBefore(needed, i))
                {
                    cs.getOwnContext(needed[i]);
                }
                else
                {
                    cs.getContext(needed[i]);
                }
            }
            catch (InvalidAuthenticationException e)
            {
                // Caught before the general validation failure, so a failed sign-in while creating
                // a context shows the login page rather than the error forward.
                showLogin(cd, e, cs, err, req, res);
                return;
            }
            catch (ContextValidationException e)
            {
                err.addError(String.valueOf(e.getMessage()), e);
                go(cd, CommandForward.ERROR.getName(), cs, req, res, depth);
                return;
            }
            catch (ContextCreateException e)
            {
                // The wrapped ContextValidationException is recorded as the cause, not the
                // wrapper.
                err.addError(String.valueOf(e.getMessage()), e.getCause());
                go(cd, CommandForward.ERROR.getName(), cs, req, res, depth);
                return;
            }
            catch (ContextNotFoundException e)
            {
                LOGGER.error("command " + cd.getId() + ": " + e.getMessage(), e);
                err.addError(String.valueOf(e.getMessage()), e);
                go(cd, CommandForward.ERROR.getName(), cs, req, res, depth);
                return;
            }
        }
        AuthorizationManager am = AuthorizationManager.instance();
        int allowed;
        try
        {
            // Both checks must answer IS_ALLOWED; the command's own isAllowed is consulted only
            // when the manager allows, and any other code, which is logged, denies.
            allowed = am.isPermittedToExecute(cd.getId(), cs);
            if (allowed == AuthorizationManager.IS_ALLOWED)
            {
                allowed = cmd.isAllowed(cs);
            }
        }
        catch (RuntimeException e)
        {
            LOGGER.error("command " + cd.getId() + ": the permission check failed", e);
            err.addError(String.valueOf(e.getMessage()), e);
            go(cd, CommandForward.ERROR.getName(), cs, req, res, depth);
            return;
        }
        if (allowed != AuthorizationManager.IS_ALLOWED)
        {
            LOGGER.info("command " + cd.getId() + " not allowed (" + allowed + ")");
            err.addErrorMessage("cmd.cmd_execution_not_allowed.error.msg", BUNDLE, new Object[] { cd.getId() });
            go(cd, CommandForward.ERROR.getName(), cs, req, res, depth);
            return;
        }
        CommandForward fwd;
        try
        {
            // The implicit operation is reset in finally, so it is cleared even when execute
            // throws.
            am.setImplicitOperation(cs);
            fwd = cmd.execute(cs);
        }
        catch (Exception e)
        {
            LOGGER.error("command " + cd.getId() + " failed", e);
            // Falls back to toString when the exception has no message, so the entry is never
            // "null".
            err.addError(e.getMessage() != null ? e.getMessage() : e.toString(), e);
            fwd = CommandForward.ERROR;
        }
        finally
        {
            try
            {
                am.resetImplicitOperation(cs);
            }
            catch (RuntimeException e)
            {
                // A failing reset is only logged, so it cannot replace the forward that execute
                // produced.
                LOGGER.warn("resetImplicitOperation failed", e);
            }
        }
        if (fwd == null)
        {
            fwd = CommandForward.SUCCESS;
        }
        // CANTHANDLE is meant for forward-group lookup; returned from execute it is treated as
        // ERROR.
        if (Command.CANTHANDLE.equals(fwd))
        {
            LOGGER.error("command " + cd.getId() + " returned CANTHANDLE from execute");
            fwd = CommandForward.ERROR;
        }
        go(cd, fwd.getName(), cs, req, res, depth);
    }

    /**
     * Whether a descriptor before <code>needed[i]</code> names a subclass of its context class under the
     * same id (an authentication context stays the one per request).
     */
    private static boolean declaresSubclassBefore(CommandContextDescriptor[] needed, int i)
    {
        // Example: needed = [SubCtx "a", BaseCtx "a"] with SubCtx extending BaseCtx gives true for
        // i = 1; the same class listed twice gives false because other != c is required.
        Class c = needed[i].getContextClass();
        // Authentication contexts always go through getContext, so the request keeps a single one.
        if (AuthenticationContext.class.isAssignableFrom(c))
        {
            return false;
        }
        for (int j = 0; j < i; j++)
        {
            Class other = needed[j].getContextClass();
            if (other != c && c.isAssignableFrom(other) && sameId(needed[j].getContextId(), needed[i].getContextId()))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean sameId(String a, String b)
    {
        // A null id and "" count as the same id; "a" and null do not.
        return (a == null || a.length() == 0) ? (b == null || b.length() == 0) : a.equals(b);
    }

    /**
     * @return true if the user is authenticated or no authentication is configured
     */
    private boolean authenticate(CommandDescriptor cd, ContextSetImpl cs, ErrorContext err, HttpServletRequest req,
            HttpServletResponse res) throws ServletException, IOException
    {
        AuthenticationContext auth;
        try
        {
            auth = (AuthenticationContext) cs.getContext(AuthenticationContext.class, null, true);
        }
        catch (ContextNotFoundException e)
        {
            // No concrete authentication context class is found, so the command runs without
            // sign-in.
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("no authentication configured: " + e.getMessage());
            }
            return true;
        }
        catch (InvalidAuthenticationException e)
        {
            showLogin(cd, e, cs, err, req, res);
            return false;
        }
        catch (ContextValidationException e)
        {
            err.addError(String.valueOf(e.getMessage()), e);
            // The validation message is recorded, but no sign-in message is added because no
            // InvalidAuthenticationException is passed.
            showLogin(cd, null, cs, err, req, res);
            return false;
        }
        if (!auth.isValid())
        {
            showLogin(cd, null, cs, err, req, res);
            return false;
        }
        return true;
    }

    private void showLogin(CommandDescriptor cd, InvalidAuthenticationException e, ContextSetImpl cs, ErrorContext err,
            HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        if (e != null)
        {
            // The cases are checked in order, so bad credentials win when an exception reports
            // both; any other cause shows its own message.
            if (e.isBadCredentials())
            {
                err.addErrorMessage("auth.bad_credentials.error.msg", BUNDLE, null);
            }
            else if (e.isSessionExpired())
            {
                err.addErrorMessage("auth.session_expired.error.msg", BUNDLE, null);
            }
            else
            {
                err.addErrorMessage("auth.failed.error.msg", BUNDLE, new Object[] { String.valueOf(e.getMessage()) });
            }
        }
        // The command's own login forward is tried first, then the global one.
        ForwardTarget t = findTarget(cd, LOGIN);
        if (t == null)
        {
            LOGGER.error("no login forward configured");
            writePlainError(cs, err, res, HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        // Depth MAX_CHAIN - 1 means a COMMAND-kind login target hits the loop guard (15 + 1 >= 16)
        // and gets the plain error page.
        go(t, cs, req, res, MAX_CHAIN - 1);
    }

    private void go(CommandDescriptor cd, String name, ContextSetImpl cs, HttpServletRequest req, HttpServletResponse res,
            int depth) throws ServletException, IOException
    {
        ErrorContext err = (ErrorContext) cs.getContext(ErrorContext.class);
        ForwardTarget t = findTarget(cd, name);
        if (t == null)
        {
            String cmdId = (cd == null) ? null : cd.getId();
            LOGGER.error("configuration error: command " + cmdId + " has no forward " + name);
            err.addErrorMessage("cmd.no_forward.error.msg", BUNDLE, new Object[] { String.valueOf(cmdId), name });
            t = findTarget(null, CommandForward.ERROR.getName());
            // Stops at the plain page when the missing forward was itself "error", so a missing
            // error forward cannot recurse.
            if (t == null || CommandForward.ERROR.getName().equals(name))
            {
                writePlainError(cs, err, res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }
        }
        go(t, cs, req, res, depth);
    }

    private void go(ForwardTarget t, ContextSetImpl cs, HttpServletRequest req, HttpServletResponse res, int depth)
            throws ServletException, IOException
    {
        // Once the response is committed a dispatch or redirect would throw, so the forward is
        // dropped.
        if (res.isCommitted())
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("response already written; forward " + t.getName() + " not followed");
            }
            return;
        }
        ErrorContext err = (ErrorContext) cs.getContext(ErrorContext.class);
        switch (t.getKind())
        {
            case ForwardTarget.JSP:
                // Called right before the dispatch, since the JSP renders after control leaves
                // this servlet.
                cs.exposeToRequest();
                req.getRequestDispatcher(t.getValue()).forward(req, res);
                break;
            case ForwardTarget.COMMAND:
                // Example: a chain at depth 15 would run its next command at 16, which is refused.
                if (depth + 1 >= MAX_CHAIN)
                {
                    LOGGER.error("forward loop at command " + t.getValue());
                    err.addErrorMessage("cmd.forward_loop.error.msg", BUNDLE, new Object[] { t.getValue() });
                    writePlainError(cs, err, res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    return;
                }
                run(t.getValue(), cs, req, res, depth + 1);
                break;
            case ForwardTarget.REDIRECT:
                // "/done.jsp" becomes the context path plus "/done.jsp", e.g. "/iw-cc/done.jsp";
                // values without a leading slash are used as they stand.
                String url = t.getValue().startsWith("/") ? req.getContextPath() + t.getValue() : t.getValue();
                URLBean bean = new URLBean(url);
                // findContext does not create the context, so the done-page data is added only
                // when some command already created it.
                DonePageContext done = (DonePageContext) cs.findContext(DonePageContext.class);
                if (done != null)
                {
                    done.addContextToURL(bean, true);
                }
                // encodeRedirectURL is applied last so it sees the URL with every added parameter.
                res.sendRedirect(res.encodeRedirectURL(bean.toString()));
                break;
            // Reached for CGI forwards and for any kind not listed above.
            default:
                CGIContext cgi = (CGIContext) cs.findContext(CGIContext.class);
                if (cgi == null)
                {
                    LOGGER.error("forward " + t.getName() + " runs a CGI but the request has no CGIContext");
                    err.addErrorMessage("cmd.no_cgi.error.msg", BUNDLE, new Object[] { t.getName() });
                    ForwardTarget errorPage = findTarget(null, CommandForward.ERROR.getName());
                    // An error page that is itself a CGI would fail the same way, so the plain
                    // page is written instead.
                    if (errorPage == null || errorPage.getKind() == ForwardTarget.CGI)
                    {
                        writePlainError(cs, err, res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }
                    else
                    {
                        go(errorPage, cs, req, res, MAX_CHAIN - 1);
                    }
                    return;
                }
                cgi.doPost(req, getServletContext(), res);
                break;
        }
    }

    /**
     * The forward of the command, else the global one; a dotted name that is not mapped is retried
     * without its last ".suffix".
     */
    private static ForwardTarget findTarget(CommandDescriptor cd, String name)
    {
        CommandDescriptorSet cds = (CommandDescriptorSet) ConfigManager.instance().getConfig(CommandDescriptorSet.class);
        // Example: "save.ok" tries the command's then the global "save.ok", then both for "save",
        // then stops because stripSuffix("save") returns null.
        for (String n = name; n != null; n = stripSuffix(n))
        {
            ForwardTarget t = (cd == null) ? null : cd.getForward(n);
            if (t == null && cds != null)
            {
                t = cds.getGlobalForward(n);
            }
            if (t != null)
            {
                return t;
            }
        }
        return null;
    }

    private static String stripSuffix(String name)
    {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name with a leading dot, such as ".x", from being cut down to an empty
        // name.
        return (dot > 0) ? name.substring(0, dot) : null;
    }

    private static void writePlainError(ContextSetImpl cs, ErrorContext err, HttpServletResponse res, int status)
            throws IOException
    {
        if (res.isCommitted())
        {
            return;
        }
        // findContext is used so that an error page never creates a context; without a
        // LocaleContext the default locale applies.
        LocaleContext lc = (LocaleContext) cs.findContext(LocaleContext.class);
        Locale locale = (lc == null) ? Locale.getDefault() : lc.getLocale();
        // Clears any buffered output and headers, such as a status set earlier, before the page is
        // written.
        res.reset();
        res.setStatus(status);
        res.setContentType("text/html;charset=UTF-8");
        PrintWriter out = res.getWriter();
        out.println("<html><head><title>Error</title></head><body><h1>Error</h1><ul>");
        ErrorContext.Error[] errors = err.getErrors();
        for (int i = 0; i < errors.length; i++)
        {
            // Errors are listed before messages; String.valueOf turns a null text into "null"
            // before escaping.
            out.println("<li>" + StringEscapeUtils.escapeHtml(String.valueOf(errors[i].getMessage(locale))) + "</li>");
        }
        ErrorContext.Message[] messages = err.getMessages();
        for (int i = 0; i < messages.length; i++)
        {
            out.println("<li>" + StringEscapeUtils.escapeHtml(String.valueOf(messages[i].getMessage(locale))) + "</li>");
        }
        out.println("</ul></body></html>");
    }
}
