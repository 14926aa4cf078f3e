package com.melvaza.ui.base.util;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * A tri-state flag bound from the parameter <code>&lt;id&gt;.flag</code>; null means "not given".
 */
public class BooleanContext extends AbstractContext
{
    private Boolean flag = null;

    /** A flag that is not given. */
    public BooleanContext()
    {
    }

    /** @return <code>{ flag }</code> */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] { new ParamProperty("flag") };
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

    /** @return the flag, null if not given */
    public Boolean getFlag()
    {
        return flag;
    }

    /**
     * @param f the flag
     */
    public void setFlag(Boolean f)
    {
        this.flag = f;
    }

    /** @return true if the flag was given */
    public boolean isDefined()
    {
        return flag != null;
    }

    /** @return true if the flag is true */
    public boolean isTrue()
    {
        return Boolean.TRUE.equals(flag);
    }

    /** @return true if the flag is false */
    public boolean isFalse()
    {
        return Boolean.FALSE.equals(flag);
    }
}
