package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileCmpResult;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSUpdateRecord;
import com.melvaza.cssdk.filesys.CSUpdateResult;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.FileComparisonContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.OverwriteContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;
import com.melvaza.ui.teamsite.filesys.log.RecordContext;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Update workarea command - used by copy to and copy from operations
 * because of the commonalities.
 * 
 * Can have following forwards:
 * - error - on error condition,
 * - success - on success, need to follow up with record display
 * - prompt_for_source - ask user for source
 * - prompt_for_destination - ask user for destination
 * - prompt_for_overwrite - prompt for user for how to handle conflict
 * - resolve_conflict - got results after update, but conflicts, have user resolve
 * conflict
 * - nothing_to_update - after update, didn't need to update anything,
 * destination was same as source
 * 
 * @see CopyFromArea
 * @see GetLatest
 * @see CopyToWorkarea
 */
public class UpdateWorkareaCommand extends FileSystemCommand
{
    public static class CopyToWorkarea extends UpdateWorkareaCommand
    {
        /**
         * Files and areas give 1; any other node gives 2.
         */
        @Override
        public int isAllowedOnContainer(final ContextSet contextSet, final CSNode node)
        throws CSException
        {
            // need to chose a source and a destination
            return (node instanceof CSFile || node instanceof CSArea) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
        }

        @Override
        public CSArea getSource(final ContextSet contextSet)
        throws CSObjectNotFoundException
        {
            CSArea source = super.getSource(contextSet);
            if (source == null)
            {
                // nothing selected from previous use, see if we have a default now
                source = getDefaultArea(contextSet);
                // The derived area is stored in the source context so later calls return it
                // without deriving it again.
                if (source != null)
                {
                    final CurrentNodeContext sourceCtx = (CurrentNodeContext)
                        contextSet.getContext(CurrentNodeContext.class, SOURCE_PREFIX);
                    sourceCtx.setCurrentNode(source);
                }
            }
            return source;
        }
    }

    /**
     * Subclass that copies into a workarea, deriving the destination
     * if none was selected.
     */
    public static class CopyFromArea extends UpdateWorkareaCommand
    {
        /**
         * Allowed on writable workareas, or on directories within one.
         * 
         * @param node the node.
         */
        @Override
        public int isAllowedOnContainer(final ContextSet contextSet, CSNode node)
        throws CSException
        {
            // A directory is judged by the area that contains it, so a directory inside a writable
            // workarea is allowed.
            if (node instanceof CSDir)
            {
                node = ((CSDir)node).getArea();
            }
            final boolean allowed = node instanceof CSWorkarea && isWritable(node);
            return allowed ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
        }

        @Override
        public CSWorkarea getDestination(final ContextSet contextSet)
        throws CSObjectNotFoundException
        {
            CSWorkarea dest = super.getDestination(contextSet);
            if (dest == null)
            {
                try
                {
                    dest = (CSWorkarea)getDefaultArea(contextSet);
                }
                catch (ClassCastException cce)
                {
                    // intentionally left blank
                    // the point is to derive a workarea if one doesn't exist;
                    // if that fails, the destination is indeterminate and this 
                    // will return null
                }
                // Only a derived workarea is stored, so later calls find it in the context and
                // skip the derivation.
                if (dest != null)
                {
                    final CurrentNodeContext destCtx = (CurrentNodeContext)
                        contextSet.getContext(CurrentNodeContext.class, DESTINATION_PREFIX);
                    destCtx.setCurrentNode(dest);
                }
            }
            return dest;
        }
    }

