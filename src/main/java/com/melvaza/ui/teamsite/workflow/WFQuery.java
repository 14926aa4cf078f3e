package com.melvaza.ui.teamsite.workflow;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.sharedutils100.codec.XMLEntityCodec;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.teamsite.auth.CSAuthorizationManager;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An API for composing queries of the workflow data store.
 *
 * The purpose of this class is to allow a developer to compose a query in a
 * LIMITED fashion at runtime.  It is transformed into a workflow query XML
 * string (a taskquery or a wfquery document).
 */
public class WFQuery
{
   private static final Log LOGGER = LogFactory.getLog(WFQuery.class);
   
   /**
     * The value to match a parameter that is not set.
     */
    public static final String  NOUSER = "<no user>";
    
    /**
     * The value for the ID field.
     * Value: id
     */
    public static final String  ID = "id";

    /**
     * The value for the Description field.
     * Value: description
     */
    public static final String  DESCRIPTION = "description";
    
    /**
     * The value for the Owner field.
     * Value: ownedby
     */
    public static final String  OWNER = "ownedby";

    /**
     * The value for the Workflow Owner field.
     * Value: wfownedby
     */
    public static final String  WFOWNER = "wfownedby";
    
    /**
     * The value for the job's workflow ID.
     * Value: workflow
     */
    public static final String  WORKFLOW = "workflow";    

    /**
     * The value of the ID for the "Can be undone by" field.
     * Value: undoableby
     */
    public static final String  UNDOABLE = "undoableby";
    
    /**
     * The value of the ID for the "Shared By" field.
     * Value: sharedby
     */
    public static final String  SHAREDBY = "sharedby";

    /**
     * The value of the ID for the "Date" field.
     * Value: activationtime
     */
    public static final String ACTIVATIONTIME = "activationtime";
    
    /**
     * The ID value for the File search field.
     * Value: file
     */
    public static final String FILE = "file";
    
    /**
     * The ID value for the "Waiting for next job" search field.
     * Value: waitingforjob
     */
    public static final String WAITINGFORJOB = "waitingforjob";
    
    /**
     * The query mnemonic for the name of a task's containing workflow.
     * Value: wfname
     */
    public static final String WFNAME = "wfname";
    
    /**
     * The query mnemonic for description of a task's containing workflow.
     * Value: wfdesc
     */
    public static final String WFDESC = "wfdesc";    

    /**
     * The query mnemonic for the parent task. 
     * Value: parenttask
     */
    public static final String PARENTTASK = "parenttask";
    
    /**
     * The task mnemonic to return workflow's activationtime
     * Value: wfactivationtime
     */
    public static final String WFACTIVATIONTIME = "wfactivationtime";    
    
    /**
     * The value of the ID for the "Name" field.
     * Value: name
     */
    public static final String NAME = "name";
    
    /**
     * The value of the ID for the "Creator" search field.
     * Value: creator
     */
    public static final String CREATOR = "creator";
    
    /**
     * The value of the ID for the "Area" search field.
     * Value: areavpath
     */
    public static final String AREA = "areavpath";

    /**
     * The value of the ID for the "Due On" search field.
     * Value: due_date
     */
    public static final String DUE_DATE = "due_date";
    
    /**
     * The value of the ID for the "Workflow is active" field.
     * Value: wfactive
     */
    public static final String WFACTIVE = "wfactive";
    
    /**
     * The value of the ID for the "Needs Attention" field.
     * Value: needsattention
     */
    public static final String NEEDSATTENTION = "needsattention";
    
    /**
     * The value of the ID for the "Trying to lock" field.
     * Value: trytolock
     */
    public static final String TRYTOLOCK = "trytolock";
    
    /**
     * The value of the ID for the "Is active" field.
     * Value: active
     */
    public static final String ACTIVE = "active";

    /**
     * A mnemonic given to a filter on task/job properties.
     * Value: filter
     */
    public static final String FILTER = "filter";

    /**
     * The query mnemonic for the task type.
     * Value: type
     */    
    public static final String TYPE = "type";

    /**
     * A mnemonic given to the jobs query to indicating a sort by setting.
     * Value: sort
     */    
    public static final String SORTBY = "sort";

    /**
     * A mnemonic given to the jobs query to indicating the order of the sort (if any).
     * Value: sortorder
     */        
    public static final String SORTORDER = "sortorder";
    
    /**
     * The value of the ID for the "Readonly" field
     * Value: readonly
     */
    public static final String READONLY = "readonly";
    
    /**
     * The value of the ID for the "Modifiable by"(Owner OR WFOwner)  
     * Value: modifiableby
     */
    public static final String MODIFIABLE_BY = "modifiableby";
        

    /**
     * For use with the queryType mnemonic, indicates that only tasks should
     * be returned.
     */
    public static final int TASK = 0;
    
    /**
     * For use with the queryType mnemonic, indicates that only jobs should
     * be returned.
     */
    public static final int JOB = 1;      
    
