package com.melvaza.ui.base.command;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The <code>param</code> values the configuration sets for one command.
 */
public class CommandParameters
{
    private final Map values;

    /**
     * @param values parameter name to value
     */
    public CommandParameters(Map values)
    {
        this.values = (values == null) ? Collections.EMPTY_MAP : new HashMap(values);
    }

    /**
     * @param name the parameter name
     * @return the configured value, or null
     */
    public String getParameter(String name)
    {
        return (String) values.get(name);
    }
}
