/*
 * Stand-in for the content server's client SDK (in-process stand-in): the workflow engine's runner of URL tasks. The
 * server runs a URL task by requesting the UI's url_external_task command for it, signed in as the job's owner.
 */
package com.melvaza.cssdk.workflow.impl;

import com.melvaza.cssdk.impl.Server;
import com.melvaza.cssdk.impl.Session;
import com.melvaza.cssdk.impl.WorkflowModel.Task;
import com.melvaza.serverutils100.IWConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * When a URL task (an external task with a ClassName variable) becomes active, a thread of its own requests
 * <code>http://&lt;[workflow] url_task_server of iw.cfg&gt;/iw-cc/command/iw.teamsite.workflow.task.url_external_task
 * ?taskid=&lt;id&gt;[&amp;&lt;the task's params&gt;]</code> with a new session of the job's owner as the IWAUTH cookie; the
 * command runs the class and takes the task's transition. While the UI does not answer yet (the server starts
 * before it), the request is tried again every 2 seconds for a minute.
 */
final class URLTaskRunner {
    /** The task variable naming the URL task class. */
    static final String CLASS_NAME = "ClassName";
    private static final Log LOGGER = LogFactory.getLog(URLTaskRunner.class);
    private static final int TRIES = 30;

    private URLTaskRunner() {
    }

    /** Requests the UI to run t, off the calling thread (which holds the server lock). */
    static void start(final Server server, Task t) {
        final int id = t.id;
        final String owner = t.job.owner;
        final String params = t.urlParams;
        Thread thread = new Thread("url-task-" + id) {
            public void run() {
                Session session = server.openSession(owner, "");
                try {
                    request(id, session.id, params);
                } finally {
                    session.end();
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private static void request(int id, String session, String params) {
        for (int i = 1; i <= TRIES; i++) {
            String address = IWConfig.getConfig().getString("workflow", "url_task_server", "localhost:8080");
            try {
                URL url = new URL("http://" + address + "/iw-cc/command/iw.teamsite.workflow.task.url_external_task?taskid="
                                  + id + (params == null || params.length() == 0 ? "" : "&" + params));
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setInstanceFollowRedirects(false);
                c.setRequestProperty("Cookie", "IWAUTH=" + session);
                int status = c.getResponseCode();
                InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
                IOUtils.closeQuietly(in);
                LOGGER.info("URL task " + id + " requested from " + address + ": HTTP " + status);
                return;
            } catch (IOException e) {
                LOGGER.debug("URL task " + id + ": " + address + " does not answer (" + e.getMessage() + ")");
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
        }
        LOGGER.warn("URL task " + id + " not run: the UI at [workflow] url_task_server of iw.cfg does not answer");
    }
}
