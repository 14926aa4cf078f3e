/*
 * Applies a batch of string-valued attributes from KeyValuePairContext to a workflow task, and
 * exposes per-property read, write and key-normalising helpers as static methods that
 * SaveChangesTaskDetailsCommand also uses. execute normalises each key with propertyName, reads
 * the current value with getProperty, and calls setProperty only when the new value is non-null
 * and differs. setProperty dispatches on the property name to setArea, setOwner, setTimeout,
 * setBoolean or a direct setter. Values travel as strings both ways: flags as TRUE_VALUE or
 * FALSE_VALUE, and timeouts as "+HHHHMM" or ABSOLUTE_TIMEOUT_PATTERN, so an unchanged form value
 * compares equal to getProperty's output. setProperty and its helpers turn write failures into
 * ErrorContext entries and a false result.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSInvalidUserException;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSCGITask;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSGroupTask;
import com.melvaza.cssdk.workflow.CSSubmitTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSTransitionableTask;
import com.melvaza.cssdk.workflow.CSUpdateTask;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.KeyValuePairContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.oro.text.perl.MalformedPerl5PatternException;
import org.apache.oro.text.perl.Perl5Util;

/**
 * Set the values of a batch of task attributes.
 */
public class SetTaskAttributesCommand extends TaskBaseCommand
{
    /** Property for setting task area. */
    public static final String AREA_PROPERTY = "area",
        /** Property for setting task description. */
        DESCRIPTION_PROPERTY = "description",
        /** Property for setting task name. */
        NAME_PROPERTY = "name",
        /** Property for setting task owner. */
        OWNER_PROPERTY = "owner",
        /** Property for setting task timeout. */
        TIMEOUT_PROPERTY = "timeout",
        /** Property for enabling acquire locks. */
        LOCK_PROPERTY = "lock",
        /** Property for enabling set read only. */
        READONLY_PROPERTY = "readonly",
        /** Property for enabling CGI immediate. */
        IMMEDIATE_PROPERTY = "immediate",
        /** Property for enabling skip conflicts. */
        SKIP_CONFLICTS_PROPERTY = "skipconflicts",
        /** Property for enabling skip locked. */
        SKIP_LOCKED_PROPERTY = "skiplocked",
        /** Property for enabling override. */
        OVERRIDE_PROPERTY = "override",
        /** Property for enabling unlock content. */
        UNLOCK_PROPERTY = "unlock",
        /** Property for enabling save comments. */
        SAVE_COMMENTS_PROPERTY = "savecomments",
        /** Property for enabling overwrite mod. */
        OVERWRITEMOD_PROPERTY = "overwritemod",
        /** Property for enabling delete on update. */
        DELETE_PROPERTY = "delete",
        /** Property for enabling retry. */
        RETRY_PROPERTY = "retry",
        /** Property for enabling retain ownership. */
        RETAIN_OWNER_PROPERTY = "retainowner",
        /** Prefix for custom property. */
        CUSTOM_PROPERTY_PREFIX = "custom-",
        /** True string. */
        TRUE_VALUE = "t",
        /** False string. */
        FALSE_VALUE = "f",
        /** Pattern for absolute timeout properties. */
        ABSOLUTE_TIMEOUT_PATTERN = "MMddyyyyHHmm";

    /**
     * logger
     */
    private static final Log LOGGER =
        LogFactory.getLog(SetTaskAttributesCommand.class);

