package com.melvaza.ui.base.impl.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melvaza.ui.base.auth.AuthenticationContext;
import com.melvaza.ui.base.auth.InvalidAuthenticationException;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.command.config.CommandCriterium;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.config.TestConfigs;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.CommentContext;

/**
 * Dispatch, authentication and forward resolution of the command servlet, on a test configuration.
 * The forwards lead to a page servlet that prints its path and the ErrorContext messages.
 */
public class CommandServletTest
{
    /**
     * The instance that was installed before this class ran, put back in stop.
     */
    private static ConfigManager previous;
    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception
    {
        // Installed before the server starts, so the servlets read the test configuration.
        previous = TestConfigs.use("com/melvaza/ui/base/impl/command/conf");
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        // Port 0 lets the system pick a free port. The real port is read after start to build
        // base.
        connector.setPort(0);
        server.addConnector(connector);
        // SESSIONS turns on session handling for the context.
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.setContextPath("/app");
        ctx.addServlet(CommandServlet.class, "/command/*");
        ctx.addServlet(PageServlet.class, "/page/*");
        server.setHandler(ctx);
        server.start();
        base = "http://localhost:" + connector.getLocalPort() + "/app";
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
        TestConfigs.restore(previous);
    }

    /**
     * Credentials PasswordAuth accepts, because the password is "secret".
     */
    private static final String LOGIN = "iw_user=u&iw_password=secret";