    /**
     * For use with the queryType mnemonic, indicates that the objects
     * returned should be the tasks which match the query that belong to 
     * jobs which match the search as well.
     * Value: 2
     */
    public static final int JOB_TASK = 2;
    
    // PERMISSIONS (COMMON between task and job)
    public static final String ENDJOB = "EndJob";
    public static final String READJOBPROPERTIES = "ReadJobProperties";
    public static final String VIEWJOBDETAILS = "ViewJobDetails";
    public static final String MODIFYJOBPROPERTIES = "ModifyJobProperties";

    // TASK LEVEL PERMISSIONS
    public static final String ATTACHTOTASK = "AttachToTask";
    public static final String DETACHFROMTASK = "DetachFromTask";
    public static final String CHANGETASKOWNER = "ChangeTaskOwner";
    public static final String RETRYTASK = "RetryTask";
    public static final String RETURNGROUPTASK = "ReturnGroupTask";
    public static final String READTASKPROPERTIES = "ReadTaskProperties";
    public static final String MODIFYTASKPROPERTIES = "ModifyTaskProperties";
    public static final String TAKEBACKTASK = "TakeBackTask";
    public static final String TAKEGROUPTASK = "TakeGroupTask";
    public static final String TRANSITIONTASK = "TransitionTask";
    public static final String ADDTASKCOMMENT = "AddTaskComment";
    
    public static XMLEntityCodec codec = XMLEntityCodec.getInstance();
    
    /** a map of this objects values.
     */
    private Map values = null;
    
    private Set customAttrs = null;
    
    /** If we should return tasks or jobs for the query.
     */
    private int queryType = TASK;
    
    /** A Boolean value to indicate whether they want a getData by default.
     * if this is null, they haven't set it, so we use the api default.
     */
    private Boolean getData = null;
    
    /** The variables they want for the getData.
     */
    private Set getDataVars = null;
    
    private String savedQuery = null;
    
    protected String sortBy;
    
    protected String sortOrder;
    
    public static final String oldDateFormatString = "MMddyyyy";
    /** Shared by every request, so one thread at a time formats, parses or sets its time zone. */
    public static final DateFormat oldDateFormat = new SimpleDateFormat(oldDateFormatString)
    {
        public synchronized StringBuffer format(Date date, StringBuffer to, FieldPosition pos)
        {
            return super.format(date, to, pos);
        }

        public synchronized Date parse(String text, ParsePosition pos)
        {
            return super.parse(text, pos);
        }

        public synchronized void setTimeZone(TimeZone zone)
        {
            super.setTimeZone(zone);
        }
    };
    protected static Set jobSortVars = new HashSet();
    protected static Set taskSortVars = new HashSet();
    protected static Set permissionAttributes = new HashSet();
    
    /** the constructor.
     */
    public WFQuery()
    {
        // jobSortVars and taskSortVars are static and shared by every instance. Each constructor
        // re-adds the same entries, and a HashSet keeps one copy of each, so the sets do not grow.
        // Entries must stay lowercase because the lookups lowercase the field first.
        super();
        // the jobs standard sort values.
        jobSortVars.add(ID);
        jobSortVars.add("owner");
        jobSortVars.add(OWNER);
        jobSortVars.add(DESCRIPTION);
        jobSortVars.add(CREATOR);
        jobSortVars.add(ACTIVATIONTIME);
        jobSortVars.add(NAME);

        // the tasks standard sort values.
        taskSortVars.add(ID);
        taskSortVars.add("owner");
        taskSortVars.add(OWNER);
        taskSortVars.add(TYPE);
        taskSortVars.add(DESCRIPTION);
        taskSortVars.add(ACTIVATIONTIME);
        taskSortVars.add(AREA);
        taskSortVars.add("wfid");
        taskSortVars.add(WFOWNER);
        taskSortVars.add(NEEDSATTENTION);

        // oldDateFormat is a single static instance. Every constructor call resets it to GMT, so
        // dateValueOf reads old dates as GMT.
        oldDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.values = new HashMap();
        this.getDataVars = new HashSet();
    }

    /** sets the ownedby field.
     * @param owner The user name of the owner of the objects.
     */
    public void setOwner( String owner ) {
        this.values.put(OWNER, owner);
    }
    
    /** fetches the user the objects are owned by.
     * @return The user name of the owner.
     */
    public String getOwner() {
        return (String) this.values.get(OWNER);
    }
    
    /** modifiableby is a disjunction of ownedby and wfownedby.
     * @param owner The user name of the owner of the objects.
     */
    public void setModifiableBy( String owner ) {
        this.values.put(MODIFIABLE_BY, owner);
        
        // make sure they are available.
        addGetDataVar(WFQuery.OWNER);
        addGetDataVar(WFQuery.WFOWNER);        
    }
    
    /** fetches the user the objects are modifiable by.
     * @return The user name of the owner.
     */
    public String getModifiableBy() {
        return (String) this.values.get(MODIFIABLE_BY);
    }    

