/*
 * Handles remote administrative commands sent as request parameters: the command parameter selects
 * the action, publicInfo is forwarded to a JSP without credentials, and every other command first
 * checks user and password by asking the client factory for a CSClient. After authentication,
 * flush empties one named cache and flushAll empties every cache through the shared CacheManager.
 * Missing parameters, unknown commands and any thrown error all end in an HTTP 500 with a short
 * message, while a completed flush or flushAll sets status 200.
 */
package com.melvaza.ui.teamsite.util;

import com.melvaza.common100.caches.CacheManager;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.factory.CSFactory;
import com.melvaza.sharedutils100.TException;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandLineServlet extends HttpServlet
{
    private static final Log LOGGER = LogFactory.getLog( CommandLineServlet.class );
    public final static String USER = "user";
    public final static String PASSWORD = "password";
    public final static String COMMAND = "command";
    public final static String FLUSH = "flush";
    public final static String FLUSH_ALL = "flushAll";
    /**
     * Command names are compared case-insensitively, so flushall, FLUSHALL and flushAll select the
     * same action.
     */
    public final static String PUBLIC_INFO = "publicInfo";

    public final static String CACHE = "cache";
    public final static String PUBLIC_INFO_JSP = "/teamsite/util/public_info.jsp";


    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            // Retrieve and validate request parameters
            String command = request.getParameter(CommandLineServlet.COMMAND);
            // A missing command is reported with status 500, as are all other parameter errors
            // here, so callers cannot tell input errors from server faults by status code.
            if (command == null)
            {
                response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                    "No command set" );
                return;
            }

            // Execute public info command
            if( command.equalsIgnoreCase(PUBLIC_INFO))
            {
                // Forward to public_info.jsp
                request.getRequestDispatcher(PUBLIC_INFO_JSP).forward(request, response);
                // Returning right after the forward keeps the authentication checks and the status
                // update from running against a response the JSP has already written.
                return;
            }

            // Authenticate before any other commands besides public info
            String user = request.getParameter(CommandLineServlet.USER);
            if (user == null)
            {
                response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                    "No user set" );
                return;
            }
            String password = request.getParameter(CommandLineServlet.PASSWORD);
            if (password == null)
            {
                response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                    "No password set" );
                return;
            }

            // Authenticate using the user name and password
            // NOTE: we are just creating the client here to ensure that the user name and
            // password can be authenticated. The client itself is not used for any other function
            // in this servlet.
            CSFactory factory = CSClientContext.getFactory();
            CSClient csClient = factory.getClient(user, "",
                password, Locale.getDefault(), "", null);
            // A null client is turned into an exception so it reaches the same Throwable handler
            // and 500 response as any error thrown by getClient itself.
            if (csClient == null)
            {
                throw new Exception( "Invalid user and password" );
            }

            // Execute commands
            if (command.equalsIgnoreCase(FLUSH))
            {
                // flush needs a cache parameter; without it flushCache throws
                // CommandLineException, which the handler below reports as a 500 with the generic
                // message.
                flushCache(request, response);
            }
            else if( command.equalsIgnoreCase(FLUSH_ALL))
            {
                flushAllCaches(request, response);
            }

            // Unknown command
            else
            {
                response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                    "Unknown command: " + command );
                return;
            }

            // Reached only after flush or flushAll returned normally; unknown commands return
            // before this.
            response.setStatus(HttpServletResponse.SC_OK);
        }
        catch (Throwable t)
        {
            // Log a generic error (that we caught) and send an HTTP 500 error in response with a more generic message.
            LOGGER.error("Error processing CommandLineServlet", t);
            // The cause goes only to the log; the client sees the same text for bad credentials, a
            // missing cache name or a cache failure.
            response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                "Check parameters supplied" );
        }
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // POST is handled exactly like GET, so parameters may come in the query string or a
        // form-encoded body; the command line tool posts them in the body.
        doGet(request, response);
    }

    /**
     * Flush the specified cache.
     */
    private void flushCache(HttpServletRequest request, HttpServletResponse response)
        throws CommandLineException
    {
        String cacheName = request.getParameter(CACHE);
        if (cacheName != null)
        {
            CacheManager.getInstance().flushCache(cacheName);
        }
        else
        {
            // The exception carries the reason into the log; the caller only sees the generic 500
            // text.
            throw new CommandLineException("No cache specified");
        }
    }

    /**
     * Flush all caches.
     */
    private void flushAllCaches(HttpServletRequest request, HttpServletResponse response)
    {
        CacheManager.getInstance().flushAllCaches();
    }

    /**
     * Command line exception
     */
    public static class CommandLineException extends TException
    {
        public CommandLineException(String message)
        {
            super(message);
        }
    }
}
