package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.common.CSContext;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.serverutils100.utild.UtildClientException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.util.CGIContext;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs a CGI from httpd/iw-bin under IW home, either directly, through a program, or through
 * iw_cgi_wrapper.cgi.
 */
public class TeamSiteCGIContext extends CGIContext
{
    private static final Log LOGGER = LogFactory.getLog(TeamSiteCGIContext.class);

    private CSContext csContext=null;
    private static final String CGI_PATH = "/httpd/iw-bin/";
    private static final String CGI_WRAPPER_PATH = "/httpd/iw-bin/iw_cgi_wrapper.cgi";
    private static final String CGI_URI = "/iw-bin/";
    private static final String CGI_WRAPPER_URI = "/iw-bin/iw_cgi_wrapper.cgi/";
    private boolean useWrapper = false;
    private boolean fullRedirect = false;

    public static final String PARAM_SHOW_FEEDBACK = "show_wffeedback";

    public void setUseWrapper( boolean useWrapper )
    {
        this.useWrapper = useWrapper;
    }

    public boolean getUseWrapper()
    {
        return this.useWrapper;
    }

    public void setFullRedirect( boolean fullRedirect )
    {
        this.fullRedirect = fullRedirect;
    }

    public boolean getFullRedirect()
    {
        return this.fullRedirect;
    }

    public void setCSContext(CSContext csContext)
    {
        // The same session string goes out under both names. A null csContext throws before
        // anything is stored.
        addParameter("session", csContext.getSessionString());
        addParameter("session_string", csContext.getSessionString());

        this.csContext = csContext;
    }

    public CSContext getCSContext()
    {
        return csContext;
    }

    public String getCgiUri()
    {
        // fullRedirect takes precedence over useWrapper. For a CGI named foo.cgi this gives
        // "foo.cgi", "/iw-bin/iw_cgi_wrapper.cgi/foo.cgi" or "/iw-bin/foo.cgi".
        if( fullRedirect )
        {
            return (super.getCGI());
        }
        else if (useWrapper)
        {
            return (CGI_WRAPPER_URI + super.getCGI());
        }
        else
        {
            return (CGI_URI + super.getCGI());
        }
    }

    public void doPost( HttpServletRequest req, ServletContext context, HttpServletResponse res ) throws IOException
    {
        super.setPathInfo(buildPathInfo());

        try
        {
            super.setCommandLine(buildCommandLine());
            InstalledLocations.getInstance();
            File dir = new File (InstalledLocations.getIWHome(),"httpd"+File.separator+"iw-bin");
            super.setWorkingDirectory(dir);
        }
        catch (UtildClientException ex)
        {
            LOGGER.warn(ex);
            // The failure is converted so it fits doPost's IOException signature.
            throw new IOException(ex.getMessage());
        }

        super.doPost(req, context, res);
    }

    String[] buildCommandLine() throws UtildClientException
    {
        // commandLine is in the form of [program] <iwhome cgi path>
        // if program isn't specified, then the first arg is assumed to be the cgi name
        String cgi = super.getCGI();
        String program = super.getProgram();

        // This is checked before any mode, so even fullRedirect needs a CGI name.
        if (cgi == null)
        {
            throw new NullPointerException();
        }

        if( fullRedirect )
        {
            return new String[]{cgi};
        }

        // The wrapper runs with no arguments, and the CGI name reaches it through buildPathInfo as
        // "/" + cgi.
        if (useWrapper)
        {
            InstalledLocations.getInstance();
            return new String[]{InstalledLocations.getIWHome() + CGI_WRAPPER_PATH};
        }
        else if (program == null)
        {
            InstalledLocations.getInstance();
            return new String[]{InstalledLocations.getIWHome() + CGI_PATH + cgi};
        }

        // A program runs with the script as its argument. For example, program prog and IW home
        // /opt/iw give [prog, /opt/iw/httpd/iw-bin/foo.cgi].
        InstalledLocations.getInstance();
        return new String[]{program, InstalledLocations.getIWHome() + CGI_PATH + cgi};
    }

    String buildPathInfo()
    {
        String cgi = super.getCGI();
        String program = super.getProgram();

        if (useWrapper)
        {
            return "/" + cgi;
        }

        return "/";
    }

    /**
     * This augments the HTTP environment with the IW home of the containing tomcat's ROOT container.  That way
     * The new tomcat is forced to use the same tomcat again when it does a lookup.
     */
    protected Map getHttpEnvironment(HttpServletRequest req, ServletContext sc)
    {
        Map env = super.getHttpEnvironment(req, sc);
        try
        {
            InstalledLocations.getInstance();
            // If the lookup fails, the environment is returned without this entry.
            env.put("IW_HOME_OVERRIDE", InstalledLocations.getIWHome() );
        }
        catch (UtildClientException ex)
        {
            LOGGER.error(ex);
        }
        return env;
    }


    public static ParamProperty[] getNeededProperties()
    {
        return CGIContext.getNeededProperties();
    }


    // We don't use HEX encoded input parameters because they produce invalid UTF-8
    // Since the CGI wrapper and the Yahoo code treat the hex data as binary this is a 
    // violation of the UTF-8 standard. The data is therefore always sent as UTF-8,
    // and UTF-8 data can sometimes contain embedded /0 and %xx codes.
    // 
    public void addParameter(String key, String value, boolean doEncode)
    {
      // doEncode is ignored, and values go out unencoded.
      addParameter(key, value);
    }

}