    /** sets the wfownedby field.
     *
     * @param owner The user name of the owner of the workflow (job).
     */
    public void setWFOwner( String owner ) {
        this.values.put(WFOWNER, owner);
    }
    
    /** fetches the user the workflow (job) is owned by.
     *
     * @return The user name of the owner of the workflow (job).
     */
    public String getWFOwner() {
        return (String) this.values.get(WFOWNER);
    }
    
    /** sets the workflow field.
     * @param id The id of the workflow (job).
     */
    public void setWorkflow( Integer id ) {
        // The id is stored as a String so that the query builders can encode it like any other
        // plain value.
        this.values.put(WORKFLOW, id.toString());
    }
    
    public void setWorkflow( int id ) {
        this.values.put(WORKFLOW, Integer.toString(id));
    }    
    
    /** fetches the id of the job/workflow the tasks belong to.
     * @return The workflow id.
     */
    public Integer getWorkflow() {
        // Returns null if no workflow was set.
        String workflow = (String) this.values.get(WORKFLOW);
        return workflow == null ? null : Integer.valueOf(workflow);
    }    
    
    /** sets the wfactive field (if the workflow the task belongs to is 
     * active).
     * @param active A boolean value to indicate whether the workflow the
     * task belongs to is active.
     */
    public void setWFActive(Boolean active) {
       this.values.put(WFACTIVE, active);
    }
    
    public void setWFActive(boolean active) {
        setWFActive(new Boolean(active));
    }    

    /** fetches the boolean value for the indicator of if the workflow
     * the task or job belongs to is active.
     * @return the boolean value of the wfactive field.
     */
    public Boolean getWFActive() {
        return (Boolean) this.values.get(WFACTIVE);
    } 
    
    /** sets the active field.
     * @param activeness A boolean value to indicate whether the
     * tasks or job are active.
     */
    public void setActive(Boolean activeness)
    {
        this.values.put(ACTIVE, activeness);
    }
    
    public void setActive(boolean active)
    {
        setActive(new Boolean(active));
    }    

    /** fetches the boolean value for the indicator of if the task or job is
     * active.
     * @return the boolean value of the active field.
     */
    public Boolean getActive()
    {
        return (Boolean) this.values.get(ACTIVE);
    }
    
    /** sets the activationtime field.
     * @param time the activation time filter value
     */
    public void setActivationTime( String time )
    {
        this.values.put(ACTIVATIONTIME, time);
    }
    
    /** fetches the activationtime field.
     * @return The activation time filter value.
     */
    public String getActivationTime()
    {
        return (String) this.values.get(ACTIVATIONTIME);
    }
    /** sets the needsattention field.
     *
     * @param o A boolean value to indicate whether the value
     * should look for items that need attention.
     */
    public void setNeedsAttention( Boolean o )
    {
        this.values.put(NEEDSATTENTION, o);
    }
    
    public void setNeedsAttention( boolean o )
    {
        setNeedsAttention( new Boolean( o ) );
    }    

    /** fetches the boolean value from the needsattention field.
     *
     * @return The needsattention boolean.
     */
    public Boolean getNeedsAttention()
    {
        return (Boolean) this.values.get(NEEDSATTENTION);
    }    

    /** sets the trytolock field.
     *
     * @param o A boolean value to indicate whether the value
     * should look for items that are currently trying to lock.
     */
    public void setTryToLock( Boolean o )
    {
        this.values.put(TRYTOLOCK, o);
    }
    
    public void setTryToLock( boolean o )
    {
        setTryToLock( new Boolean( o ) );
    }    

    /** fetches the boolean value from the trytolock field.
     *
     * @return The trytolock boolean.
     */
    public Boolean getTryToLock()
    {
        return (Boolean) this.values.get(TRYTOLOCK);
    }        

    /** sets the description (contains) search field.
     * This is stored as a filter.
     */
    public void setDescription(String d)
    {
        addFilter(DESCRIPTION, d);
    }
    /** gets the description (contains) search field.
     */
    public String getDescription()
    {
        Map filters = getFilters();
        return filters == null ? null : (String) filters.get(DESCRIPTION);
    }
    /** sets the undoableby field.
     * @param user The user to query by
     * (who should undo the tasks?).
     */
    public void setUndoable( String user )
    {
        this.values.put(UNDOABLE, user);
    }
    
    /** fetches the undoableby field.
     * @return The user to query by.
     */
    public String getUndoable()
    {
        return (String)this.values.get(UNDOABLE);
    }
    

    /** sets the sharedby field.
     * @param user The user which the task has been shared with.
     */
    public void setSharedby( String user )
    {
        this.values.put(SHAREDBY, user);
    }

    /** fetches the sharedby field.
     * @return The user which the task has been shared with.
     */
    public String getSharedby()
    {
        return (String)this.values.get(SHAREDBY);
    }

