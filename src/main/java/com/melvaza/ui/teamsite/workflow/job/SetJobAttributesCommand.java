package com.melvaza.ui.teamsite.workflow.job;

import com.melvaza.cssdk.access.CSInvalidUserException;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSWorkflow;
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

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sets one or more properties of a job.
 *
 * Needs to be invoked with a {@link KeyValuePairContext}, giving a property
 * as key and the corresponding new value as value.
 *
 * Each property that could not be set is reported as an ErrorContext entry,
 * using the specific error code, which specifies why we could not set that
 * property.
 *
 * Currently we support only few properties to be set:
 * - job name
 * - description
 * - owner name
 * - custom variables (prefixed with {@link #CUSTOM_PROPERTY_PREFIX})
 */
public class SetJobAttributesCommand extends JobBaseCommand {

    /** We can set this property: the name */
    public static final String NAME_PROPERTY = "name";
    /** We can set this property: the owner's name
     * Can be any valid user. */
    public static final String OWNER_PROPERTY = "owner";
    /** We can set this property: the description */
    public static final String DESCRIPTION_PROPERTY = "description";
    /** We can set all properties that start with this prefix */
    public static final String CUSTOM_PROPERTY_PREFIX = "custom-";

    /** logger for this class */
    private static final Log LOGGER =
        LogFactory.getLog(SetJobAttributesCommand.class);

    /**
     * Determines if the property set operation is allowed for the current job
     *
     * @param theJob The job on which the operation is to be performed.
     * @param theJobContext the job context
     * @param theContextSet the context set provided to the Command
     *
     * @return always 1 (allowed).
     */
    protected int isAllowed(CSWorkflow theJob,
                            JobContext theJobContext,
                            ContextSet theContextSet) {
        // Always allowed; failures for single properties are reported from execute instead.
        return AuthorizationManager.IS_ALLOWED;
    }


    /**
     * Tries to set all properties requested using the key/value pair context.
     *
     * @param theJob
     * @param theJobContext
     * @param theContextSet
     * @return Command.SUCCESS if successful, or Command.ERROR if an error
     * occured.
     */
    public CommandForward execute(CSWorkflow theJob,
                                  JobContext theJobContext,
                                  ContextSet theContextSet)
        throws Exception {
        LOGGER.debug("execute()");
        CSClientContext clientCtx = (CSClientContext)
            theContextSet.getContext(CSClientContext.class);
        CSClient client = clientCtx.getCSClient();
        boolean hasError = false;
        KeyValuePairContext keyValues = (KeyValuePairContext)
            theContextSet.getContext(KeyValuePairContext.class);
        // Every entry is tried even after a failure; the result is ERROR if any property could not
        // be set.
        Iterator iterator = keyValues.getEntries();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Keys must be Strings, otherwise the cast throws ClassCastException.
            String property = ((String) entry.getKey()).toString();
            String value = (String) entry.getValue();

            // Null values are skipped, and so are values equal to the current one, so nothing is
            // written to the job. If the old value cannot be read, the write is still attempted.
            String oldValue = getProperty(theJob, property);
            if (value == null
                    || (oldValue != null && value.equals(oldValue))) {
                continue;
            }
            if (!setProperty(theJob, property, value, client, theContextSet)) {
                hasError = true;
            }
        }
        return hasError ? Command.ERROR : Command.SUCCESS;
    }

    /**
     * Returns the current value of the given property if it exists.
     * Returns null if the property or value don't exist.
     *
     * @param theJob the job to work with
     * @param property the property to get
     * @return the value of the property or null
     */
    public static String getProperty(CSWorkflow theJob, String property) {
        try {
            // Names are matched with case. For custom properties the prefix is stripped:
            // "custom-priority" reads variable "priority". Unknown names give null.
            if (property.equals(DESCRIPTION_PROPERTY)) {
                return theJob.getDescription();
            } else if (property.equals(NAME_PROPERTY)) {
                return theJob.getName();
            } else if (property.equals(OWNER_PROPERTY)) {
                return theJob.getOwner().getName();
            } else if (property.startsWith(CUSTOM_PROPERTY_PREFIX)) {
                String customVar = property.substring(
                        CUSTOM_PROPERTY_PREFIX.length());
                return theJob.getVariable(customVar);
            }
            return null;
        } catch (CSException ex) {
            // A failed read is logged at debug only and treated like a missing value.
            LOGGER.debug(new TUserMessage("job.set_attributes.no_old.debug.msg",
                    "com.melvaza.ui.teamsite.workflow", new Object[] {
                        property }), ex);
            return null;
        }

    }

    /**
     * Tries to set one property.
     *
     * @param theJob
     * @param property the name of the property to set
     * @param value the new value
     * @param client
     * @param theContextSet
     * @return true if the operation resulted in no error
     */
    private boolean setProperty(CSWorkflow theJob, String property,
            String value, CSClient client, ContextSet theContextSet) {
        try {
            LOGGER.debug(new TUserMessage("job.set_attributes.value.debug.msg",
                    "com.melvaza.ui.teamsite.workflow", new Object[] {
                        String.valueOf(theJob.getId()), property, value }));
            // Names that match no supported property are ignored and still count as success.
            if (property.equals(DESCRIPTION_PROPERTY)) {
                theJob.setDescription(value);
                return true;
            } else if (property.equals(NAME_PROPERTY)) {
                theJob.setName(value);
                return true;
            } else if (property.equals(OWNER_PROPERTY)) {
                // A CSException from looking up the user is caught below and reported with the
                // general error message.
                return setOwner(theJob, value, client, theContextSet);
            } else if (property.startsWith(CUSTOM_PROPERTY_PREFIX)) {
                String customVar = property.substring(
                        CUSTOM_PROPERTY_PREFIX.length());
                theJob.setVariable(customVar, value);
            }
            return true;
        } catch (CSException ex) {
            // Records property, value and exception, then returns false so execute reports ERROR.
            ErrorContext errorCtx = (ErrorContext)
            theContextSet.getContext(ErrorContext.class);
            errorCtx.addError("job.set_attributes.setting.error.msg",
                    "com.melvaza.ui.teamsite.workflow", new Object[] {
                        property, value, ex }, ex);
            return false;
        }
    }

    /**
     * Sets the owner to the named user. An unknown user and a CSInvalidUserException both report
     * the invalidowner message. Other CSExceptions reach setProperty's handler.
     */
    private boolean setOwner(CSWorkflow aJob, String aValue,
            CSClient aClient, ContextSet theContextSet) throws CSException {
        // A null result means no such user; the error below is given a new NullPointerException as
        // its cause.
        CSUser newOwner = aClient.getUser(aValue, false);
        if (newOwner == null) {
            ErrorContext errorCtx = (ErrorContext)
            theContextSet.getContext(ErrorContext.class);
            errorCtx.addError("job.set_attributes.invalidowner.error.msg",
                    "com.melvaza.ui.teamsite.workflow", new Object[]
                            { aValue }, new NullPointerException());
            return false;
        }
        try {
            aJob.setOwner(newOwner);
        } catch (CSInvalidUserException invalidUser) {
            ErrorContext errorCtx = (ErrorContext)
            theContextSet.getContext(ErrorContext.class);
            errorCtx.addError("job.set_attributes.invalidowner.error.msg",
                    "com.melvaza.ui.teamsite.workflow", new Object[]
                            { aValue }, invalidUser);
            return false;
        }
        return true;
    }



    /**
     * @see com.melvaza.ui.base.command.Command#getNeededContexts()
     */
    public CommandContextDescriptor[] getNeededContexts() {
        return CommandManager.concatenate(super.getNeededContexts(),
            new CommandContextDescriptor[] {
                new CommandContextDescriptor(KeyValuePairContext.class),
                new CommandContextDescriptor(CSClientContext.class)});
    }

}
