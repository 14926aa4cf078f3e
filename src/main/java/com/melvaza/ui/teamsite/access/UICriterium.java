/*
 * Decides whether a command is available by checking the current UI name from WhichUIContext
 * against a set of configured ids. Ids are gathered through setId and merge, and then optimize
 * turns them into an array. optimize also shares one instance among all criteria built with the
 * same ids in the same order. isAvailable reads that array, so it relies on optimize having run on
 * the instance it is called on.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.ui.base.command.config.CommandCriterium;
import com.melvaza.ui.base.context.ContextCreateException;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UICriterium implements CommandCriterium
{
	private List idList = new ArrayList();
	private String[] ids = null;
	/**
	 * Maps each key to the first instance optimized with it. For example, ids "a" then "b" give
	 * the key "*a*b", and "b" then "a" give a different key.
	 */
	private static final Map UI_CRITERIUMS = new HashMap();
	
	public void setId(String id)
	{
		idList.add(id);
	}

	/**
	 * We return true if no current UI is known or if any of the ids match it.
	 * @see com.melvaza.ui.base.command.config.CommandCriterium#isAvailable(com.melvaza.ui.base.context.ContextSet)
	 */
	public boolean isAvailable(ContextSet contextSet)
	{
		String currentUI = null;
		try
		{
			WhichUIContext whichUI = (WhichUIContext) contextSet.getContext(WhichUIContext.class, null, true);
			currentUI = whichUI.getWhichUI();
			if(currentUI == null)
			{
				return true;
			}
		} catch (ContextValidationException e)
		{
			// If the context cannot be validated or created, the command counts as available.
			return true;
		} catch (ContextCreateException e)
		{
			return true;
		}

		for(int i = 0; i < ids.length; i++)
		{
			if(currentUI.equals(ids[i]))
			{
				return true;
			}
		}
		
		return false;
	}

	public boolean canMerge()
	{
		return true;
	}

	public boolean merge(CommandCriterium criteriumToMerge)
	{
		if(!(criteriumToMerge instanceof UICriterium))
		{
			return false;
		}
		
		// Adds only ids not already present, keeping first-seen order, so merged duplicates do not
		// alter the key.
		Iterator i = ((UICriterium)criteriumToMerge).idList.iterator();
		while(i.hasNext())
		{
			String newId = (String)i.next();
			if(!idList.contains(newId))
			{
				idList.add(newId);
			}
		}
		
		return true;
	}

	public CommandCriterium optimize()
	{
		synchronized(UI_CRITERIUMS)
		{
			StringBuffer keyBuffer = new StringBuffer(10 * idList.size() + 10);
			for(int i = 0; i < idList.size(); i++)
			{
				keyBuffer.append("*");
				keyBuffer.append((String)idList.get(i));
			}
			String key = keyBuffer.toString();
			
			CommandCriterium sharedCriterium = (CommandCriterium) UI_CRITERIUMS.get(key);
			if(sharedCriterium != null)
			{
				return sharedCriterium;
			}
		
			// After this, idList is null, so setId or merge on this instance would fail.
			ids = (String[])idList.toArray(new String[idList.size()]);
			//we want to free the list memory up for the gc.
			idList = null;
			
			UI_CRITERIUMS.put(key, this);
			return this;
		}
	}

	public String toString(String indent)
	{
		String result = getClass().getName() + ": ";
		
		if(ids != null)
		{
			for(int i = 0; i < ids.length; i++)
			{
				result += "id=" + ids[i] + ((i == ids.length - 1) ? "" : ", ");
			}
		}
		result += " (" + hashCode() + ")";
		return result;
	}
}