    /**
     * Is this command allowed
     * @return 1 if allowed, 2 if the task is inactive, 3 if not permitted
     */
    protected int isAllowed(CSTask task, TaskContext tctx,
                            ContextSet contextSet)
    {
        try
        {
            // Only an inactive task short-circuits to IS_NOT_ALLOWED; a null task skips this test
            // and goes on to the permission checks.
            if ( task != null && (!task.isActive()) )
            {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }

            CSClientContext ccCtx = 
                (CSClientContext)contextSet.getContext(CSClientContext.class);
            CSClient client = ccCtx.getCSClient();

            CSOperation opModifyTaskProperties = 
                client.getOperation("ModifyTaskProperties", true);
            CSOperation opChangeTaskOwner =
                client.getOperation("ChangeTaskOwner", true);

            // Holding either operation is enough to allow the whole batch; per-property permission
            // failures are reported later by setProperty.
            if (task.isPermitted(opModifyTaskProperties) ||
                task.isPermitted(opChangeTaskOwner))
            {
                return AuthorizationManager.IS_ALLOWED;
            }
        }
        catch (Exception e)
        {
            // This catches every Exception, not only CSException, and treats any failure during
            // the check as allowed.
            return AuthorizationManager.IS_ALLOWED;
        }

        // Reached only for an active task on which neither operation is permitted.
        return AuthorizationManager.IS_NEVER_ALLOWED;
    }


    /**
     * Execute the command
     * @return SUCCESS or ERROR to exit the command
     * @throws Exception on client communication problems
     */
    public CommandForward execute(CSTask task, TaskContext context,
                                  ContextSet contextSet)
        throws Exception
    {
        LOGGER.debug("execute()");
        CSClientContext ccCtx = 
            (CSClientContext)contextSet.getContext(CSClientContext.class);
        CSClient client = ccCtx.getCSClient();

        boolean hasError = false;

        KeyValuePairContext ctxMap = (KeyValuePairContext)
            contextSet.getContext(KeyValuePairContext.class);

        // Copying into a TreeMap processes entries in ascending order of the raw keys, so a batch
        // is applied in the same order every time.
        Map sorted = new TreeMap(ctxMap.getKeyValues());
        Iterator iter = sorted.entrySet().iterator();

        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();

            // propertyName lower-cases the key but keeps the variable name of custom-prefixed keys
            // as given.
            String property = propertyName((String)entry.getKey());
            String newValue = (String)entry.getValue();
            // A null new value is skipped and counted as success, and an equal old value skips the
            // write. Otherwise setProperty's result decides; a false result sets hasError but the
            // loop continues, so every key is attempted.
            String oldValue = null;
        
            try
            {
                // getProperty casts the task to the subtype that carries a flag, so a flag the
                // task's type lacks throws here; oldValue then stays null, which forces a
                // setProperty call where setBoolean reports the type mismatch.
                oldValue = getProperty(task, property);
            }
            catch (ClassCastException e)
            {
                //This means that we can't get the value for this guy
            }
        
            //We only care if thing are not equal
            if ( (newValue == null)                  ||
                 ((oldValue != null) && 
                  newValue.equals(oldValue))         ||
                 setProperty(task,
                             property,
                             newValue,
                             client,
                             contextSet) )
            {
                // Success
            }
            else
            {
                // Failure
                hasError = true;
            }
        }

        //Make sure that this garbage is flushed
        task.invalidateCache();