    /** Tells the query if it should return the native getData xml.
     * @param getData true to return the native getData event.
     */
    public void setGetData(boolean getData)
    {
        setGetData(new Boolean(getData));
    }
    /** Tells the query if it should return the native getData xml.
     * null to use the native getData return value, true to return the 
     * standard getData or false to not return a getData event.
     * @param getData null or true to return the native getData event.
     */
    public void setGetData(Boolean getData)
    {
        this.getData = getData;
    }
    
    /** Tells the query which variables it should return with its results.
     * @param key The mnemonic value to determine which variables
     * should be returned with the query results.
     */
    public void addGetDataVar(String key)
    {
        // Keys match case-insensitively and are stored under the name the getdata section expects.
        // Some stored names differ from the search mnemonic: ownedby becomes "owner", undoableby
        // becomes "undoable", description becomes "desc", and trytolock becomes "tryingtolock".
        // Unknown, null or empty keys are ignored, and duplicates collapse in the set.
        if (key == null || key.length() == 0)
        {
            return;
        }
        if (ACTIVATIONTIME.equalsIgnoreCase(key))
        {
            this.getDataVars.add(ACTIVATIONTIME);
        }
        else if (WAITINGFORJOB.equalsIgnoreCase(key))
        {
            this.getDataVars.add(WAITINGFORJOB);
        }
        else if (ACTIVE.equalsIgnoreCase(key))
        {
            this.getDataVars.add(ACTIVE);
        }
        else if (TYPE.equalsIgnoreCase(key))
        {
            this.getDataVars.add(TYPE);
        }
        else if (NAME.equalsIgnoreCase(key))
        {
            this.getDataVars.add(NAME);
        }
        else if (CREATOR.equalsIgnoreCase(key))
        {
            this.getDataVars.add(CREATOR);
        }
        else if (NEEDSATTENTION.equalsIgnoreCase(key))
        {
            this.getDataVars.add(NEEDSATTENTION);
        }
        else if (WORKFLOW.equalsIgnoreCase(key))
        {
            this.getDataVars.add(WORKFLOW);
        }
        else if (WFOWNER.equalsIgnoreCase(key))
        {
            this.getDataVars.add(WFOWNER);
        }        
        else if (WFNAME.equalsIgnoreCase(key))
        {
            this.getDataVars.add(WFNAME);
        }
        else if (WFDESC.equalsIgnoreCase(key))
        {
            this.getDataVars.add(WFDESC);
        }
        else if (PARENTTASK.equalsIgnoreCase(key))
        {
            this.getDataVars.add(PARENTTASK);
        }            
        else if (WFACTIVATIONTIME.equalsIgnoreCase(key))
        {
            this.getDataVars.add(WFACTIVATIONTIME);
        }
        else if (OWNER.equalsIgnoreCase(key))
        {
            this.getDataVars.add("owner");
        }
        else if (UNDOABLE.equalsIgnoreCase(key))
        {
            this.getDataVars.add("undoable");
        }
        else if (DESCRIPTION.equalsIgnoreCase(key))
        {
            this.getDataVars.add("desc");
        }
        else if (AREA.equalsIgnoreCase(key))
        {
            this.getDataVars.add(AREA);
        }
        else if (WFQuery.READONLY.equalsIgnoreCase(key)) 
        {
            this.getDataVars.add(WFQuery.READONLY);
        }
        else if (WFQuery.TRYTOLOCK.equalsIgnoreCase(key)) 
        {
           this.getDataVars.add("tryingtolock");
        }
    }
    
    /** Adds a custom workflow or task attribute to return with the
     * query results.
     * @param name The attribute name.
     */
    public void addCustomAttr(String name)
    {
       if (name != null) 
       {
          if (this.customAttrs == null)
          {
            this.customAttrs = new HashSet();
          }
          this.customAttrs.add(name);
       }
    }
    
    /* Looks up the named operation and records it as a permission attribute.
     * @param name The name of the operation, e.g. ENDJOB or TRANSITIONTASK.
     * @param contextSet The context used for the lookup.
     */
    public void addPermissionAttribute(String name, ContextSet contextSet) {
       // permissionAttributes is static, so an operation recorded here applies to all WFQuery
       // instances, not just this one. A null name, an unknown operation, or a non-CS
       // authorization manager records nothing; the last two log a warning.
       if (name == null) {
          return;
       }
    
       CSAuthorizationManager authMgr = null;
       Object authMgrObj = AuthorizationManager.instance();
       if( authMgrObj instanceof CSAuthorizationManager ){
          authMgr = (CSAuthorizationManager)authMgrObj;
          
          CSOperation op = authMgr.lookupOperation( name, contextSet );
          if( op == null ) {
             LOGGER.warn("addPermissionAttribute: Couldn't lookup a CSOperation named " + name);
          } else {
             permissionAttributes.add(op);
          }
       } else {
          LOGGER.warn("addPermissionAttribute: AuthorizationManager.instance() returns a " +
             (authMgrObj == null ? "null" : authMgrObj.getClass().getName()) +
             " instance instead of a CSAuthorizationManager instance.");
       }
    }    
    
