package com.melvaza.ui.base.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * Filter conditions that commands collect as key/value pairs; nothing is bound from the request.
 */
public class FilteringContext extends AbstractContext
{
    private final Map keyValues = new LinkedHashMap();

    /** @return no mapping */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[0];
    }

    /** @return false */
    public boolean doBeanInitialize()
    {
        return false;
    }

    /** Nothing to check. {@inheritDoc} */
    public void create(String contextId, Context.ScopeAccess scope) throws ContextValidationException
    {
    }

    /**
     * @param key the key
     * @param value the value
     */
    public void addKeyValuePair(String key, String value)
    {
        keyValues.put(key, value);
    }

    /** @return key to value, in insertion order; never null */
    public Map getKeyValues()
    {
        return keyValues;
    }
}
