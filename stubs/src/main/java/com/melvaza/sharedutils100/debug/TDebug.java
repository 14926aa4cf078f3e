/*
 * Stands in for the maker's shared utilities library (sharedutils100): debug assertions. A failed
 * assertion is logged through commons-logging with a stack trace and never throws.
 */
package com.melvaza.sharedutils100.debug;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Assertions that log instead of stopping the caller, who carries on after a failed one.
 */
public final class TDebug
{
    private static final Log LOGGER = LogFactory.getLog(TDebug.class);

    private TDebug()
    {
    }

    /**
     * Logs an error with a stack trace when the condition is false.
     *
     * @param cond the condition that should hold
     */
    public static void ASSERT(boolean cond)
    {
        ASSERT(cond, null);
    }

    /**
     * Logs an error with the message and a stack trace when the condition is false.
     *
     * @param cond the condition that should hold
     * @param msg what went wrong, may be null
     */
    public static void ASSERT(boolean cond, String msg)
    {
        if (!cond)
        {
            String text = (msg == null) ? "assertion failed" : "assertion failed: " + msg;
            LOGGER.error(text, new AssertionError(text));
        }
    }
}
