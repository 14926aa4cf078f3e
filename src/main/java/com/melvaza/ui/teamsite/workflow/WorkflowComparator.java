package com.melvaza.ui.teamsite.workflow;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSFieldNotInQueryException;
import com.melvaza.cssdk.workflow.CSWorkflow;

import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * General-purpose comparator class for CSWorkflow objects
 * Can be used to sort both collections and arrays
 */
public class WorkflowComparator implements Comparator
{
    private static final Log LOGGER = LogFactory.getLog(WorkflowComparator.class);
    
    public static final int ATTR_NULL            =  0;
    public static final int ATTR_ACTIVATION_DATE =  1;
    public static final int ATTR_CREATOR         =  2;
    public static final int ATTR_DESCRIPTION     =  3;
    public static final int ATTR_ID              =  4;
    public static final int ATTR_NAME            =  5;
    public static final int ATTR_OWNER           =  6;
    public static final int ATTR_ACTIVE          =  7;
    
    // NOTE: this should always be equal to the last valid attribute number
    public static final int ATTR_LAST            =  7;
    
    /**
     * A value of -1 means the name is looked up as a workflow variable.
     */
    public static final int ATTR_EXTENDED_ATTR   = -1;
    
	// Which attribute to compare: holds the correct variable name for indexing into the array of first class attribute types
    private int    compareType;
    
    // If we are doing an extended attribute (NOT a first class attribute), this 
    // holds the variable name that we will look up in each workflow
    private String compareAttr;
	// whether or not the extended attribute is a date, 
	// according to its descriptor
	private boolean isDate;
	
    /**
     * Indexed by the ATTR_* constants and sized ATTR_LAST+1. A new constant above ATTR_LAST needs
     * ATTR_LAST raised, or this static block throws ArrayIndexOutOfBoundsException.
     */
    private static String[] firstClassAttrs = new String[ATTR_LAST+1];
    static
    {
	    // Slot 0 stays null, so no name matches it in the constructor loop. Only a null or empty
	    // attribute selects ATTR_NULL.
	    firstClassAttrs[ATTR_NULL]            = null;
	    firstClassAttrs[ATTR_ACTIVATION_DATE] = "activationtime";
	    firstClassAttrs[ATTR_CREATOR]         = "creator";
	    firstClassAttrs[ATTR_DESCRIPTION]     = "description";	    
	    firstClassAttrs[ATTR_ID]              = "id";
	    firstClassAttrs[ATTR_NAME]            = "name";
	    firstClassAttrs[ATTR_OWNER]           = "ownedby";
	    firstClassAttrs[ATTR_ACTIVE]		  = "active";
	}
    
    /**
     * @param attribute The name of the attribute to use for the comparison --
     *             one of the first class attribute names, null or empty
     *             (no ordering), or any variable name to try
     *             to look up in each CSWorkflow
     * @param locale The locale
     */
    public WorkflowComparator(String attribute, Locale locale)
    {
    	this(attribute, locale, null);
    }
    
    /**
     * @param attribute The name of the attribute to use for the comparison --
     *             one of the first class attribute names, null or empty
     *             (no ordering), or any variable name to try
     *             to look up in each CSWorkflow
     * @param locale The locale
     * @param type The type of the field, according to the variable's descriptor.
     *             Pass "date" if it is a date attribute, anything else if not, or null
     *             if you don't know.
     */
    public WorkflowComparator(final String attribute, final Locale locale, final String type)
    {
        // Find out which attribute to compare based on a string input:
    	compareType = ATTR_EXTENDED_ATTR;
        compareAttr = null;

        // ATTR_NULL makes every pair equal, so a stable sort keeps the input order.
        if (attribute == null || attribute.equals(""))
        {
            compareType = ATTR_NULL;
        }
        else
        {
            for (int i=0; i<firstClassAttrs.length; i++)
            {
                // Matching is exact and case-sensitive. The first match wins.
                if (attribute.equals(firstClassAttrs[i]))
                {
                    compareType = i;
                    break;
                }
            }
        }

        // If we're not comparing a first class attribute, let's keep the name of 
        // the one we are comparing:
        if (compareType == ATTR_EXTENDED_ATTR)
        {
            // Any unrecognised name, including a differently cased first class name, becomes a
            // variable lookup.
            compareAttr = attribute;
        }
        
        // find out whether or not the attribute is a date:
        isDate = (type!=null) && (type.equals("date"));
    }
    
