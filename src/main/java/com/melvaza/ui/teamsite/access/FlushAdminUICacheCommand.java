/*
 * Asks the admin web UI to flush its user cache by sending an HTTP GET to the
 * iw.admin.flushUserCache action, with the current CSClient session string as a query parameter.
 * The host, protocol and port are read once from the iwwebd section of the configuration in static
 * initializers when the class loads, so this class never sees later configuration changes. execute
 * builds the URL, sends it with Commons HttpClient and logs any non-200 status together with the
 * response body. It returns SUCCESS whatever happens, so failures show up only in the log.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.serverutils100.IWConfig;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Flush ousted users' info from the session hashes by invoking Admin UI iw.admin.flushUserCache action.
 */
public class FlushAdminUICacheCommand extends AbstractCommand
{
// ----------------------------- LOGGER ---------------------------------

/**
 * Class logger
 */
private final static Log LOGGER = LogFactory.getLog(FlushAdminUICacheCommand.class);

/**
 * Keys looked up in the iwwebd section of the configuration.
 */
public static final String KEY_IWCFG_IWWEBD_SECTION = "iwwebd";
public static final String KEY_IWCFG_IWWEBD_HOST = "host";
public static final String KEY_IWCFG_IWWEBD_PROTOCOL = "default_protocol";
public static final String KEY_IWCFG_IWWEBD_HTTP_PORT = "http_port";
public static final String KEY_IWCFG_IWWEBD_HTTPS_PORT = "https_port";
public static final String PROTOCOL_HTTP = "http";
public static final String PROTOCOL_HTTPS = "https";
public static final String DEFAULT_PROTOCOL = PROTOCOL_HTTP;
public static final String DEFAULT_HTTP_PORT = "80";
public static final String DEFAULT_HTTPS_PORT = "443";
        
/**
 * The host is read with no fallback, unlike the protocol and ports.
 */
protected static final String IWWEBD_HOST =        
	      IWConfig.getConfig().getString(KEY_IWCFG_IWWEBD_SECTION, KEY_IWCFG_IWWEBD_HOST);
protected static final String IWWEBD_PROTOCOL =
        IWConfig.getConfig()
        .getString(KEY_IWCFG_IWWEBD_SECTION, KEY_IWCFG_IWWEBD_PROTOCOL, DEFAULT_PROTOCOL);
/**
 * Holds a ready-made URL fragment, either empty or ":" followed by the port, so it can be placed
 * directly after the host.
 */
protected static String IWWEBD_PORT = null;

static {
  String portHttp = IWConfig.getConfig().getString(KEY_IWCFG_IWWEBD_SECTION, 
                                                   KEY_IWCFG_IWWEBD_HTTP_PORT, 
                                                   DEFAULT_HTTP_PORT);
  String portHttps = IWConfig.getConfig().getString(KEY_IWCFG_IWWEBD_SECTION, 
                                                   KEY_IWCFG_IWWEBD_HTTPS_PORT, 
                                                   DEFAULT_HTTPS_PORT);

  // The protocol is matched ignoring case, and the ports are compared as strings: http on "80"
  // gives "", https on "8443" gives ":8443", and http on "080" gives ":080" because it is not the
  // exact string "80".
  if (PROTOCOL_HTTP.equalsIgnoreCase(IWWEBD_PROTOCOL)) {
      // check if the port is default 80
      if (DEFAULT_HTTP_PORT.equals(portHttp)) {
          IWWEBD_PORT = "";
      } else {
          IWWEBD_PORT = ":" + portHttp;
      }
  } else if (PROTOCOL_HTTPS.equalsIgnoreCase(IWWEBD_PROTOCOL)) {
      // check is the port is default 443
      if (DEFAULT_HTTPS_PORT.equals(portHttps)) {
          IWWEBD_PORT = "";
      } else {
          IWWEBD_PORT = ":" + portHttps;
      }
  } else {
      // Any other protocol gets no port suffix and is still used as the URL scheme.
      IWWEBD_PORT = "";
  }  
  
}

// ----------------------------------------------------- Command execution


/**
 * Executes the command.
 *
 * @see com.melvaza.ui.base.command.AbstractCommand#execute(com.melvaza.ui.base.context.ContextSet)
 */
public CommandForward execute(ContextSet contextSet) throws Exception
{
    CSClientContext csClientCxt = (CSClientContext) contextSet.getContext(CSClientContext.class);
    CSClient csClient = csClientCxt.getCSClient();
    String iwSessionString = csClient.getContext().getSessionString();
        
    String uri = IWWEBD_PROTOCOL
                + "://" + IWWEBD_HOST + IWWEBD_PORT 
                + "/iw-admin/action/iw.admin.flushUserCache";

    
    // The session string is appended to the URL directly after the parameter name.
    uri = uri + "?iw_sessionstring=";
    uri = uri + iwSessionString;
    
    HttpClient httpclient = new HttpClient();
    
    GetMethod method = new GetMethod(uri);
    try {
        // executeMethod returns the HTTP status code, and the body stays readable until
        // releaseConnection runs.
        int statusCode = httpclient.executeMethod(method);

        // Only 200 counts as success; any other status, including other 2xx codes, is logged as a
        // failure.
        if (statusCode != 200) {
            LOGGER.error("Failed to connect to Admin UI: " + method.getStatusLine());
            
            // Put the response body in an InputStream and use a BufferedReader
            // to read the response:
            InputStream inputStream = method.getResponseBodyAsStream();
            // The body is decoded with the platform's default charset and logged one line at a
            // time.
            BufferedReader input =
                new BufferedReader(new InputStreamReader(inputStream));
            String error;
            while ((error = input.readLine()) != null) 
                LOGGER.error(error);
        }
    } catch(HttpException e) {
        // A protocol exception
        LOGGER.error("Fatal protocol violation: " + e.getMessage(), e);
    } catch(IOException e) {
        // A transport exeception
        LOGGER.error("Fatal transport error: " + e.getMessage(), e);    
    } catch(Exception e) {
        // unexcepted exception
        LOGGER.error("Exception is caught: " + e.getMessage(), e);           
    } finally {
        // Runs on every path, so the connection is released even when reading the error body
        // throws.
        method.releaseConnection();
    }
    
    // Every exception is caught above, so the caller cannot tell whether the flush succeeded.
    return CommandForward.SUCCESS;
}


/**
 * Contexts needed by this command.
 *
 * @see com.melvaza.ui.base.command.AbstractCommand#getNeededContexts()
 */
public CommandContextDescriptor[] getNeededContexts()
{
    // Only the CSClient context is needed, to obtain the session string.
    return new CommandContextDescriptor[] {
        new CommandContextDescriptor(CSClientContext.class),
    };
}

}
