package com.melvaza.ui.teamsite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test harness: the web application (src/main/webapp with the compiled classes of the test classpath)
 * in an embedded Jetty, started once per test run on a free port of localhost, with the system
 * properties of <code>mvn jetty:run</code>. {@link Client} sends requests with cookies.
 */
public final class WebAppServer
{
    /** The context path of the web application. */
    public static final String CONTEXT_PATH = "/iw-cc";

    private static Server server;
    private static int port;

    private WebAppServer()
    {
    }

    /**
     * Starts the server on first use.
     * @return the base URL of the web application, e.g. http://localhost:12345/iw-cc
     */
    public static synchronized String baseUrl()
    {
        if (server == null)
        {
            start();
        }
        return "http://localhost:" + port + CONTEXT_PATH;
    }

    private static void start()
    {
        File root = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
        setDefault("iw.home", new File(root, "stubs/home").getPath());
        setDefault("iw.client.config.path", new File(root, "src/main/webapp/WEB-INF/conf").getPath());
        Server s = new Server();
        ServerConnector connector = new ServerConnector(s);
        connector.setHost("localhost");
        connector.setPort(pointTheWorkflowEngineHere());
        s.addConnector(connector);
        WebAppContext webapp = new WebAppContext();
        webapp.setContextPath(CONTEXT_PATH);
        webapp.setResourceBase(new File(root, "src/main/webapp").getPath());
        webapp.setParentLoaderPriority(true);
        webapp.setThrowUnavailableOnStartupException(true);
        webapp.setAttribute("org.eclipse.jetty.containerInitializers",
                Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
        s.setHandler(webapp);
        try
        {
            s.start();
        }
        catch (Exception e)
        {
            throw new IllegalStateException("the web application did not start", e);
        }
        server = s;
        port = connector.getLocalPort();
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                try
                {
                    server.stop();
                }
                catch (Exception ignore)
                {
                    // the JVM ends anyway
                }
            }
        });
    }

    /**
     * A client signed in as a seed user (the password is the user name), through the start command.
     * @param user the user name
     * @return the client, holding the IWAUTH cookie
     * @throws IOException on a connection failure
     */
    public static Client signIn(String user) throws IOException
    {
        Client client = new Client();
        Response r = client.post("/command/iw.teamsite.util.parameterized_forward", "iw_user", user, "iw_password", user);
        if (client.getCookie("IWAUTH") == null)
        {
            throw new IllegalStateException("sign-in of " + user + " failed: " + r);
        }
        return client;
    }

    /**
     * An SDK client of the running program's content server, to check the store state a job left.
     * @param user a seed user (the password is the user name)
     * @return the client
     * @throws Exception when the sign-in fails
     */
    public static com.melvaza.cssdk.common.CSClient sdk(String user) throws Exception
    {
        baseUrl();
        return com.melvaza.ui.teamsite.auth.CSClientContext.getFactory()
                .getClient(user, "", user, java.util.Locale.ENGLISH, "iw-cc", null);
    }

    /**
     * The workflow engine has URL tasks run by the program at iw.cfg's [workflow] url_task_server: on the test home,
     * a free port written there before the start (the seed's URL tasks run as soon as the program answers). The mail
     * tasks read [iwsend_mail] mailserver once: another free port, for MailNotificationTasksTest's SMTP sink.
     * @return that port, or 0 (any) on another home
     */
    private static int pointTheWorkflowEngineHere()
    {
        File config = new File(System.getProperty("iw.home"), "iw.cfg");
        if (!config.getParentFile().getName().equals("test-home"))
        {
            return 0;
        }
        try
        {
            int free = freePort();
            String text = FileUtils.readFileToString(config, "UTF-8")
                    .replaceAll("(?m)^mailserver=.*$", "mailserver=localhost:" + freePort());
            String line = "url_task_server=localhost:" + free;
            text = text.contains("url_task_server=") ? text.replaceAll("(?m)^url_task_server=.*$", line)
                    : text + "\n[workflow]\n" + line + "\n";
            FileUtils.writeStringToFile(config, text, "UTF-8");
            return free;
        }
        catch (IOException e)
        {
            throw new IllegalStateException("cannot point the workflow engine at the test server", e);
        }
    }

    private static int freePort() throws IOException
    {
        ServerSocket probe = new ServerSocket(0);
        int free = probe.getLocalPort();
        probe.close();
        return free;
    }

    private static void setDefault(String name, String value)
    {
        if (System.getProperty(name) == null)
        {
            System.setProperty(name, value);
        }
    }

    /**
     * An HTTP response.
     */
    public static final class Response
    {
        /** The status code. */
        public final int status;
        /** The body as text. */
        public final String body;
        /** The Location header, or null. */
        public final String location;

        Response(int status, String body, String location)
        {
            this.status = status;
            this.body = body;
            this.location = location;
        }

        /** {@inheritDoc} */
        public String toString()
        {
            return status + (location == null ? "" : " -> " + location) + "\n" + body;
        }
    }

    /**
     * A browser-like client that keeps the cookies it receives; it does not follow redirects.
     */
    public static final class Client
    {
        private final Map<String, String> cookies = new LinkedHashMap<String, String>();

        /**
         * @param path a path below the context path, e.g. "/command/x?a=b"
         * @return the response
         * @throws IOException on a connection failure
         */
        public Response get(String path) throws IOException
        {
            return send("GET", path, null);
        }

        /**
         * @param path a path below the context path
         * @param params name, value, name, value, ... sent as a form
         * @return the response
         * @throws IOException on a connection failure
         */
        public Response post(String path, String... params) throws IOException
        {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < params.length; i += 2)
            {
                form.append(form.length() == 0 ? "" : "&").append(encode(params[i])).append('=').append(encode(params[i + 1]));
            }
            return send("POST", path, form.toString());
        }

        /**
         * @param name a cookie name
         * @return the value the client holds, or null
         */
        public String getCookie(String name)
        {
            return cookies.get(name);
        }

        /**
         * A connection carrying the client's cookies and the given request headers, for calls the other methods do not
         * make (e.g. the launchpad's header-driven ones); the caller writes a body if any and reads the response.
         * @param path a path below the context path
         * @param headers name, value, name, value, ...
         * @return the connection, not yet connected (POST when the caller sets doOutput)
         * @throws IOException on a connection failure
         */
        public HttpURLConnection open(String path, String... headers) throws IOException
        {
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
            c.setInstanceFollowRedirects(false);
            if (!cookies.isEmpty())
            {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : cookies.entrySet())
                {
                    sb.append(sb.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
                }
                c.setRequestProperty("Cookie", sb.toString());
            }
            for (int i = 0; i + 1 < headers.length; i += 2)
            {
                c.setRequestProperty(headers[i], headers[i + 1]);
            }
            return c;
        }

        private Response send(String method, String path, String form) throws IOException
        {
            HttpURLConnection c = open(path);
            c.setRequestMethod(method);
            if (form != null)
            {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = c.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = c.getResponseCode();
            List<String> setCookies = c.getHeaderFields().get("Set-Cookie");
            if (setCookies != null)
            {
                for (String sc : setCookies)
                {
                    keepCookie(sc);
                }
            }
            InputStream in = (status >= 400) ? c.getErrorStream() : c.getInputStream();
            String body = "";
            if (in != null)
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;)
                {
                    bos.write(buf, 0, n);
                }
                in.close();
                body = bos.toString("UTF-8");
            }
            return new Response(status, body, c.getHeaderField("Location"));
        }

        private void keepCookie(String header)
        {
            String[] parts = header.split(";");
            int eq = parts[0].indexOf('=');
            if (eq <= 0)
            {
                return;
            }
            String name = parts[0].substring(0, eq).trim();
            String value = parts[0].substring(eq + 1).trim();
            boolean expired = value.length() == 0 || value.equals("\"\"");
            for (int i = 1; i < parts.length; i++)
            {
                String p = parts[i].trim().toLowerCase();
                if (p.equals("max-age=0") || p.startsWith("expires=thu, 01-jan-1970") || p.startsWith("expires=thu, 01 jan 1970"))
                {
                    expired = true;
                }
            }
            if (expired)
            {
                cookies.remove(name);
            }
            else
            {
                cookies.put(name, value);
            }
        }

        private static String encode(String s) throws UnsupportedEncodingException
        {
            return URLEncoder.encode(s, "UTF-8");
        }
    }
}
