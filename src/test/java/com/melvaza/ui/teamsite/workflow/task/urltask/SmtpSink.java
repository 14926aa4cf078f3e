/*
 * Runs a minimal SMTP dialogue on a localhost port in its own daemon thread and stores each
 * message for tests to query. The accept loop in run hands each connection to talk. talk answers
 * every command and collects the addresses of RCPT lines. On DATA it reads up to the lone dot line
 * and saves the text prefixed by those addresses. The list of mails is shared between the server
 * thread and the test thread, so adding and searching both lock on the sink.
 */
package com.melvaza.ui.teamsite.workflow.task.urltask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A tiny SMTP server on a port of localhost that keeps every mail it receives (envelope recipients and the
 * message text, soft line breaks of quoted-printable joined).
 */
final class SmtpSink extends Thread
{
    private final ServerSocket socket;
    private final List<String> mails = new ArrayList<String>();

    SmtpSink(int port) throws IOException
    {
        // Backlog of 5, bound to the localhost address only.
        socket = new ServerSocket(port, 5, InetAddress.getByName("localhost"));
        // Daemon, so a sink that is never closed does not keep the test JVM running.
        setDaemon(true);
        // The socket is already bound, so a client that connects before the first accept waits in
        // the backlog.
        start();
    }

    /**
     * @param text a text the mail contains (e.g. a job name)
     * @return the mails received so far that contain it, "RCPT:&lt;recipients&gt;" first
     */
    synchronized List<String> mailsWith(String text)
    {
        List<String> found = new ArrayList<String>();
        for (String m : mails)
        {
            if (m.contains(text))
            {
                found.add(m);
            }
        }
        return found;
    }

    public void run()
    {
        while (!socket.isClosed())
        {
            try
            {
                Socket s = socket.accept();
                try
                {
                    talk(new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")),
                            new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
                }
                finally
                {
                    s.close();
                }
            }
            catch (IOException e)
            {
                // the next connection may do better
            }
        }
    }

    private void talk(BufferedReader in, Writer out) throws IOException
    {
        reply(out, "220 localhost test sink");
        StringBuilder rcpt = new StringBuilder("RCPT:");
        for (String line; (line = in.readLine()) != null;)
        {
            String cmd = line.toUpperCase();
            // This check is not chained to the ones below, so a RCPT line also falls to the final
            // else and gets 250 ok. Addresses are appended with no separator: RCPT TO:<a@x> then
            // RCPT TO:<b@x> gives RCPT:<a@x><b@x>.
            if (cmd.startsWith("RCPT"))
            {
                rcpt.append(line.substring(line.indexOf(':') + 1).trim());
            }
            if (cmd.startsWith("DATA"))
            {
                reply(out, "354 go on");
                StringBuilder data = new StringBuilder(rcpt).append("\n");
                for (String d; (d = in.readLine()) != null && !d.equals(".");)
                {
                    // A line ending in = loses the = and its line break, so it joins the next one:
                    // abc= then def gives abcdef followed by one newline.
                    data.append(d.endsWith("=") ? d.substring(0, d.length() - 1) : d + "\n");
                }
                // Locks the same monitor as mailsWith, which the test thread calls while this
                // thread adds.
                synchronized (this)
                {
                    mails.add(data.toString());
                }
                // Reset so the next message on the same connection starts with only its own
                // recipients.
                rcpt = new StringBuilder("RCPT:");
                reply(out, "250 kept");
            }
            else if (cmd.startsWith("QUIT"))
            {
                reply(out, "221 bye");
                return;
            }
            else
            {
                reply(out, "250 ok");
            }
        }
    }

    private static void reply(Writer out, String line) throws IOException
    {
        out.write(line + "\r\n");
        out.flush();
    }
}
