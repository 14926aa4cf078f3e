package com.melvaza.ui.teamsite.filesys;

import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.widget.config.UIPreferenceContextBase;

/**
 * Context holding the expansion state of a node in hierbrowser (leftnav),
 * falling back to the UI preference when it was not set.
 *   
 */
public class ExpandContext extends UIPreferenceContextBase {
    // parameter name, "expand"
    public static final String PARAM_NAME = "expand";
    
    // true if the node should be expanded;
    // null means the value from the uiprefs element is used
    private Boolean expand = null;     
    
    /**
     * "expand" is the only parameter name; no other names are passed.
     */
    public ExpandContext() {
        super(new String[]{PARAM_NAME}, new String[0]);        
    }

    public boolean doBeanInitialize() {
        return true;
    }

    public ParamProperty[] getNeededProperties() {
        return new ParamProperty[] { new ParamProperty(PARAM_NAME, PARAM_NAME)};
    }

    @Override
    public void create(final String id, final Context.ScopeAccess scope) 
                                        throws ContextValidationException {
        super.create(id, scope);
    }
       
    /**
     * Until setExpand is called, the "expand" preference is used, with true as its default.
     */
    public boolean isExpand() {
        return isDefined()? expand.booleanValue() : getPrefValue(PARAM_NAME, true);
    }
    
    /**
     * After any call, isDefined is true and the preference is no longer consulted.
     */
    public void setExpand(final boolean value) {        
        expand = value? Boolean.TRUE : Boolean.FALSE;
    }
    
    /**
     * @return if setExpand was called
     */
    public boolean isDefined() {
        return expand != null;
    }
}
