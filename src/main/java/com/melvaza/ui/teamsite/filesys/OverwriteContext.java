package com.melvaza.ui.teamsite.filesys;

import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.util.BooleanContext;

/**
 * Context containing an overwrite flag.  That is, when {@link #setOverwrite}
 * is set <code>true</code>, it indicates that the object/association this relates to is to be
 * overwritten by the next operation that this context relates to.
 * 
 * 
 */
public class OverwriteContext extends BooleanContext
{
	/**
	 * Parameter name for the overwrite flag.
	 */
	public static final String PARAM_NAME = "overwrite";

    /**
     * Returns the parameter names required by this context.
     */    
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] { new ParamProperty(PARAM_NAME) };
    }
    
    /**
     * Returns <code>true</code> if the user overwrites this association.
     */
    public boolean isOverwrite()
    {
        // An undefined flag reads as false, so callers need not check hasOverwrite first.
        return isDefined() && getFlag();
    }
    
    /**
     * Sets whether the user intends to overwrite this association.
     */
    public void setOverwrite(boolean overwrite)
    {
        setFlag(new Boolean(overwrite));
    }
    
    /**
     * Returns <code>true</code> if this context has an overwrite flag.
     */
    public boolean hasOverwrite()
    {
        // Tells "never given" apart from an explicit false, which isOverwrite reports the same
        // way.
        return isDefined();
    }
}