    /** Sets the custom workflow or task attributes to return with the
     * query results.
     * @param attrs A set of attribute names to get with the data.
     */
    public void setCustomAttrs(Set attrs)
    {
       if (attrs != null) 
       {
          // The caller's set is kept as given. Later addCustomAttr calls add into that same set. A
          // null argument leaves the current attributes unchanged.
          this.customAttrs = attrs;
       }
    }

    /** Gets the list of configured attributes for this query.
     */
    public Set getCustomAttrs()
    {
       return this.customAttrs;
    }    
    
    /** Sets the filters of the query, replacing any previous ones.
     * @param f The mapping of variable names and values.
     */
    public void setFilters(Map f)
    {
        if (f != null)
        {
            // A null map is ignored, so this cannot clear existing filters.
            this.values.put(FILTER, f);
        }
    }
    
    /** Adds a filter on a variable name and value.
     * @param name The name of the variable.
     * @param value The value of the variable to filter on
     */
    public void addFilter(String name, String value)
    {
        if (name != null)
        {
            // The existing filter map is updated in place and put back. A filter with the same
            // name replaces the earlier value, and a null value is stored as given.
            Map filters = getFilters();
            if (filters == null)
            {
                filters = new HashMap();
            }
            filters.put(name, value);
            setFilters(filters);
        }
    }
    
    /** fetches the complete filter map for a query.
     * @return The mapping of variable names and values, or null.
     */
    public Map getFilters()
    {
        return (Map) this.values.get(FILTER);
    }    
    
    /** add a task type to the list.
     * @param type the task type.
     */
    public void addTaskType(String type)
    {
        if (type != null)
        {
            Set types = getTaskTypes();
            if (types == null)
            {
                types = new HashSet();
            }
            types.add(type);
            setTaskTypes(types);
        }
    }
    
    /** sets the task types to filter on.
     * @param t The set of task types.
     */
    public void setTaskTypes(Set t)
    {
        if (t != null)
        {
            this.values.put(TYPE, t);
        }
    }

    /** fetches the task types to filter on.
     * @return The set of task types, or null.
     */
    public Set getTaskTypes()
    {
        // The cast requires any set given to setTaskTypes to be a HashSet. addTaskType goes
        // through this getter, so the same rule applies there.
        return (HashSet) this.values.get(TYPE);
    }

    /** add content id of a task file to the list
     * @param f the id of a file.
     */
    public void addTaskFile(String f)
    {
        if (f != null)
        {
            Set files = getTaskFiles();
            if (files == null)
            {
                files = new HashSet();
            }
            files.add(f);
            setTaskFiles(files);
        }
    }
    
    /** sets the task files to filter on.
     * @param f The set of file ids.
     */
    public void setTaskFiles(Set f)
    {
        if (f != null)
        {
            this.values.put(FILE, f);
        }
    }

    /** fetches the task files to filter on.
     * @return The set of file ids, or null.
     */
    public Set getTaskFiles()
    {
        // As with task types, sets given to setTaskFiles must be HashSets for this cast.
        return (HashSet) this.values.get(FILE);
    }
    
    public void setName(String name)
    {
       addFilter(NAME, name);
    }
    
    public String getName() 
    {
       // Returns null when no filter map exists.
       Map filters = getFilters();
       return filters == null ? null : (String) filters.get(NAME);
    }
    
    public void setCreator(String o) 
    {
       addFilter(CREATOR, o);
    }

    public void setReadOnly(boolean b) 
    {
    }
    
    public String getCreator() 
    {
       // Like getName, this returns null when no filter map exists.
       Map filters = getFilters();
       return filters == null ? null : (String) filters.get(CREATOR);
    }

    public void setArea(String o) 
    {
        // takes the value and turns into Vpath  
        CSVPath path = new CSVPath(o);
        this.values.put(AREA, path.toString());
    }
    
    public String getArea() 
    {
       return (String) values.get(AREA);
    }

    public void setSortby(String o)
    {
        sortBy = o;
    }
    
    public String getSortby()
    {
        return sortBy;
    }
    
    public void setSortOrder(String o)
    {
        sortOrder = o;
    }
    
    public String getSortOrder()
    {
        return sortOrder;
    }

    public void setDateRange(String min, String max)
    {
    }    

    public void setDateRange(long min, long max)
    {
    }        
    
