package com.melvaza.ui.base.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.melvaza.sharedutils100.util.URLBean;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * Runs a CGI program for the current request: the collected parameters go to its standard input as a
 * form-encoded POST body, and its output (CGI headers, then the body) becomes the response. A command
 * fills it and returns a forward that the configuration maps to <code>cgi="true"</code>.
 */
public class CGIContext implements Context
{
    private static final Log LOGGER = LogFactory.getLog(CGIContext.class);

    private String cgi;
    private String program;
    private String pathInfo;
    private String[] commandLine;
    private File workingDirectory;
    private final URLBean parameters = new URLBean("");

    /** An empty CGI context. */
    public CGIContext()
    {
    }

    /** @return <code>{ cgi, program }</code> */
    public static ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] { new ParamProperty("CGI", "cgi"), new ParamProperty("program") };
    }

    /** @return true */
    public boolean doBeanInitialize()
    {
        return true;
    }

    /** Nothing to check. {@inheritDoc} */
    public void create(String contextId, Context.ScopeAccess scope) throws ContextValidationException
    {
    }

    /**
     * @param cgi the script name
     */
    public void setCGI(String cgi)
    {
        this.cgi = cgi;
    }

    /** @return the script name */
    public String getCGI()
    {
        return cgi;
    }

    /**
     * @param program an interpreter for the script
     */
    public void setProgram(String program)
    {
        this.program = program;
    }

    /** @return the interpreter, may be null */
    public String getProgram()
    {
        return program;
    }

    /**
     * Adds a parameter as it is (the 3-argument form is not called, so an override of it may call
     * this one).
     * @param key the name
     * @param value the value
     */
    public void addParameter(String key, String value)
    {
        parameters.addParameter(key, value);
    }

    /**
     * @param key the name
     * @param value the value
     * @param doEncode true to hex-encode the value's UTF-8 bytes
     */
    public void addParameter(String key, String value, boolean doEncode)
    {
        parameters.addParameter(key, (value != null && doEncode) ? hex(value) : value);
    }

    /**
     * @param pathInfo the PATH_INFO of the CGI
     */
    public void setPathInfo(String pathInfo)
    {
        this.pathInfo = pathInfo;
    }

    /**
     * @param commandLine the program and its arguments
     */
    public void setCommandLine(String[] commandLine)
    {
        this.commandLine = commandLine;
    }

    /**
     * @param dir the working directory of the process
     */
    public void setWorkingDirectory(File dir)
    {
        this.workingDirectory = dir;
    }

    /**
     * Runs the program and copies its output to the response.
     * @param req the request
     * @param sc the servlet context
     * @param res the response
     * @throws IOException if the program cannot run or its output cannot be copied
     */
    public void doPost(HttpServletRequest req, ServletContext sc, HttpServletResponse res) throws IOException
    {
        String[] cmd = commandLine;
        if (cmd == null)
        {
            if (cgi == null)
            {
                throw new IOException("no CGI to run");
            }
            cmd = (program == null) ? new String[] { cgi } : new String[] { program, cgi };
        }
        byte[] body = getPostBody().getBytes("UTF-8");
        ProcessBuilder pb = new ProcessBuilder(cmd);
        if (workingDirectory != null)
        {
            pb.directory(workingDirectory);
        }
        Map env = getHttpEnvironment(req, sc);
        env.put("CONTENT_LENGTH", String.valueOf(body.length));
        for (Iterator it = env.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getKey() != null && e.getValue() != null)
            {
                pb.environment().put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("running CGI " + java.util.Arrays.asList(cmd));
        }
        final Process p = pb.start();
        Thread errors = new Thread()
        {
            public void run()
            {
                try
                {
                    String err = new String(readAll(p.getErrorStream()), "UTF-8");
                    if (err.length() > 0)
                    {
                        LOGGER.warn("CGI error output: " + err);
                    }
                }
                catch (IOException ignore)
                {
                    // the process ended
                }
            }
        };
        errors.start();
        OutputStream in = p.getOutputStream();
        try
        {
            in.write(body);
        }
        finally
        {
            in.close();
        }
        byte[] out = readAll(p.getInputStream());
        try
        {
            p.waitFor();
            errors.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        writeResponse(out, res);
    }

    /** @return the parameters as a form-encoded body, in the order they were added */
    protected String getPostBody()
    {
        return parameters.getParameterString();
    }

    /**
     * The CGI/1.1 environment of the request.
     * @param req the request
     * @param sc the servlet context
     * @return a mutable map of variable names to values
     */
    protected Map getHttpEnvironment(HttpServletRequest req, ServletContext sc)
    {
        Map env = new HashMap();
        env.put("GATEWAY_INTERFACE", "CGI/1.1");
        env.put("REQUEST_METHOD", "POST");
        env.put("CONTENT_TYPE", "application/x-www-form-urlencoded");
        env.put("PATH_INFO", pathInfo == null ? "" : pathInfo);
        env.put("SCRIPT_NAME", cgi == null ? "" : cgi);
        env.put("QUERY_STRING", req.getQueryString() == null ? "" : req.getQueryString());
        putIfSet(env, "REMOTE_USER", req.getRemoteUser());
        putIfSet(env, "REMOTE_ADDR", req.getRemoteAddr());
        putIfSet(env, "REMOTE_HOST", req.getRemoteHost());
        putIfSet(env, "SERVER_NAME", req.getServerName());
        env.put("SERVER_PORT", String.valueOf(req.getServerPort()));
        putIfSet(env, "SERVER_PROTOCOL", req.getProtocol());
        putIfSet(env, "SERVER_SOFTWARE", sc == null ? null : sc.getServerInfo());
        for (Enumeration e = req.getHeaderNames(); e != null && e.hasMoreElements();)
        {
            String name = (String) e.nextElement();
            env.put("HTTP_" + name.toUpperCase().replace('-', '_'), req.getHeader(name));
        }
        return env;
    }

    private static void putIfSet(Map env, String name, String value)
    {
        if (value != null)
        {
            env.put(name, value);
        }
    }

    private static void writeResponse(byte[] out, HttpServletResponse res) throws IOException
    {
        int pos = 0;
        boolean statusSet = false;
        String location = null;
        while (pos < out.length)
        {
            int eol = pos;
            while (eol < out.length && out[eol] != '\n')
            {
                eol++;
            }
            String line = new String(out, pos, eol - pos, "ISO-8859-1");
            if (line.endsWith("\r"))
            {
                line = line.substring(0, line.length() - 1);
            }
            pos = Math.min(eol + 1, out.length);
            if (line.length() == 0)
            {
                break;
            }
            int colon = line.indexOf(':');
            if (colon < 0)
            {
                continue;
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if ("Status".equalsIgnoreCase(name))
            {
                String code = value.split(" ")[0];
                try
                {
                    res.setStatus(Integer.parseInt(code));
                    statusSet = true;
                }
                catch (NumberFormatException e)
                {
                    LOGGER.warn("bad CGI status " + value);
                }
            }
            else if ("Location".equalsIgnoreCase(name))
            {
                location = value;
            }
            else if ("Content-Type".equalsIgnoreCase(name))
            {
                res.setContentType(value);
            }
            else
            {
                res.addHeader(name, value);
            }
        }
        if (location != null && !statusSet)
        {
            res.sendRedirect(location);
            return;
        }
        if (location != null)
        {
            res.setHeader("Location", location);
        }
        res.getOutputStream().write(out, pos, out.length - pos);
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try
        {
            while ((n = in.read(buf)) > 0)
            {
                bos.write(buf, 0, n);
            }
        }
        finally
        {
            in.close();
        }
        return bos.toByteArray();
    }

    private static String hex(String s)
    {
        try
        {
            byte[] b = s.getBytes("UTF-8");
            StringBuffer sb = new StringBuffer(b.length * 2);
            for (int i = 0; i < b.length; i++)
            {
                String h = Integer.toHexString(b[i] & 0xff);
                sb.append(h.length() == 1 ? "0" : "").append(h);
            }
            return sb.toString();
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
