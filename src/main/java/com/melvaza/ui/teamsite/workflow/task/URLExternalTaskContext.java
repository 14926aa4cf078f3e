/*
 * Collects every request parameter into a Hashtable that URLExternalTaskCommand hands to the
 * external task handler, keyed by parameter name with a String array of all its values.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class URLExternalTaskContext implements Context 
{
    private final static Log LOGGER = LogFactory.getLog(URLExternalTaskContext.class);
    Hashtable params = new Hashtable();
    
    public boolean doBeanInitialize() 
    {
        return false;
    }
    
    // Move all of the user parameters to a hashtable.
    // This gives the user access to all URL parameters.
    public void create(String id, Context.ScopeAccess scope) throws ContextValidationException
    {
  	    try
  	    {	  	
  	    	// Multi-valued parameters keep all their values; a null array would make Hashtable.put
  	    	// throw, which is caught below and rethrown as ContextValidationException.
  	    	String[] keys = scope.getRequestScope().getParameterNames(null);
  	    	for(int i=0; i<keys.length; i++)
  	    	{
  	    		String[] values = scope.getRequestScope().getParameterValues(null, keys[i]);
             	params.put(keys[i], values);
  	    	}
        }
        catch(Exception e)
        {
        	LOGGER.error(e);
        	throw new ContextValidationException(e.getMessage());
        }
    }
    
    public Hashtable getParams()
    {
    	return params;
    }
}
