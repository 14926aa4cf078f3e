/*
 * Adds an editable flag, true unless set otherwise, to the view column tag it extends.
 */
package com.melvaza.ui.teamsite.workflow;

import com.melvaza.ui.base.widget.ViewcolumnTag;

public class AttributeConfig extends ViewcolumnTag
{
	private boolean isEditable = true; // default to editable
	
	public boolean getEditable()
	{
		return isEditable;
	}
	
	public void setEditable(boolean editable)
	{
		isEditable = editable;
	}
}
