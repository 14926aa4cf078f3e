/*
 * Keeps a selected item id under the parameter "sel". A positive value set on the object is used;
 * otherwise the stored preference is read, with -1 meaning no selection.
 */
package com.melvaza.ui.teamsite.workflow;

import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.widget.config.UIPreferenceContextBase;

public class SelectionContext extends UIPreferenceContextBase
{
    public static final String SELECT_ID_PARAM = "sel";
    public static final int INVALID_SELECTION = -1;
    private int selectID = INVALID_SELECTION;

    public SelectionContext()
    {
        super(new String[] { SELECT_ID_PARAM }, null);
    }

    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] { new ParamProperty("selection", SELECT_ID_PARAM) };
    }

    public void create(final String id, final Context.ScopeAccess scope)
            throws ContextValidationException
    {
        super.create(id, scope);
    }

    public void setSelection(final int id)
    {
        selectID = id;
    }

    public int getSelection()
    {
        // Zero and negative values count as unset, so setSelection(0) still falls back to the
        // preference, whose default is INVALID_SELECTION.
        if (selectID > 0)
        {
            return selectID;
        }
        return getPrefValue(SELECT_ID_PARAM, INVALID_SELECTION);
    }
}
