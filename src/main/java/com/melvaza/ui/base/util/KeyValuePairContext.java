package com.melvaza.ui.base.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * Pairs bound from the parallel multi-valued parameters <code>&lt;id&gt;.key</code> and
 * <code>&lt;id&gt;.value</code>: the i-th key goes with the i-th value (missing values are "").
 */
public class KeyValuePairContext extends AbstractContext
{
    private String[] keys = new String[0];
    private String[] values = new String[0];

    /** @return <code>{ key, value }</code> */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] { new ParamProperty("keys", "key"), new ParamProperty("values", "value") };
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
     * @param keys the keys
     */
    public void setKeys(String[] keys)
    {
        this.keys = (keys == null) ? new String[0] : keys;
    }

    /**
     * @param values the values
     */
    public void setValues(String[] values)
    {
        this.values = (values == null) ? new String[0] : values;
    }

    /** @return key to value, in order; never null */
    public Map getKeyValues()
    {
        Map m = new LinkedHashMap();
        for (int i = 0; i < keys.length; i++)
        {
            m.put(keys[i], i < values.length ? values[i] : "");
        }
        return m;
    }

    /** @return the Map.Entry elements of getKeyValues() */
    public Iterator getEntries()
    {
        return getKeyValues().entrySet().iterator();
    }
}
