package com.melvaza.ui.base.config;

/**
 * Parsing of configured values.
 */
public final class ConfigUtils
{
    private ConfigUtils()
    {
    }

    /**
     * @param value "true" or "false" in any case
     * @param dflt the value for null, blank or anything else
     * @return the parsed value
     */
    public static boolean getAsBoolean(String value, boolean dflt)
    {
        if (value == null)
        {
            return dflt;
        }
        String v = value.trim();
        if ("true".equalsIgnoreCase(v))
        {
            return true;
        }
        if ("false".equalsIgnoreCase(v))
        {
            return false;
        }
        return dflt;
    }

    /**
     * Parses a duration <code>&lt;n&gt;[ms|s|m|h|d]</code>; a bare number is seconds, "-1" or
     * "infinite" is Long.MAX_VALUE.
     * @param value the configured value
     * @param dflt the value for null or anything that cannot be parsed
     * @return the duration in milliseconds
     */
    public static long getAsDurationInMillis(String value, long dflt)
    {
        if (value == null)
        {
            return dflt;
        }
        String v = value.trim().toLowerCase();
        if (v.length() == 0)
        {
            return dflt;
        }
        if ("-1".equals(v) || "infinite".equals(v))
        {
            return Long.MAX_VALUE;
        }
        long factor = 1000L;
        String number = v;
        if (v.endsWith("ms"))
        {
            factor = 1L;
            number = v.substring(0, v.length() - 2);
        }
        else if (v.endsWith("s"))
        {
            number = v.substring(0, v.length() - 1);
        }
        else if (v.endsWith("m"))
        {
            factor = 60L * 1000L;
            number = v.substring(0, v.length() - 1);
        }
        else if (v.endsWith("h"))
        {
            factor = 60L * 60L * 1000L;
            number = v.substring(0, v.length() - 1);
        }
        else if (v.endsWith("d"))
        {
            factor = 24L * 60L * 60L * 1000L;
            number = v.substring(0, v.length() - 1);
        }
        try
        {
            long n = Long.parseLong(number.trim());
            if (n < 0)
            {
                return dflt;
            }
            return n * factor;
        }
        catch (NumberFormatException e)
        {
            return dflt;
        }
    }
}