    /**
     * Note that the two Objects passed into this method MUST be CSWorkflow objects
     */
	public int compare(Object o1, Object o2)
	{
        // Both arguments must be CSWorkflow, or this throws ClassCastException.
        CSWorkflow wf1 = (CSWorkflow)o1;
        CSWorkflow wf2 = (CSWorkflow)o2;

        try
		{
		    switch(compareType)
		    {
				case ATTR_NULL:
				    // Nothing comes before nothing
				    return 0;					    
				    
				case ATTR_ACTIVATION_DATE:
				    return compareActivationTime(wf1, wf2);
				    					    
				case ATTR_CREATOR:
				    return compareCreator(wf1, wf2);
				    
				case ATTR_DESCRIPTION:
				    return compareDescription(wf1, wf2);
				    					    
				case ATTR_ID:
				    return compareId(wf1, wf2);
				    					    
				case ATTR_NAME:
				    return compareName(wf1, wf2);
				    					    
				case ATTR_OWNER:
				    return compareOwner(wf1, wf2);
				
				case ATTR_ACTIVE: 
				    return compareActive(wf1, wf2);
				
				case ATTR_EXTENDED_ATTR:
				    return compareVariable(wf1, wf2);
				    					    
				default:
				{
				    LOGGER.error( "compare(): unknown compare type -- " + this.compareAttr);
				    // Fallback ordering by id for a compareType outside the known constants.
				    return compareId( wf1, wf2 );
				}        
		    }
		}
		catch (CSException cse)
		{
		    LOGGER.error("compare(): Unexpected Content Services exception", cse);
		    // Comparator.compare cannot throw checked exceptions, so the CSException is wrapped.
		    // Only its message is kept; the full exception is logged just above.
		    throw new RuntimeException( cse.getMessage() );
		}
	}

	////////////////////////
	// Comparison routines:
	////////////////////////

	protected int compareUser(CSUser u1, CSUser u2) throws CSException
	{
	    // Users order by short name with case-sensitive String order.
	    return u1.getShortName().compareTo( u2.getShortName() );
	}
	
	protected int compareActivationTime(CSWorkflow wf1, CSWorkflow wf2) throws CSException
	{
		return wf1.getActivationDate().compareTo( wf2.getActivationDate() );
	}
	
	protected int compareCreator(CSWorkflow wf1, CSWorkflow wf2) throws CSException
	{
	    return compareUser( wf1.getCreator(), wf2.getCreator() );
	}
	
	protected int compareDescription(CSWorkflow wf1, CSWorkflow wf2) throws CSException
	{
	    return wf1.getDescription().compareTo( wf2.getDescription() );
	}
	
	protected int compareId(CSWorkflow wf1, CSWorkflow wf2) throws CSException
	{
	    return wf1.getId() - wf2.getId();
	}
	
	protected int compareName(CSWorkflow wf1, CSWorkflow wf2) throws CSException
	{
	    return wf1.getName().compareTo( wf2.getName() );
	}
	
	protected int compareOwner(CSWorkflow wf1, CSWorkflow wf2) throws CSException
	{
	    return compareUser( wf1.getOwner(), wf2.getOwner() );
	}
	
	protected int compareActive(CSWorkflow wf1, CSWorkflow wf2) throws CSException
	{
		// active jobs have lower values than inactive ones:
		int a1 = wf1.isActive() ? 0 : 1;
		int a2 = wf2.isActive() ? 0 : 1;
		// Example: active vs inactive gives 0 - 1 = -1, so active workflows sort first.
		return a1 - a2;
	}
	
	protected int compareVariable(CSWorkflow wf1, CSWorkflow wf2) throws CSException
	{
		String ea1 = null;
		String ea2 = null;
		
		try
		{
		    // A variable that was not fetched by the query counts as missing rather than as an
		    // error.
		    ea1 = wf1.getVariable(compareAttr);
		}
		catch( CSFieldNotInQueryException cfniqe )
		{
		}

		try
		{
		    ea2 = wf2.getVariable(compareAttr);
		}
		catch( CSFieldNotInQueryException cfniqe )
		{
		}

		// An empty value is treated the same as a missing one.
		if ((ea1 != null) && (ea1.equals("")))
		    ea1 = null;
		
		if ((ea2 != null) && (ea2.equals("")))
		    ea2 = null;		
		
		// Missing values always sort after present ones, e.g. ["b", null, "a"] sorts to a, b,
		// null. Non-date values compare in case-sensitive string order.
		if ((ea1 == null) && (ea2 == null))
		    return 0;
		else if (ea1 == null)
		    return 1;
		else if (ea2 == null)
		    return -1;
		else if (isDate)
		{
			// both variables are dates. convert them to
			// long and compare
			Long date1 = WFQuery.dateValueOf( ea1 );
			Long date2 = WFQuery.dateValueOf( ea2 );
			// unparseable dates sort last
			if (date1 == null && date2 == null)
				return 0;
			else if (date1 == null)
				return 1;
			else if (date2 == null)
				return -1;
			// Parsed dates compare numerically, so the order does not depend on how the strings
			// sort as text.
			return date1.compareTo(date2);
		}
		else
		    return ea1.compareTo( ea2 );
	}
}
