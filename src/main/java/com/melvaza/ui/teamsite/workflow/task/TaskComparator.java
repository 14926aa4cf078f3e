package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSFieldNotInQueryException;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.teamsite.workflow.WFQuery;

import java.util.Comparator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Comparator object used for sorting of CSTask objects on any CSTask field.
 */
public class TaskComparator implements Comparator
{
    /**
     * Logger for this class.
     */
    private static final Log LOGGER = LogFactory.getLog(TaskComparator.class);

    /**
     * The sort key.
     */
    private String key;
    /**
     * True only when the type argument is exactly "date"; then variable values are compared as
     * parsed dates, otherwise as strings.
     */
    private boolean isDate;
    public static String CONFLICT = "conflict";

    /**
     * Creates a new TaskComparator object.
     * @param attr the attribute used for sorting
     */
    public TaskComparator(String attr)
    {
        this(attr, null);
    }

    public TaskComparator(String attr, String type)
    {
        key = attr;
        isDate = (type != null && type.equals("date")) ? true: false;
    }

    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2)
    {
        // A null or empty key makes every pair equal, so a stable sort keeps the input order.
        if ((key == null) || (key.length() == 0))
        {
            return 0;
        }
        CSTask obj1 = (CSTask)o1;
        CSTask obj2 = (CSTask)o2;

        int compResult=0;
        try
        {
            // Key names match case-insensitively; any key not listed here is read as a workflow
            // variable name.
            if ("needsattention".equalsIgnoreCase(key))
            {
            	compResult = compareConflictTask(obj1, obj2);
            }
            else if ("id".equalsIgnoreCase(key))
                {
            	compResult = compareId(obj1, obj2);
            }
            else if ("ownedby".equalsIgnoreCase(key))
            {
            	compResult = compareOwner(obj1, obj2);
            }
            else if ("wfownedby".equalsIgnoreCase(key))
            {
            	compResult = compareWFOwner(obj1, obj2);
            }
            else if ("activationtime".equalsIgnoreCase(key))
            {
            	compResult = compareActivationTime(obj1, obj2);
            }
            else if ("active".equalsIgnoreCase(key))
            {
            	compResult = compareActive(obj1, obj2);
            }
            else if ("description".equalsIgnoreCase(key))
            {
            	compResult = compareDescription(obj1, obj2);
            }
            else if ("type".equalsIgnoreCase(key))
            {
            	compResult = compareTaskType(obj1, obj2);
            }
            else if ("name".equalsIgnoreCase(key))
            {
            	compResult = compareName(obj1, obj2);
            }
            else if ("workflow".equalsIgnoreCase(key))
            {
            	compResult = compareWorkflowId(obj1, obj2);
            }
            else
            {
            	compResult = compareEA(obj1, obj2);
            }
            return compResult;
        }
        catch (CSException cse)
        {
            // An SDK failure on either task makes the pair compare equal instead of aborting the
            // sort.
            LOGGER.warn("Failed to compare tasks on attribute '" + key + "'", cse);
            return 0;
        }
    }

    //
    // Return true if this comparator and the given one
    // compare on the same attribute.
    public boolean equals(Object obj)
    {
        if (obj instanceof TaskComparator)
        {
            TaskComparator other = (TaskComparator)obj;
            // Equality depends only on the key; the date flag is not compared.
            return key.equals(other.key);
        }
        return false;
    }

   /**
    * compares two CSUser objects
    *
    * @param u1 a CSUser object
    * @param u2 another CSUser object
    * @return the comparison result
    */
    protected int compareUser(CSUser u1, CSUser u2)
        throws CSException
    {
        // Orders users by short name, case-sensitively.
        return u1.getShortName().compareTo(u2.getShortName());
    }

    /**
     * compares descriptions of two CSTask objects
     *
     * @param obj1 a CSTask object
     * @param obj2 another CSTask object
     * @return the comparison result
     */
    protected int compareDescription(CSTask obj1, CSTask obj2)
        throws CSException
    {
        return obj1.getDescription().compareTo(obj2.getDescription());
    }

    /**
     * compares the ID-s of two CSTask objects
     *
     * @param obj1 a CSTask object
     * @param obj2 another CSTask object
     * @return the comparison result
     */
    protected int compareId(CSTask obj1, CSTask obj2)
        throws CSException
    {
        return obj1.getId() - obj2.getId();
    }

    /**
     * compares the worklfow-id-s of two CSTask objects
     * Note: ambiguity in SDK terminology: workflow ID is the ID of
     * the workflow instance.
     * @param obj1 a CSTask object
     * @param obj2 another CSTask object
     * @return the comparison result
     */
    protected int compareWorkflowId(CSTask obj1, CSTask obj2)
        throws CSException
    {
        return obj1.getWorkflowId() - obj2.getWorkflowId();
    }

    /**
     * compares names of two CSTask objects
     *
     * @param obj1 a CSTask object
     * @param obj2 another CSTask object
     * @return the comparison result
     */
    protected int compareName(CSTask obj1, CSTask obj2)
        throws CSException
    {
        return obj1.getName().compareTo(obj2.getName());
    }

    /**
     * compares owners of two CSTask objects
     *
     * @param obj1 a CSTask object
     * @param obj2 another CSTask object
     * @return the comparison result
     */
    protected int compareOwner(CSTask obj1, CSTask obj2)
        throws CSException
    {
        return compareUser(obj1.getOwner(), obj2.getOwner());
    }

    /**
     * compares activation status of two CSTask objects
     *
     * @param obj1 a CSTask object
     * @param obj2 another CSTask object
     * @return the comparison result
     */
    protected int compareActive(CSTask obj1, CSTask obj2)
        throws CSException
    {
        // Active maps to 0 and inactive to 1, so active tasks come first in ascending order.
        int a1 = obj1.isActive()?0:1;
        int a2 = obj2.isActive()?0:1;
        return a1 - a2;
    }

    /**
     * compares activation time of two CSTask objects
     *
     * @param obj1 a CSTask object
     * @param obj2 another CSTask object
     * @return the comparison result
     */
    protected int compareActivationTime(CSTask obj1, CSTask obj2)
        throws CSException
    {
        // Tasks without an activation date sort before dated ones.
        if (obj1.getActivationDate() == null)
        {
            return (obj2.getActivationDate() == null) ? 0 : -1;
        }
        if (obj2.getActivationDate() == null) return 1;
        return obj1.getActivationDate().compareTo(obj2.getActivationDate());
    }

    /**
     * compares workflow-owners of two CSTask objects
     *
     * @param obj1 a CSTask object
     * @param obj2 another CSTask object
     * @return the comparison result
     */
    protected int compareWFOwner(CSTask obj1, CSTask obj2)
        throws CSException
    {
      return compareUser(obj1.getWorkflow().getOwner(), obj2.getWorkflow().getOwner());
    }

    /**
     * compares types of two CSTask objects
     *
     * @param obj1 a CSTask object
     * @param obj2 another CSTask object
     * @return the comparison result
     */
    protected int compareTaskType(CSTask obj1, CSTask obj2)
        throws CSException
    {
        // Orders by the kind's string form, so the order follows the labels rather than the kind
        // values.
        String a1 = TaskContext.kindAsString(obj1.getKind());
        String a2 = TaskContext.kindAsString(obj2.getKind());
        return a1.compareTo(a2);
    }

    /**
     * compares the conflict-state of two CSTask objects
     *
     * @param obj1 a CSTask object
     * @param obj2 another CSTask object
     * @return the comparison result
     */
  	  protected int compareConflictTask(CSTask obj1, CSTask obj2)
  	      throws CSException
  	  {
  	  	  // Any non-empty value counts as flagged and its content is not compared; flagged tasks
  	  	  // sort after unflagged ones.
  	  	  String a1 = obj1.getNeedsAttention();
  	  	  String a2 = obj2.getNeedsAttention();
  	  	  if ((a1 != null) && (a1.length() > 0)) {
  	  	  	if ((a2 != null) && (a2.length() > 0)) {
  	  	  		return 0;
  	  	  	}
  	  	  	return 1;
  	  	  }
  	  	  if ((a2 != null) && (a2.length() > 0)) {
  	  	  	return -1;
  	  	  }
  	  	  return 0;
  	  }


    /**
     * compares the specified environment attribute of two CSTask objects
     *
     * @param obj1 a CSTask object
     * @param obj2 another CSTask object
     * @return the comparison result
     */
    protected int compareEA(CSTask obj1, CSTask obj2)
        throws CSException
    {
        // A variable not included in the query counts as absent instead of failing the comparison.
        String ea1 = null;
        String ea2 = null;
        try {
            ea1 = obj1.getVariable(key);
        }
        catch (CSFieldNotInQueryException ex) {
        }
        try {
            ea2 = obj2.getVariable(key);
        }
        catch (CSFieldNotInQueryException ex) {
        }
        // Empty values count as absent, and absent values sort after present ones, the reverse of
        // the activation-time rule.
        if ("".equals(ea1)) ea1 = null;
        if ("".equals(ea2)) ea2 = null;


        if ((ea1 == null) && (ea2 == null)) return 0;
        if (ea1 == null) return 1;
        if (ea2 == null) return -1;

        if (isDate) {
            // Values for which dateValueOf returns null also sort last.
            Long date1 = WFQuery.dateValueOf(ea1);
            Long date2 = WFQuery.dateValueOf(ea2);

            if ((date1 == null) && (date2 == null)) return 0;
            if (date1 == null) return 1;
            if (date2 == null) return -1;

            return date1.compareTo(date2);
        }
        else {
            // Plain case-sensitive string order, so "10" sorts before "9".
            return ea1.compareTo(ea2);
        }
    }

    //
    // Output for debugging, logging,..
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append(" { attribute = " + key + "'}");
        return (sb.toString());
    }

}