        // ERROR is returned if any property failed, even though earlier writes in the batch remain
        // applied.
        return hasError ? Command.ERROR : Command.SUCCESS;
    }

    
    /**
     * The property a request key names: the key in lower case, except that the variable name of a
     * custom property keeps its case.
     */
    static String propertyName(String key)
    {
        // Example: key "Custom-Foo" lowers to "custom-foo", matches the prefix, and is rebuilt as
        // "custom-" plus the original "Foo", while "TIMEOUT" simply becomes "timeout". Testing the
        // prefix on the lower-cased copy lets any capitalisation of the prefix match.
        String property = key.toLowerCase();
        return property.startsWith(CUSTOM_PROPERTY_PREFIX)
            ? CUSTOM_PROPERTY_PREFIX + key.substring(CUSTOM_PROPERTY_PREFIX.length()) : property;
    }

    /**
     * Get the value for a property
     *
     * @return String representation
     */
    public static String getProperty(CSTask task, String property)
    {
        // Only CSException is caught here; a ClassCastException from the subtype casts below
        // propagates to the caller.
        try
        {
            if (property.equals(AREA_PROPERTY))
            {
                // The area is reported as its vpath string, the same form setArea resolves when
                // writing.
                return task.getArea().getVPath().toString();
            }
            if (property.equals(DESCRIPTION_PROPERTY))
            {
                return task.getDescription();
            }
            if (property.equals(NAME_PROPERTY))
            {
                return task.getName();
            }
            if (property.equals(OWNER_PROPERTY))
            {
                // Owner is compared by user name, the same string setOwner passes to
                // client.getUser.
                return task.getOwner().getName();
            }
            if (property.equals(TIMEOUT_PROPERTY))
            {
                // 2 = relative timeout, 1 = absolute timeout
                if (task.getTimeoutType() == 2)
                {
                    // Worked example: 90 minutes gives hr 1 and min 30, formatted as "+0001" plus
                    // "30" = "+000130", which setTimeout parses back to 90 minutes.
                    int totalMin = task.getRelativeTimeout();
                    int hr = totalMin/60;
                    int min = totalMin - (hr * 60);

                    // Hours are padded to four digits to fit setTimeout's relative pattern; 10000
                    // hours or more format to five digits, which that pattern does not match.
                    DecimalFormat formatHr = new DecimalFormat("0000");
                    DecimalFormat formatMin = new DecimalFormat("00");
                    
                    return "+" + formatHr.format(hr) + formatMin.format(min);
                }
                else if (task.getTimeoutType() == 1)
                {
                    // The absolute deadline uses the same pattern setTimeout accepts, so an
                    // unchanged value compares equal and is skipped.
                    SimpleDateFormat format =
                        new SimpleDateFormat(ABSOLUTE_TIMEOUT_PATTERN);
                    return format.format(task.getAbsoluteTimeout());
                }
                else
                {
                    // Any other timeout type reads as null, so execute attempts a write whenever a
                    // timeout value is submitted.
                    return null;
                }
            }
            else if (property.equals(LOCK_PROPERTY))
            {
                // Acquire-locks is read from CSTransitionableTask when the task is one; otherwise
                // the task is cast to CSUpdateTask, which throws for any other type.
                if (task instanceof CSTransitionableTask)
                {
                    return ((CSTransitionableTask)task).isAcquireLocksSet() ?
                        TRUE_VALUE : FALSE_VALUE;
                }
                else
                {
                    return ((CSUpdateTask)task).isAcquireLocksSet() ?
                        TRUE_VALUE : FALSE_VALUE;
                }
            }
            else if (property.equals(READONLY_PROPERTY))
            {
                // Each flag below casts to the one subtype that carries it and maps the boolean to
                // TRUE_VALUE or FALSE_VALUE, the only strings setBoolean accepts.
                return ((CSTransitionableTask)task).isReadOnly() ?
                    TRUE_VALUE : FALSE_VALUE;
            }
            else if (property.equals(IMMEDIATE_PROPERTY))
            {
                return ((CSCGITask)task).isImmediate() ?
                    TRUE_VALUE : FALSE_VALUE;
            }
            else if (property.equals(SKIP_CONFLICTS_PROPERTY))
            {
                return ((CSSubmitTask)task).isSkipConflictsSet() ?
                    TRUE_VALUE : FALSE_VALUE;
            }
            else if (property.equals(SKIP_LOCKED_PROPERTY))
            {
                return ((CSSubmitTask)task).isSkipLockedSet() ?
                    TRUE_VALUE : FALSE_VALUE;
            }
            else if (property.equals(OVERRIDE_PROPERTY))
            {
                return ((CSSubmitTask)task).isOverrideConflictsSet() ?
                    TRUE_VALUE : FALSE_VALUE;
            }
            else if (property.equals(UNLOCK_PROPERTY))
            {
                return ((CSSubmitTask)task).isUnlockSet() ?
                    TRUE_VALUE : FALSE_VALUE;
            }
            else if (property.equals(SAVE_COMMENTS_PROPERTY))
            {
                return ((CSSubmitTask)task).isSaveCommentsSet() ?
                    TRUE_VALUE : FALSE_VALUE;
            }
            else if (property.equals(OVERWRITEMOD_PROPERTY))
            {
                return ((CSUpdateTask)task).isOverwriteModSet() ?
                    TRUE_VALUE : FALSE_VALUE;
            }
            else if (property.equals(DELETE_PROPERTY))
            {
                return ((CSUpdateTask)task).isUpdateDeletesSet() ?
                    TRUE_VALUE : FALSE_VALUE;
            }
            else if (property.equals(RETRY_PROPERTY))
            {
                return ((CSExternalTask)task).isRetrySet() ?
                    TRUE_VALUE : FALSE_VALUE;
            }
            else if (property.equals(RETAIN_OWNER_PROPERTY))
            {
                return ((CSGroupTask)task).isRetainOwnerSet() ?
                    TRUE_VALUE : FALSE_VALUE;
            }
            else if (property.startsWith(CUSTOM_PROPERTY_PREFIX))
            {
                // The variable name keeps the case propertyName preserved, e.g. "custom-MyVar"
                // reads the variable "MyVar".
                String customVar =
                    property.substring(CUSTOM_PROPERTY_PREFIX.length());
                return task.getVariable(customVar);
            }
            // Unrecognised property names read as null.
            return null;
        }
        catch (CSException e)
        {
            // A server error while reading is only logged at debug level and yields null, so
            // execute treats the old value as unknown and attempts the write.
            LOGGER.debug(
                new TUserMessage(
                    "task.set_attributes.no_old.debug.msg",
                    "com.melvaza.ui.teamsite.workflow",
                    new Object[] {property}), e);
        }

        return null;
    }


    /**
     * Set the value of a property.
     *
     * @param value the string representation of the new value.
     * @return true on success, false on error
     */
    public static boolean setProperty(CSTask task,
                                      String property,
                                      String value,
                                      CSClient client,
                                      ContextSet contextSet)
    {
        try
        {
            // Every write is logged at debug level with the task id, property and value before
            // dispatch.
            LOGGER.debug(new TUserMessage(
                             "task.set_attributes.value.debug.msg",
                             "com.melvaza.ui.teamsite.workflow",
                             new Object[]
                {String.valueOf(task.getId()), property, value}));

            // Property names are matched exactly, so keys must already have been normalised by
            // propertyName.
            if (property.equals(AREA_PROPERTY))
            {
                return setArea(task, value, client, contextSet);
            }
            else if (property.equals(DESCRIPTION_PROPERTY))
            {
                // Description and name are set directly; a server failure here is caught below as
                // a generic setting error.
                task.setDescription(value);
                return true;
            }
            else if (property.equals(NAME_PROPERTY))
            {
                task.setName(value);
                return true;
            }
            else if (property.equals(OWNER_PROPERTY))
            {
                // setOwner reports an invalid user itself, but a CSException from the user lookup
                // propagates here and is reported by the generic catch.
                return setOwner(task, value, client, contextSet);                
            }
            else if (property.equals(TIMEOUT_PROPERTY))
            {
                return setTimeout(task, value, contextSet);
            }
            else if (property.equals(LOCK_PROPERTY))
            {
                // All twelve flag properties go through setBoolean, which validates the string and
                // performs the subtype cast.
                return setBoolean(task, property, value, contextSet);
            }
            else if (property.equals(READONLY_PROPERTY))
            {
                return setBoolean(task, property, value, contextSet);
            }
            else if (property.equals(IMMEDIATE_PROPERTY))
            {
                return setBoolean(task, property, value, contextSet);
            }
            else if (property.equals(SKIP_CONFLICTS_PROPERTY))
            {
                return setBoolean(task, property, value, contextSet);
            }
            else if (property.equals(SKIP_LOCKED_PROPERTY))
            {
                return setBoolean(task, property, value, contextSet);
            }
            else if (property.equals(OVERRIDE_PROPERTY))
            {
                return setBoolean(task, property, value, contextSet);
            }
            else if (property.equals(UNLOCK_PROPERTY))
            {
                return setBoolean(task, property, value, contextSet);
            }
            else if (property.equals(SAVE_COMMENTS_PROPERTY))
            {
                return setBoolean(task, property, value, contextSet);
            }
            else if (property.equals(OVERWRITEMOD_PROPERTY))
            {
                return setBoolean(task, property, value, contextSet);
            }
            else if (property.equals(DELETE_PROPERTY))
            {
                return setBoolean(task, property, value, contextSet);
            }
            else if (property.equals(RETRY_PROPERTY))
            {
                return setBoolean(task, property, value, contextSet);
            }
            else if (property.equals(RETAIN_OWNER_PROPERTY))
            {
                return setBoolean(task, property, value, contextSet);
            }
            else if (property.startsWith(CUSTOM_PROPERTY_PREFIX))
            {
                String customVar =
                    property.substring(CUSTOM_PROPERTY_PREFIX.length());
                // Custom variables are written as given with no validation; the prefix is stripped
                // exactly as in getProperty.
                task.setVariable(customVar, value);
                return true;
            }

            // An unrecognised property is accepted as success, so it never marks the batch as
            // failed.
            return true;
        }
        catch (CSAuthorizationException e)
        {
            // Permission failures get their own message; both catches pass property, value and
            // exception as arguments and then fall through to return false.
            ErrorContext ctxError =
                (ErrorContext)contextSet.getContext(ErrorContext.class);
            ctxError.addError("task.set_attributes.setting_permission.error.msg",
                              "com.melvaza.ui.teamsite.workflow",
                              new Object[] {property, value, e}, e);
        }
        catch (CSException e)
        {
            ErrorContext ctxError =
                (ErrorContext)contextSet.getContext(ErrorContext.class);
            ctxError.addError("task.set_attributes.setting.error.msg",
                              "com.melvaza.ui.teamsite.workflow",
                              new Object[] {property, value, e}, e);
        }
        // Reached only after one of the catches has recorded an error.
        return false;
    }


    /**
     * Set the area for the task
     *
     * @return true on success, false on failure 
     */
    private static boolean setArea(CSTask task,
                                   String stringValue,
                                   CSClient client,
                                   ContextSet contextSet)
        throws CSException
    {
        try
        {
            // The string is resolved as a vpath from the client's root, and the task is given the
            // area of the node found there.
            CSNode node =
                client.getRoot().lookupByVPath(new CSVPath(stringValue));
            // A null result, or a node that is not a CSFile, falls through to the not-an-area
            // error below.
            if ((node != null) && (node instanceof CSFile))
            {
                CSArea area = ((CSFile)node).getArea();
                task.setArea(area);
                return true;
            }
        }
        catch (CSObjectNotFoundException e)
        {
            // A vpath that does not exist gets a distinct not-found message naming the requested
            // path.
            ErrorContext ctxError =
                (ErrorContext)contextSet.getContext(ErrorContext.class);
            ctxError.addError("task.set_attributes.area_not_found.error.msg",
                              "com.melvaza.ui.teamsite.workflow",
                              new Object[] {stringValue}, e);
            return false;
        }
        catch (CSException e)
        {
            ErrorContext ctxError =
                (ErrorContext)contextSet.getContext(ErrorContext.class);
            // Any other failure in the lookup or in setArea reuses the not-an-area message, with
            // the exception as a second argument.
            ctxError.addError("task.set_attributes.not_an_area.error.msg",
                              "com.melvaza.ui.teamsite.workflow",
                              new Object[] {stringValue, e}, e);
            return false;
        }

        // Reached when the lookup succeeded but gave no CSFile; the message gets null where an
        // exception would be.
        ErrorContext ctxError =
            (ErrorContext)contextSet.getContext(ErrorContext.class);
        ctxError.addError("task.set_attributes.not_an_area.error.msg",
                          "com.melvaza.ui.teamsite.workflow",
                          new Object[] {stringValue, null}, null);
        return false;
    }


    /**
     * Set the owner for the task
     *
     * @return true on success, false on failure 
     */
    private static boolean setOwner(CSTask task,
                                    String newOwnerName,
                                    CSClient client,
                                    ContextSet contextSet)
        throws CSException
    {
        // Lookup failures are not caught in this method and propagate to setProperty's generic
        // CSException handler.
        CSUser user = client.getUser(newOwnerName, false);

        try
        {
            // Only CSInvalidUserException from setOwner is turned into the invalid-owner message
            // naming the requested user.
            task.setOwner(user);
            return true;
        }
        catch (CSInvalidUserException e)
        {
            ErrorContext ctxError =
                (ErrorContext)contextSet.getContext(ErrorContext.class);
            ctxError.addError("task.set_attributes.invalid_owner.error.msg",
                              "com.melvaza.ui.teamsite.workflow",
                              new Object[] {newOwnerName}, e);
            return false;
        }
    }


    /**
     * Tries three timeout forms in order: relative "+HHHHMM", absolute twelve digits in
     * ABSOLUTE_TIMEOUT_PATTERN, and finally a date in the default locale's date format. The first
     * form that matches and parses is applied, and the method returns true.
     */
    private static boolean setTimeout(CSTask task,
                                      String timeoutString,
                                      ContextSet contextSet)
        throws CSException
    {
        Perl5Util perl = new Perl5Util();
        int hr, min;

        try
        {
            // Example: "+002445" gives hr 24 and min 45, so the relative timeout is 24*60 + 45 =
            // 1485 minutes. The minute field is not range-checked, so "+000075" means 75 minutes.
            if (perl.match("/^\\+(\\d{4})(\\d{2})$/", timeoutString))
            {
                hr = Integer.parseInt(perl.group(1));
                min = Integer.parseInt(perl.group(2));
                min += hr * 60;

                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("setTimeout relative (" +
                                 Integer.toString(min) + ")");
                }

                task.setTimeout(min);
                return true;
            }
            else if (perl.match("/^\\d{12}$/", timeoutString))
            {
                // SimpleDateFormat is lenient by default, so out-of-range fields in the twelve
                // digits roll over instead of failing.
                SimpleDateFormat format =
                    new SimpleDateFormat(ABSOLUTE_TIMEOUT_PATTERN);
                Date newVal = format.parse(timeoutString);

                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("setTimeout absolute (" +
                                 newVal.toString() + ")");
                }

                task.setTimeout(newVal);
                return true;
            }
        }
        catch (NumberFormatException e)
        {
            // Ignore this error since this is a guess
        }
        catch (ParseException e)
        {
            // Ignore this error since this is a guess
        }
        catch (MalformedPerl5PatternException e)
        {
            // this should not happen.
        }

        // A string that matched neither pattern, or whose parse failed above, falls back to the
        // default-locale date parser.
        try
        {
            task.setTimeout(DateFormat.getDateInstance().parse(timeoutString));
            return true;
        }
        catch (ParseException e)
        {
            // Only this last fallback reports a bad timeout; the exception goes into the message
            // arguments while the cause argument is null.
            ErrorContext ctxError =
                (ErrorContext)contextSet.getContext(ErrorContext.class);
            ctxError.addError("task.set_attributes.invalid_date.error.msg",
                              "com.melvaza.ui.teamsite.workflow",
                              new Object[] {timeoutString, e}, null);
            return false;
        }
    }
    

    /**
     * Process incoming boolean data
     *
     * @return true on success, false on failure 
     */
    private static boolean setBoolean(CSTask task,
                                      String property,
                                      String stringValue,
                                      ContextSet contextSet)
        throws CSException
    {
        // The string must be exactly "t" or "f"; anything else, including null, upper case or
        // "true", is rejected with a message listing both accepted values.
        if (!TRUE_VALUE.equals(stringValue) &&
            !FALSE_VALUE.equals(stringValue))
        {
            ErrorContext ctxError =
                (ErrorContext)contextSet.getContext(ErrorContext.class);
            ctxError.addError(
                "task.set_attributes.invalid_boolean.error.msg",
                "com.melvaza.ui.teamsite.workflow",
                new Object[] {property, TRUE_VALUE, FALSE_VALUE}, null);
            return false;
        }

        // At this point the value is one of the two strings, so comparing it with TRUE_VALUE alone
        // decides it.
        boolean blnValue = TRUE_VALUE.equals( stringValue );

        // Each branch casts the task to the subtype that carries the flag; the lock flag tries
        // CSTransitionableTask before CSUpdateTask, and a task of neither type throws
        // ClassCastException.
        try
        {
            // A property that matches no branch leaves the task unchanged and still returns true.
            if (property.equals(LOCK_PROPERTY))
            {
                if (task instanceof CSTransitionableTask)
                {
                    ((CSTransitionableTask)task).setAcquireLocks(blnValue);
                }
                else
                {
                    ((CSUpdateTask)task).setAcquireLocks(blnValue);
                }
            }
            else if (property.equals(READONLY_PROPERTY))
            {
                ((CSTransitionableTask)task).setReadOnly(blnValue);
            }
            else if (property.equals(IMMEDIATE_PROPERTY))
            {
                ((CSCGITask)task).setImmediate(blnValue);
            }
            else if (property.equals(SKIP_CONFLICTS_PROPERTY))
            {
                ((CSSubmitTask)task).setSkipConflicts(blnValue);
            }
            else if (property.equals(SKIP_LOCKED_PROPERTY))
            {
                ((CSSubmitTask)task).setSkipLocked(blnValue);
            }
            else if (property.equals(OVERRIDE_PROPERTY))
            {
                ((CSSubmitTask)task).setOverrideConflicts(blnValue);
            }
            else if (property.equals(UNLOCK_PROPERTY))
            {
                ((CSSubmitTask)task).setUnlock(blnValue);
            }
            else if (property.equals(SAVE_COMMENTS_PROPERTY))
            {
                ((CSSubmitTask)task).setSaveComments(blnValue);
            }
            else if (property.equals(OVERWRITEMOD_PROPERTY))
            {
                ((CSUpdateTask)task).setOverwriteMod(blnValue);
            }
            else if (property.equals(DELETE_PROPERTY))
            {
                ((CSUpdateTask)task).setUpdateDeletes(blnValue);
            }
            else if (property.equals(RETRY_PROPERTY))
            {
                ((CSExternalTask)task).setRetry(blnValue);
            }
            else if (property.equals(RETAIN_OWNER_PROPERTY))
            {
                ((CSGroupTask)task).setRetainOwner(blnValue);
            }
        }
        catch (java.lang.ClassCastException e)
        {
            // A task whose type lacks the flag is reported with a class-type message naming the
            // property, and the method returns false instead of throwing.
            ErrorContext ctxError =
                (ErrorContext)contextSet.getContext(ErrorContext.class);
            ctxError.addError("task.set_attributes.class_type.error.msg",
                              "com.melvaza.ui.teamsite.workflow",
                              new Object[] {property}, null);
            return false;
        }

        return true;
    }
    
    
	/**
	 * Returns the contexts this command needs.
	 * @return the needed CommandContextDescriptors
	 */
	public CommandContextDescriptor[] getNeededContexts()
	{
		// Adds KeyValuePairContext and CSClientContext, which execute and isAllowed read, to the
		// contexts the base class needs.
		return CommandManager.concatenate(super.getNeededContexts(),
		                                  new CommandContextDescriptor[]
                        {
                            new CommandContextDescriptor(KeyValuePairContext.class),
                            new CommandContextDescriptor(CSClientContext.class)
                        }
            );
	}
}