    public static class GetLatest extends UpdateWorkareaCommand.CopyFromArea
    {
        @Override
        public int isAllowedOnContainer(final ContextSet contextSet, final CSNode node, final ListDescriptionContext listDescCtx)
        throws CSException
        {
            // On the confusing compare screen this returns 2, the value CopyFromArea gives when
            // not allowed. Otherwise CopyFromArea's workarea rule applies.
            if (listDescCtx.listIsConfusingCompareScreen())
            {
                return AuthorizationManager.IS_NOT_ALLOWED;
            }
            else
            {
                return isAllowedOnContainer(contextSet, node);
            }
        }
        /**
         * Need to get source, which is destination's staging.
         * 
         * @see com.melvaza.ui.teamsite.filesys.ops.UpdateWorkareaCommand#getSource
         */
        @Override
        public CSArea getSource(final ContextSet contextSet)
        throws CSObjectNotFoundException
        {
            // The source is always the staging area of the destination's branch, and whatever the
            // source context held is overwritten. With no destination, or on a CSException, the
            // source stays null and execute prompts for a source.
            final CSWorkarea dest = getDestination(contextSet);
            CSArea source = null;
            try
            {
                source = (dest == null)?null:dest.getBranch().getStaging();
            }
            catch (CSException e)
            {
                final ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
                errorCtx.addError("common.cs.error.msg",
                                  "com.melvaza.ui.teamsite.filesys",
                                  new Object[]{e.getMessage()},
                                  e);
            }

            if (source != null)
            {
                final CurrentNodeContext sourceCtx = (CurrentNodeContext)
                    contextSet.getContext(CurrentNodeContext.class, SOURCE_PREFIX);
                sourceCtx.setCurrentNode(source);
            }
            return source;
        }
    }

    /** Forward name for prompt for source state. */
    public static final CommandForward PROMPT_FOR_SOURCE = new CommandForward("prompt_for_source");

    /** Forward name for prompt for destination state. */
    public static final CommandForward PROMPT_FOR_DESTINATION = new CommandForward("prompt_for_destination");

    /** Forward name for prompt for overwrite state. */
    public static final CommandForward PROMPT_FOR_OVERWRITE = new CommandForward("prompt_for_overwrite");

    /** Forward name for resolve conflict state. */
    public static final CommandForward RESOLVE_CONFLICT = new CommandForward("resolve_conflict");

    /** Forward name for nothing to update state. */
    public static final CommandForward NOTHING_TO_UPDATE = new CommandForward("nothing_to_update");

    /** Logger for logging messages about those things */
    private static final Log LOGGER = LogFactory.getLog(UpdateWorkareaCommand.class);

    /**
     * Keys for storing source and dest nodes in the
     * contexts.
     */
    public static final String SOURCE_PREFIX = "source";

    /**
     * Destination keys for storing source and dest nodes in contexts.
     */
    public static final String DESTINATION_PREFIX = "dest";

    /**
     * Returns the destination workarea, or null when none is set or it cannot be read.
     * getDestination may still record an error and clear an invalid destination as a side effect.
     */
    @Override
    public Object getOperationType(final ContextSet contextSet)
    {
        CSWorkarea area = null;
        try
        {
            area = this.getDestination(contextSet);
        }
        catch (CSException e)
        {
            /* as we are trying to determine operation type, don't throw up */
        }
        return area;
    }

