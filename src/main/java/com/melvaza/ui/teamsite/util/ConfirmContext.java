/*
 * Holds a single confirm flag in a Context; the flag starts true and changes only through
 * setConfirm, creation does nothing, and bean initialization always reports true.
 */
package com.melvaza.ui.teamsite.util;

import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;

public class ConfirmContext implements Context
{
    public static final String PARAM_NAME = "confirm";

    private boolean confirm = true;
    
    public boolean doBeanInitialize()
    {
        return true;
    }    

    public void create(String id, Context.ScopeAccess scope) throws ContextValidationException
    {
        // currently we never throw an exception in this method
    }
    
    public boolean isConfirm()
    {
        return confirm;
    }
    
    public void setConfirm(boolean value)
    {
        this.confirm = value;
    }
}