    private static String get(String pathAndQuery) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
        // Redirects are not followed, so a forward that redirects shows up as "302 <Location>".
        c.setInstanceFollowRedirects(false);
        int status = c.getResponseCode();
        if (status == 302)
        {
            return "302 " + c.getHeaderField("Location");
        }
        // For a status of 400 or above, getInputStream throws, so the body is read from the error
        // stream; this is how the 404 page text is checked.
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        // The "\A" delimiter makes the whole stream one token; an empty body gives only the status
        // and a space.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return status + " " + (s.hasNext() ? s.next() : "");
    }

    @Test
    public void resolvesForwardsFromTheCommandThenGlobalThenWithoutSuffix() throws Exception
    {
        // Without fwd.comment, Go returns null, which resolves to go-success. "success.unix" has
        // no forward of its own, so its last suffix is dropped and it falls back to "success".
        // "shared.x.y" loses suffixes until it reaches the forward "shared". "away" redirects, and
        // replaceFirst strips the scheme and host so only the path is compared.
        assertEquals("200 page:/go-success", get("/command/go?" + LOGIN));
        assertEquals("200 page:/go-windows", get("/command/go?fwd.comment=success.windows&" + LOGIN));
        assertEquals("200 page:/go-success", get("/command/go?fwd.comment=success.unix&" + LOGIN));
        assertEquals("200 page:/shared", get("/command/go?fwd.comment=shared.x.y&" + LOGIN));
        assertEquals("302 /app/page/elsewhere", get("/command/go?fwd.comment=away&" + LOGIN).replaceFirst("http://[^/]+", ""));
    }

    @Test
    public void chainsCommandsWithTheSameContexts() throws Exception
    {
        // The "next" forward runs the command "second" with the same CommentContext. Because fwd
        // is still "next" there, isSecond makes Go add the info message and return null, which
        // resolves to second-success.
        assertEquals("200 page:/second-success|info:second saw fwd=next", get("/command/go?fwd.comment=next&" + LOGIN));
    }

    @Test
    public void anUnmappedForwardOrAFailureShowsTheErrorPage() throws Exception
    {
        // A forward name that resolves nowhere, and an exception thrown by execute, both lead to
        // the error page with status 200. The exception text appears as an error without a level
        // prefix.
        assertEquals("200 page:/error|error:The command go has no forward named nowhere.",
                get("/command/go?fwd.comment=nowhere&" + LOGIN));
        assertEquals("200 page:/error|failed on purpose", get("/command/go?fwd.comment=fail&" + LOGIN));
        // An unknown command id gives 404 even without credentials, so the command lookup happens
        // before any authentication.
        assertEquals("404 page:/error|error:There is no command nosuch.", get("/command/nosuch"));
    }

    @Test
    public void forwardGroupsTakeTheFirstAvailableEntryThatCanHandle() throws Exception
    {
        // ui=a and ui=c both reach done without credentials. ui=b reaches the chained second
        // command, where fwd is null because no fwd.comment was sent. ui=d matches no entry and is
        // reported like an unknown command.
        assertEquals("200 page:/done", get("/command/grp?ui=a"));
        assertEquals("200 page:/done", get("/command/grp?ui=c"));
        assertEquals("200 page:/second-success|info:second saw fwd=null", get("/command/grp?ui=b&" + LOGIN));
        assertEquals("404 page:/error|error:There is no command grp.", get("/command/grp?ui=d"));
    }

    @Test
    public void authenticationFailuresShowTheLoginPage() throws Exception
    {
        // Without a password, PasswordAuth stays invalid without throwing, so the login page shows
        // no error. A wrong password adds the error, and the command "open" needs no login.
        assertEquals("200 page:/login", get("/command/go"));
        assertEquals("200 page:/login|error:The user name or the password is wrong.",
                get("/command/go?iw_user=u&iw_password=wrong"));
        assertEquals("200 page:/done", get("/command/open"));
    }

    /** Prints the page path and the messages of the request. */
    public static class PageServlet extends HttpServlet
    {
        private static final long serialVersionUID = 1L;

        protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException
        {
            StringBuilder sb = new StringBuilder("page:" + req.getPathInfo());
            // Takes the ErrorContext from the request's context set; each message is then appended
            // in a fixed form that the assertions match.
            ErrorContext err = (ErrorContext) ContextManager.getContextSetFromRequest(req).findContext(ErrorContext.class);
            for (ErrorContext.Error e : err.getErrors())
            {
                // Errors are printed without a level; messages get "level:" in front, as in
                // "info:second saw fwd=next".
                sb.append('|').append(e.getMessage(Locale.ENGLISH));
            }
            for (ErrorContext.Message m : err.getMessages())
            {
                sb.append('|').append(m.getLevel()).append(':').append(m.getMessage(Locale.ENGLISH));
            }
            res.setContentType("text/plain");
            res.getWriter().print(sb);
        }
    }

    /** Returns the forward named by fwd.comment; "fail" throws. */
    public static class Go extends AbstractCommand
    {
        private final boolean cantHandle;

        public Go(CommandParameters p)
        {
            super(p);
            // Read from the CommandParameters passed to the constructor, not from the request, so
            // each configured use of Go fixes its own value.
            cantHandle = "true".equals(p.getParameter("canthandle"));
        }

        public CommandForward canHandle(ContextSet cs, Object o)
        {
            // CANTHANDLE lets a forward group pass over this entry to the next one.
            return cantHandle ? CANTHANDLE : SUCCESS;
        }

        public CommandContextDescriptor[] getNeededContexts()
        {
            // A single CommentContext with the id "fwd", bound from the fwd.comment request
            // parameter.
            return new CommandContextDescriptor[] { new CommandContextDescriptor(CommentContext.class, "fwd") };
        }

        public CommandForward execute(ContextSet cs) throws Exception
        {
            // The comment is null when fwd.comment is absent.
            String fwd = ((CommentContext) cs.getContext(CommentContext.class, "fwd")).getComment();
            if ("fail".equals(fwd))
            {
                throw new IllegalStateException("failed on purpose");
            }
            // The chained command reports what it saw and returns null, so its own default forward
            // is used.
            if (isSecond(cs))
            {
                ((ErrorContext) cs.getContext(ErrorContext.class)).addInfoMessage("second saw fwd=" + fwd, null, null);
                return null;
            }
            // null falls back to the default forward, as the first assertion of the forward test
            // shows; any other text becomes the forward name.
            return (fwd == null) ? null : new CommandForward(fwd);
        }
    }

    private static boolean isSecond(ContextSet cs)
    {
        // The cast to ContextSetImpl is needed to reach the request behind the set.
        HttpServletRequest req = ((com.melvaza.ui.base.impl.context.ContextSetImpl) cs).getRequest();
        // The servlet stores the id of the running command in this attribute, which makes the
        // chained "second" command distinguishable from "go".
        return "second".equals(req.getAttribute(CommandServlet.COMMAND_ID_ATTRIBUTE));
    }

    /** Authenticates iw_user with the password "secret". */
    public static class PasswordAuth extends AuthenticationContext
    {
        private boolean valid;

        public void create(String key, Context.ScopeAccess scope) throws ContextValidationException
        {
            // super.create runs first; the password is then looked up among the request-scope
            // parameters.
            super.create(key, scope);
            String password = findParameter(null, "iw_password", scope.getRequestScope());
            if (password == null)
            {
                // No password leaves valid false without an error, which leads to the plain login
                // page.
                return;
            }
            if (!"secret".equals(password))
            {
                // A wrong password throws, which leads to the login page with the "wrong password"
                // error.
                throw new InvalidAuthenticationException("wrong password", true, false);
            }
            valid = true;
        }

        public boolean isValid()
        {
            return valid;
        }
    }

    /** Available when the request parameter "ui" is one of its ids. */
    public static class UiCriterium implements CommandCriterium
    {
        private final List<String> ids = new ArrayList<String>();

        /**
         * Called once for each configured id, so a single criterion can hold several ids.
         */
        public void setId(String id)
        {
            ids.add(id);
        }

        public boolean isAvailable(ContextSet cs)
        {
            HttpServletRequest req = ((com.melvaza.ui.base.impl.context.ContextSetImpl) cs).getRequest();
            // A missing ui parameter gives null, which the list never contains, so the criterion
            // is then unavailable.
            return ids.contains(req.getParameter("ui"));
        }

        public boolean canMerge()
        {
            return true;
        }

        public boolean merge(CommandCriterium other)
        {
            // A merged criterion is available for the ids of both sides together.
            ids.addAll(((UiCriterium) other).ids);
            return true;
        }

        public CommandCriterium optimize()
        {
            return this;
        }

        public String toString(String indent)
        {
            return indent + ids;
        }
    }
}
