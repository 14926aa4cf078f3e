/*
 * Stands in for the maker's event-message library (message100): publishes events to a local event
 * log file. Each event is one line: millis, application id, priority, flags and the text, separated
 * by tabs.
 */
package com.melvaza.message100;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Appends event records to an event log file.
 */
public class TFilePublisher
{
    private static final Log LOGGER = LogFactory.getLog(TFilePublisher.class);

    /** open: success. */
    public static final int OK = 0;
    /** open: the file could not be opened for appending. */
    public static final int ERROR_OPEN = 1;

    private OutputStream out = null;
    private TApplicationInfo appInfo = null;

    /**
     * @return a new, unopened publisher
     */
    public static TFilePublisher getPublisher()
    {
        return new TFilePublisher();
    }

    /**
     * Opens the event log for appending, creating it and its folders if needed.
     *
     * @param file the event log file
     * @param info the publishing application
     * @return OK (0), or ERROR_OPEN if the file cannot be opened
     */
    public synchronized int open(File file, TApplicationInfo info)
    {
        try
        {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null)
            {
                parent.mkdirs();
            }
            out = new FileOutputStream(file, true);
            appInfo = info;
            return OK;
        }
        catch (IOException e)
        {
            LOGGER.error("Cannot open event log " + file, e);
            return ERROR_OPEN;
        }
    }

    /**
     * Appends one event record. Line breaks in the text are written as spaces.
     *
     * @param flags the message flags
     * @param priority the message priority
     * @param utf8Data the message text in UTF-8
     */
    public synchronized void publish(int flags, int priority, byte[] utf8Data)
    {
        if (out == null)
        {
            LOGGER.error("Event log is not open; event dropped.");
            return;
        }
        try
        {
            String text = new String(utf8Data, "UTF-8").replace('\r', ' ').replace('\n', ' ');
            String record = System.currentTimeMillis() + "\t" + appInfo.getAppId() + "\t" + priority + "\t" + flags
                + "\t" + text + "\n";
            out.write(record.getBytes("UTF-8"));
            out.flush();
        }
        catch (IOException e)
        {
            LOGGER.error("Cannot write to event log", e);
        }
    }

    /**
     * Closes the event log.
     */
    public synchronized void close()
    {
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (IOException e)
            {
                LOGGER.error("Cannot close event log", e);
            }
            out = null;
        }
    }
}