    /**
     * date is seconds since 1970 GMT. It is widened to the whole calendar day containing it, from
     * 00:00:00.000 to 23:59:59.999. Day boundaries come from the default time zone's Calendar, not
     * GMT. A non-numeric date is silently ignored.
     */
    protected void setDateRange(String date)
    {
      try
      {
        // Assume the date is in seconds since January 1, 1970 GMT.
        long timeInSeconds = Long.parseLong(date);
        Date d = new Date();
        // setTime wants millis, though.
        d.setTime(timeInSeconds * 1000);
        Calendar searchDate = Calendar.getInstance();
        searchDate.setTime(d);
        int year = searchDate.get(Calendar.YEAR);
        int month = searchDate.get(Calendar.MONTH);
        int day = searchDate.get(Calendar.DATE);
       Calendar start = Calendar.getInstance();
        // getMinimum(HOUR_OF_DAY) is 0, giving the start of the day.
        start.set(year, month, day, 
                  start.getMinimum(Calendar.HOUR_OF_DAY), 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = Calendar.getInstance();
        // getMaximum(HOUR_OF_DAY) is 23, and with getMaximum(MILLISECOND) = 999 this gives the
        // last millisecond of the day.
        end.set(year, month, day, 
                end.getMaximum(Calendar.HOUR_OF_DAY), 
                59, 59);
        end.set(Calendar.MILLISECOND, end.getMaximum(Calendar.MILLISECOND));
        setDateRange(start.getTime().getTime(), end.getTime().getTime());
      }
      catch (NumberFormatException nfe) {}
    }    

    /** sets a value for the appropriate member based on the
     * key parameter value passed for it.
     * @param key mnemonic for the property to set.
     * @param value the value of the property.
     */
    public void setSearch (String key, String value )
    {
        if (key == null || key.length() == 0)
        {
            // no name
            return;
        }
        // Keys match case-insensitively. Any key not listed here, including "workflow" and
        // "filter", becomes a filter with that name rather than going to a setter.
        if (OWNER.equalsIgnoreCase(key))
        {
            setOwner(value);
        }
        else if (WFOWNER.equalsIgnoreCase(key))
        {
            setWFOwner(value);
        }        
        else if (ACTIVATIONTIME.equalsIgnoreCase(key))
        {
            setActivationTime(value);
        }
        else if (ACTIVE.equalsIgnoreCase(key))
        {
            // new Boolean(String) is true only for "true" in any case. Any other text, including
            // null, sets active to false.
            setActive(new Boolean(value));
        }
        else if ((DESCRIPTION).equalsIgnoreCase(key))
        {
            setDescription(value);
        }
        else if (UNDOABLE.equalsIgnoreCase(key))
        {
            setUndoable(value);
        }
        else if (SHAREDBY.equalsIgnoreCase(key))
        {
            setSharedby(value);
        }
        else if (TYPE.equalsIgnoreCase(key))
        {
            // type accumulates: each call adds one more type to the OR set instead of replacing
            // the previous one.
            addTaskType(value);
        }        else if (SORTBY.equalsIgnoreCase(key))
        {
            setSortby(value);
        }
        else if (SORTORDER.equalsIgnoreCase(key))
        {
            setSortOrder(value);
        }
        else if (AREA.equalsIgnoreCase(key))
        {
            setArea(value);
        }
        else if (DUE_DATE.equalsIgnoreCase(key))
        {
          // due_date is not stored directly. It is treated as seconds since 1970 and expanded to a
          // one-day range.
          setDateRange(value);
        }        
        else
        {
            // any other key is added as a filter
            addFilter(key, value);
        }

    }    
    
    /** sets the type of query to execute (task or job).
     * @param t a constant value to indicate what the query should return.
     */
    public void setQueryType(int t)
    {
        this.queryType = t;
    }    

    /** fetches the type of query to execute (task or job).
     * @return a constant value to indicate what the query should return.
     */
    public int getQueryType()
    {
        return this.queryType;
    }
    
    public void setQuery(String query)
    {
        this.savedQuery = query;
    }
    
    public String getQuery() throws InvalidWFQueryException 
    {
        // The built XML is cached in savedQuery. Setters called after the first getQuery do not
        // change the result unless setQuery is first given null or "".
        if (this.savedQuery == null || "".equals(this.savedQuery))
        {
            if (this.queryType == TASK)
            {
                setQuery(buildTaskQuery());
            }
            else if (this.queryType == JOB)
            {
                setQuery(buildJobQuery());
            }
            else if (this.queryType == JOB_TASK)
            {
                // JOB_TASK also uses buildJobQuery. That method reads queryType to add the nested
                // <taskquery>.
                setQuery(buildJobQuery());
            }
            else
            {
               throw new InvalidWFQueryException(
                  "Query must be TASK, JOB, or JOB_TASK.");
            }
        }

        return this.savedQuery;
    }

    /** converts the values into a taskquery xml document.
     * @return the String representation of the xml query document.
     */
     public String buildTaskQuery()
    {
        StringBuffer q = new StringBuffer();
        
        q.append("<taskquery getdata=\"");
        Iterator i = this.values.keySet().iterator();
        q.append(WFQueryBuilderHelper.getQueryGetDataSection(this.getData,
                                                             this.getDataVars));
        q.append("\"");
        if (this.customAttrs != null)
        {
           q.append(WFQueryBuilderHelper.getQueryCustomAttributeSection(
                    this.customAttrs));
        }        
        q.append(">");
                
        // we have to wrap in an <and>
        int size = this.values.size();
        // do not count the filters! they are appended after the <and>.
        if (this.values.containsKey(FILTER))
        {
            // FILTER is left out of the count because filters are written after the <and> block
            // closes. With two plain criteria plus filters, size is 2 and <and> wraps only the
            // two.
            size--;
        }
        // A single criterion is written bare. An <and> around it appears only when two or more
        // non-filter criteria are set.
        if (size > 1)
        {
            // only do an <and> if there is more than one element.
            q.append("<and>");
        }
        i = this.values.keySet().iterator();
        while (i.hasNext())
        {
            String key = (String) i.next();
            Object value = this.values.get(key);
            
            if (TRYTOLOCK.equalsIgnoreCase(key)) 
            {
              if ((Boolean)value) 
              {
            
              }
              q.append(WFQueryBuilderHelper.getQueryBooleanSection("tryingtolock", (Boolean) value));
            }
            else if (ACTIVE.equalsIgnoreCase(key) ||
                     NEEDSATTENTION.equalsIgnoreCase(key) ||
                     WFACTIVE.equalsIgnoreCase(key))
            {
                // These keys hold Booleans, not Strings, so they need the boolean section rather
                // than the generic v="..." element.
                q.append(WFQueryBuilderHelper.getQueryBooleanSection(key, 
                                                                     (Boolean) value));
            }
            else if (ACTIVATIONTIME.equalsIgnoreCase(key))
            {    
                q.append(WFQueryBuilderHelper.getQueryActivationTimeSection(codec.encode(
                                                                    (String) value)));
            }
            else if (TYPE.equalsIgnoreCase(key) ||
                     FILE.equalsIgnoreCase(key))
            {
                // type and file hold sets, written as a disjunction of their members.
                q.append(WFQueryBuilderHelper.getQueryORSection(key, 
                                                                (Set) value));
            }
            else if (FILTER.equalsIgnoreCase(key))
            {
                // the filters are appended after the loop.
            }           
            else if (MODIFIABLE_BY.equalsIgnoreCase(key)) 
            {
                String o = codec.encode((String) value);
                // convert to the 'or' 
                q.append("<or>");
                q.append("<wfownedby v=\"" + o + "\"/>");
                q.append("<ownedby v=\"" + o + "\"/>");
                q.append("</or>");
            }
            else
            {
                // Keys in values come only from this class's constants, so the key is written as
                // the element name without encoding. Only the value is entity-encoded.
                q.append("<");
                q.append(key);
                q.append(" v=\"");
                q.append(codec.encode((String) value));
                q.append("\"/>");
            }
        }
        // close the and created
        if (size > 1)
        {
            // only had an <and> then need an </and>
            q.append("</and>");
        }
        if (this.values.containsKey(FILTER))
        {
            // with no other criteria, match every task before filtering.
            if (size == 0)
            {
                // When filters are the only criterion, this always-true disjunction gives the
                // filter section a task set to narrow. Active or not active matches every task.
                q.append("<or><active/><not><active/></not></or>");
            }
            Map value = (Map) this.values.get(FILTER);
            q.append(WFQueryBuilderHelper.getQueryFilterSection(value));
        }
         // Sort settings live in fields, not in values, so they never affect the <and> count. Any
         // order that SortingContext does not report as ascending is written as descending.
         if (this.getSortby() != null)
         {
             q.append("<sortby>");
             q.append("<field ");
             q.append("name=\"" + codec.encode(getSortby()) + "\" ");
             if (SortingContext.isSortAscending(getSortOrder()))
             {
                 q.append("order=\"ascending\" ");
             }
             else
             {
                 q.append("order=\"descending\" ");
             }
             q.append("casesensitive=\"f\" ");
             // Names listed in taskSortVars sort as standard fields. Anything else is treated as a
             // custom attribute name.
             if (isStandardTaskField(getSortby()))
             {
                 q.append("type=\"standard\" ");
             }
             else
             {
                 q.append("type=\"custom\" ");
             }
             // due_date sorts as a date rather than as text.
             if (DUE_DATE.equalsIgnoreCase(getSortby()))
             {
                q.append("datatype=\"date\" ");
             }
             q.append("/></sortby>");
         }
       
        q.append("</taskquery>");
        return q.toString();
    }    
    
     protected static boolean isStandardTaskField(String field)
     {
       // The lookup is case-insensitive on the field but depends on every set entry being
       // lowercase. "Owner" and "OWNER" both count as standard.
       return taskSortVars.contains(field.toLowerCase());
     }

     protected static boolean isStandardJobField(String field)
     {
       return jobSortVars.contains(field.toLowerCase());
     }
     
    /** converts the values into a jobquery xml document.
     * @return the String representation of the xml query document.
     */
     public String buildJobQuery()
    {
        StringBuffer q = new StringBuffer();
        
        q.append("<wfquery getdata=\"");
        Iterator i = this.values.keySet().iterator();
        q.append(WFQueryBuilderHelper.getQueryGetDataSection(this.getData,
                                                             this.getDataVars));
        q.append("\"");
        if (this.customAttrs != null)
        {
           q.append(WFQueryBuilderHelper.getQueryCustomAttributeSection(
                    this.customAttrs));
        }
        q.append(">");
        // For JOB_TASK the criteria are wrapped in a <taskquery> inside the <wfquery>. The filter
        // section and sort are written after that wrapper closes.
        if (getQueryType() == JOB_TASK)
        {
            q.append("<taskquery>");
        }
        // Unlike buildTaskQuery, this count includes FILTER. Filters are still written after
        // </and>, so one criterion plus filters opens an <and> holding a single element.
        if (this.values.size() > 1)
        {
            // only do an and if there are refiners.
            q.append("<and>");
        }
        i = this.values.keySet().iterator();
        while (i.hasNext())
        {
            String key = (String) i.next();
            Object value = this.values.get(key);
            
            if (TRYTOLOCK.equalsIgnoreCase(key))
            {
                q.append(WFQueryBuilderHelper.getQueryBooleanSection("tryingtolock", (Boolean) value));
            }
            else if (ACTIVE.equalsIgnoreCase(key) ||
                     NEEDSATTENTION.equalsIgnoreCase(key) ||
                     WFACTIVE.equalsIgnoreCase(key))
            {
                q.append(WFQueryBuilderHelper.getQueryBooleanSection(key, 
                                                                     (Boolean) value));
            }
            else if (ACTIVATIONTIME.equalsIgnoreCase(key))
            {    
                q.append(WFQueryBuilderHelper.getQueryActivationTimeSection(codec.encode(
                                                                (String) value)));
            }
            else if (FILTER.equalsIgnoreCase(key))
            {
                // the filters are appended after the loop.
            }
            else if (TYPE.equalsIgnoreCase(key) ||
                     FILE.equalsIgnoreCase(key))
            {
                q.append(WFQueryBuilderHelper.getQueryORSection(key, 
                                                                (Set) value));
            }
            else
            {
                String o = codec.encode((String) value);
                q.append("<");
                q.append(key);
                q.append(" v=\"");
                q.append(o);
                q.append("\"/>");
            }
        }
        if (this.values.size() > 1)
        {
            // only do an and if there are refiners.
            q.append("</and>");
        }
        // This must close before the filter section, so that filters stay direct children of
        // <wfquery>.
        if (getQueryType() == JOB_TASK)
        {
            q.append("</taskquery>");
        }        
        if (this.values.containsKey(FILTER))
        {
            Map value = (Map) this.values.get(FILTER);
            q.append(WFQueryBuilderHelper.getQueryFilterSection(value));
        }
        if (this.getSortby() != null)
        {
            q.append("<sortby>");
            q.append("<field ");
            q.append("name=\"" + codec.encode(getSortby()) + "\" ");
            if (SortingContext.isSortAscending(getSortOrder()))
            {
                q.append("order=\"ascending\" ");
            }
            else
            {
                q.append("order=\"descending\" ");
            }
            q.append("casesensitive=\"f\" ");
            // Job sorting uses jobSortVars, which differs from the task list. For example, "type"
            // is standard for tasks but custom for jobs.
            if (isStandardJobField(getSortby()))
            {
                q.append("type=\"standard\" ");
            }
            else
            {
                q.append("type=\"custom\" ");
            }
            if (DUE_DATE.equalsIgnoreCase(getSortby()))
            {
                    q.append("datatype=\"date\" ");
            }
            q.append("/></sortby>");
        }
        
        q.append("</wfquery>");
        return q.toString();
    }
      
    /**
     * Returns seconds since 1970 GMT, or null when str is neither a parseable old-format date nor
     * a number. str must not be null.
     */
    public static Long dateValueOf(String str)
    {
     try
     {
      // an 8 character value may be in the old MMddyyyy format
      if (str.length() == 8)
      {
        try
        {
          Date dt = oldDateFormat.parse(str);
          // getTime is in milliseconds, so it is divided by 1000 to give seconds.
          return new Long(dt.getTime() / 1000);
        }
        catch(ParseException pe)
        {
        }
      } 
      return Long.valueOf(str);
     }
     catch(NumberFormatException nfe)
     {
        return null;
     }
    }
    
    /** convert query to a String representation.
     * @return query in a String form.
     */
    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        // savedQuery is null until getQuery or setQuery has run. The values are printed as stored,
        // without encoding.
        result.append("This Query=").append(this.savedQuery);
        Iterator i = this.values.keySet().iterator();
        while (i.hasNext())
        {
            String key = (String) i.next();
            result.append(" with key= " + key + " and value=" + this.values.get(key));
        }
        return result.toString();
    }
    
}