    /**
     * Only files and workareas are allowed, and only when writable.
     */
    @Override
    public int isAllowed(final ContextSet contextSet, final CSNode node)
        throws CSException
    {
        // Anything other than a file or a workarea gets 3. For those two, writability decides
        // between 1 and 2.
        if (!(node instanceof CSFile) && !(node instanceof CSWorkarea))
        {
            return AuthorizationManager.IS_NEVER_ALLOWED;
        }
        else if (isNodeOfType(node, new Class[] {CSArea.class, CSFile.class})
                    && isWritable(node))
        {
            return AuthorizationManager.IS_ALLOWED;
        }
        else
        {
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
    }

    /**
     * Always allowed.
     * 
     * @param contextSet the command's context set to access cross-cutting
     * information
     * @return intish indicating status.
     */
    @Override
    public int isAllowedOnContainer(final ContextSet contextSet, final CSNode node)
    throws CSException
    {
        return AuthorizationManager.IS_ALLOWED;
    }

    /**
     * Get destination for command.
     * 
     * @param contextSet
     * @return the node that was selected as the destination.
     */
    public CSWorkarea getDestination(final ContextSet contextSet)
    throws CSObjectNotFoundException
    {
        final CurrentNodeContext destCtx = (CurrentNodeContext)
            contextSet.getContext(CurrentNodeContext.class, DESTINATION_PREFIX);
        final CSNode node = destCtx.getCurrentNode();
        // Null and workareas pass through unchanged. Any other node is reported and removed from
        // the context, so later calls return null without repeating the message.
        if (node == null || node instanceof CSWorkarea)
        {
            return (CSWorkarea)node;
        }
        else
        {
            final ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
            errorCtx.addErrorMessage(
                "update_workarea.invalid_dest.error.msg",
                "com.melvaza.ui.teamsite.filesys",
                new Object[] {node.getVPath()});
            destCtx.setCurrentNode(null);
            return null;
        }
    }

    /**
     * Get source for command.
     * 
     * @param contextSet
     * @return the node that was selected as the source
     */
    public CSArea getSource(final ContextSet contextSet)
    throws CSObjectNotFoundException
    {
        final CurrentNodeContext sourceCtx = (CurrentNodeContext)
            contextSet.getContext(CurrentNodeContext.class, SOURCE_PREFIX);
        // Expects the source context to hold an area or nothing, because unlike getDestination
        // there is no type check here.
        return (CSArea)sourceCtx.getCurrentNode();
    }

    protected CSVPath[] getVPaths(final ContextSet contextSet)
    {
        final VPathContext vpathCtx = (VPathContext)contextSet.getContext(VPathContext.class);
        return vpathCtx.getVPaths();
    }

    /**
     * Derives default area if one isn't selected.
     */
    public CSArea getDefaultArea(final ContextSet contextSet)
    throws CSObjectNotFoundException
    {
        final ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
        final CSVPath[] vpaths = getVPaths(contextSet);
        // With no vpaths there is nothing to derive from, so null is returned and no error is
        // recorded. Only the area of the first vpath is used; the rest are ignored.
        if (vpaths.length == 0)
        {
            return null;
        }
        else
        {
            final CSClientContext clientCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
            final CSRoot root = clientCtx.getCSClient().getRoot();
            CSVPath areaVPath = vpaths[0].getArea();
            CSArea result = null;
            // A failed lookup and a CSException both leave the result null, each recording its own
            // error.
            try
            {
                result = (CSArea)root.lookupByVPath(areaVPath);
                if (result == null)
                {
                    errorCtx.addError("common.file_not_found.error.msg",
                                      "com.melvaza.ui.teamsite.filesys",
                                      new Object[]{areaVPath},
                                      null);
                }
            }
            catch (CSException e)
            {
                errorCtx.addError("common.cs.error.msg",
                                  "com.melvaza.ui.teamsite.filesys",
                                  new Object[]{e.getMessage()},
                                  e);
            }
            return result;
        }
    }

    /**
     * Get source and destination and vpaths, then get update work area results.
     * Will either have error, nothing to update, or run into conflicts
     * with overwrite off, returning conflicts, or no conflicts/or overwrite,
     * showing records page (success).
     * 
     * @param contextSet the command's context set to access cross-cutting
     * information
     * @return either error, success, nothing to update, or resolve conflict.
     */
    public CommandForward execute(final ContextSet contextSet)
    throws Exception
    {
        final ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
        // In GetLatest, getSource calls getDestination itself. Any invalid destination is reported
        // and cleared during that call, and a derived default may be stored, so the call below
        // reads the settled context.
        final CSArea source = getSource(contextSet);
        final CSWorkarea dest = getDestination(contextSet);
        // Both missing is an error. When only one is missing, the source is asked for before the
        // destination.
        if (source == null && dest == null)
        {
            errorCtx.addErrorMessage(
                "update_workarea.no_source_or_dest.error.msg",
                "com.melvaza.ui.teamsite.filesys",
                null);
            return CommandForward.ERROR;
        }
        else if (source == null)
        {
            return PROMPT_FOR_SOURCE;
        }
        else if (dest == null)
        {
            return PROMPT_FOR_DESTINATION;
        }
        else if (dest.equals(source))
        {
            errorCtx.addErrorMessage(
                "update_workarea.dest_same_as_source.error.msg",
                "com.melvaza.ui.teamsite.filesys",
                new Object[]{source.getVPath().getName(), dest.getVPath().getName()});
            // Only the destination is cleared, so the next run keeps the source while
            // getDestination returns null and the user is sent back to choose a destination.
            final CurrentNodeContext destCtx = (CurrentNodeContext)
                contextSet.getContext(CurrentNodeContext.class, DESTINATION_PREFIX);
                destCtx.setCurrentNode(null);
            return PROMPT_FOR_DESTINATION;
        }
        else
        {
            final OverwriteContext oCtx = (OverwriteContext)contextSet.getContext(OverwriteContext.class);
            // Overwrite is asked for only after a distinct source and destination are fixed, so
            // this prompt always comes after any source or destination prompts.
            if (!oCtx.hasOverwrite())
            {
                LOGGER.debug("no overwrite set, prompting...");
                // state of the destination is fixed, get overwrite
                return PROMPT_FOR_OVERWRITE;
            }
            else
            {
                // state of destination and overwrite is fixed,
                // get update results, should result in either results,
                // success, or conflicts
                final CSVPath[] vpaths = getVPaths(contextSet);
                try
                {
                    if (LOGGER.isDebugEnabled())
                    {
                        LOGGER.debug("updating " +
                                     (vpaths.length != 0?vpaths.length + " files in ":"") +
                                     "workarea " + dest.getVPath() + " from " + source.getVPath() +
                                     " with overwrite " + oCtx.isOverwrite());
                    }

                    // an empty relative path means the whole area is updated
                    CSAreaRelativePath[] rels = CSVPath.extractAreaRelativePaths(vpaths);
                    for (int i = 0; i < rels.length; i++)
                    {
                        if (LOGGER.isDebugEnabled())
                        {
                            LOGGER.debug("rels[" + i + "]=" + rels[i]);
                        }

                        // The first empty path found replaces the whole array with an empty one
                        // and ends the scan, so any specific paths listed alongside it are dropped
                        // and the entire area is updated.
                        if (rels[i].isEmpty())
                        {
                            if (LOGGER.isDebugEnabled())
                            {
                                LOGGER.debug("switching to full workarea update because of empty vpath arg");
                            }
                            rels = new CSAreaRelativePath[0];
                            break;
                        }
                    }
                    final CSUpdateResult result = doUpdate(dest, rels, source, contextSet);
                    final RecordContext recordCtx = (RecordContext)contextSet.getContext(RecordContext.class);
                    final CSUpdateRecord record = result.getUpdateRecord();
                    if (LOGGER.isDebugEnabled())
                    {
                        if (record != null)
                        {
                            LOGGER.debug(record.getNumberOfEntries() + " record entries recieved in record " + record.getId());
                        }
                        else
                        {
                            LOGGER.debug("no record returned from update");
                        }
                    }
                    // The record is stored before the conflict check, so the record context
                    // reflects this update even when the forward is RESOLVE_CONFLICT. It is set to
                    // null when no record came back.
                    recordCtx.setRecord(record);

                    CSFileCmpResult[] status = result.getResultOfUpdate();
                    if (LOGGER.isDebugEnabled())
                    {
                        LOGGER.debug("got " + status.length + " status results from update: ");
                        for (int i = 0; i < status.length; i++)
                        {
                            LOGGER.debug(i + ") " + status[i]);
                        }
                    }

                    // Conflicts are collected only with overwrite off. With overwrite on they are
                    // not examined, and the forward depends on the record alone.
                    if (!oCtx.isOverwrite())
                    {
                        final LinkedList conflicts = new LinkedList();
                        for (int i = 0; i < status.length; i++)
                        {
                            if (status[i].isConflict())
                            {
                                if (LOGGER.isDebugEnabled())
                                {
                                    LOGGER.debug("found conflict in " + status[i].getAreaRelativePath());
                                }
                                conflicts.add(status[i]);
                            }
                        }
                        if (conflicts.size() > 0)
                        {
                            // resolve conflicts
                            final CSAreaRelativePath[] toCompare = new CSAreaRelativePath[conflicts.size()];
                            // i advances in the loop header together with the iterator, so
                            // toCompare keeps the order in which conflicts appeared in the update
                            // results.
                            int i = 0;
                            for (final Iterator it = conflicts.iterator(); it.hasNext(); i++)
                            {
                                final CSFileCmpResult fcr = (CSFileCmpResult)it.next();
                                toCompare[i] = fcr.getAreaRelativePath();
                            }
                            if (LOGGER.isDebugEnabled())
                            {
                                LOGGER.debug("comparing " + dest.getVPath() + " to " +
                                             source.getVPath() + " with " + toCompare.length +
                                             " rels");
                            }
                            // The update's own results are replaced by a fresh comparison of only
                            // the conflicting paths, destination against source, and these are
                            // what the conflict screen receives.
                            status = dest.compare(
                                toCompare,
                                source, // other area
                                64, // compare option
                                true); // compare test flag
                            final FileComparisonContext fcCtx =
                                (FileComparisonContext)
                                    contextSet.getContext(FileComparisonContext.class);
                            fcCtx.setThisArea(dest);
                            fcCtx.setOtherArea(source);
                            fcCtx.setFileCmpResults(status);
                            return RESOLVE_CONFLICT;
                        }
                    }
                    // done, but don't know if anything was updated,
                    // so base forward on status
                    if (record == null || record.getNumberOfEntries() == 0)
                    {
                        // A missing record and a record with no entries both count as nothing
                        // updated. This is reported as information, not as an error.
                        errorCtx.addInfoMessage(
                            "update_workarea.nothing_to_update.info.msg",
                            "com.melvaza.ui.teamsite.filesys",
                            new Object[]{dest.getName()});
                        return NOTHING_TO_UPDATE;
                    }
                    else
                    {
                        return SUCCESS;
                    }
                }
                catch (CSException e)
                {
                    // Any CSException from the update, the record or the follow-up comparison ends
                    // in ERROR, with its message recorded.
                    errorCtx.addError("common.cs.error.msg",
                                      "com.melvaza.ui.teamsite.filesys",
                                      new Object[]{e.getMessage()},
                                      e);
                    return CommandForward.ERROR;
                }
            }
        }
    }

    protected CSUpdateResult doUpdate(final CSWorkarea destWa, final CSAreaRelativePath[] areaRelatedPaths, final CSArea sourceArea, final ContextSet contextSet)
    throws CSException
    {
        final OverwriteContext oCtx = (OverwriteContext)
            contextSet.getContext(OverwriteContext.class);
        // The overwrite choice is read from the context at update time. Subclasses can override
        // this to change how the update runs, since execute relies only on the returned result.
        return destWa.update(
            areaRelatedPaths,
            sourceArea, // source
            oCtx.isOverwrite()?3:0);
    }
    
    public CommandContextDescriptor[] getNeededContexts()
    {
        // The two CurrentNodeContext entries differ only by prefix, which must match the prefixes
        // used when the contexts are looked up.
        return new CommandContextDescriptor[] {
            new CommandContextDescriptor(CurrentNodeContext.class, SOURCE_PREFIX),
            new CommandContextDescriptor(CurrentNodeContext.class, DESTINATION_PREFIX),
            new CommandContextDescriptor(VPathContext.class),
            new CommandContextDescriptor(CSClientContext.class),
            new CommandContextDescriptor(OverwriteContext.class),
            new CommandContextDescriptor(FileComparisonContext.class),
            new CommandContextDescriptor(RecordContext.class),
        };
    }
}
