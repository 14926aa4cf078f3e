/*
 * Overwrites chosen files in a workarea from a source area after an update left conflicts, then
 * compares the remaining files to see whether conflicts are left. The paths to overwrite come from
 * the VPathContext named by OVERWRITE_PREFIX, and the paths to compare come from the unnamed
 * VPathContext. Update records go into the log and record contexts, and comparison results go into
 * FileComparisonContext. The command returns RESOLVE_CONFLICT while differences remain, so the
 * flow can repeat it. Once none remain, it reloads the update log and makes the workarea the
 * current area.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFileCmpResult;
import com.melvaza.cssdk.filesys.CSUpdateRecord;
import com.melvaza.cssdk.filesys.CSUpdateResult;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.FileComparisonContext;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.context.CurrentAreaContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;
import com.melvaza.ui.teamsite.filesys.log.LogContext;
import com.melvaza.ui.teamsite.filesys.log.MergeLogCommand;
import com.melvaza.ui.teamsite.filesys.log.RecordContext;

/**
 * Specialized merge command that resolves remaining conflicts from the update operation.
 */
public class ResolveUpdateConflictCommand extends UpdateWorkareaCommand implements FileSystemConstants
{
	/**
	 * Context name for the VPathContext holding the paths to overwrite, kept apart from the
	 * unnamed VPathContext that holds the paths to compare.
	 */
	public static final String OVERWRITE_PREFIX = "overwrite";

	public CommandForward execute(ContextSet contextSet) throws Exception
	{
		ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
		CSArea source = getSource(contextSet);
		CSWorkarea dest = getDestination(contextSet);

		// Both areas come from inherited lookups; without either of them there is nothing to
		// update or compare against.
		if (source == null || dest == null)
		{
			errorCtx.addErrorMessage("update_workarea.no_source_or_dest.error.msg", "com.melvaza.ui.teamsite.filesys", null);
			return CommandForward.ERROR;
		}

		VPathContext vpathsToOverwriteCtx = (VPathContext)contextSet.getContext(VPathContext.class, OVERWRITE_PREFIX);
		CSVPath[] vpathsToOverwrite = vpathsToOverwriteCtx.getVPaths();

		try
		{
			if (FileSystemConstants.LOGGER.isDebugEnabled())
			{
				FileSystemConstants.LOGGER.debug("updating " + (vpathsToOverwrite.length != 0 ? vpathsToOverwrite.length + " files in " : "") + "workarea " + dest.getVPath() + " from " + source.getVPath() + " with overwrite true");
			}
			CSAreaRelativePath[] rels = CSVPath.extractAreaRelativePaths(vpathsToOverwrite);

			for (int i = 0; i < rels.length; i++)
			{
				if (FileSystemConstants.LOGGER.isDebugEnabled())
				{
					FileSystemConstants.LOGGER.debug("rels[" + i + "]=" + rels[i]);
				}
				// One empty relative path aborts the whole command before any update, so none of
				// the listed files is overwritten.
				if (rels[i].isEmpty())
				{
					// rels is empty... that's bad
					FileSystemConstants.LOGGER.error("unexpected empty vpath in resolve conflict");
					return CommandForward.ERROR;
				}
			}

			LogContext logCtx = (LogContext)contextSet.getContext(LogContext.class);

			// With no paths to overwrite, no update runs and RecordContext is left untouched.
			if (rels.length != 0)
			{
				CSUpdateResult result = dest.update(rels, source, 3);

				CSUpdateRecord record = result.getUpdateRecord();
				if (FileSystemConstants.LOGGER.isDebugEnabled() && record != null)
				{
					FileSystemConstants.LOGGER.debug(record.getNumberOfEntries() + " record entries recieved in record " + record.getId());
				}
				// The log gets only a non-null record, while RecordContext below is set even when
				// the record is null.
				if (record != null)
				{
					logCtx.addRecord(record);
				}

				RecordContext recordCtx = (RecordContext)contextSet.getContext(RecordContext.class);
				recordCtx.setRecord(record);
			}

			VPathContext vpathsToCompareCtx = (VPathContext)contextSet.getContext(VPathContext.class);
			CSVPath[] vpathsToCompare = vpathsToCompareCtx.getVPaths();
			CSFileCmpResult[] status = null;

			// With no paths to compare, status stays null and the command treats the resolution as
			// complete.
			if (vpathsToCompare.length > 0)
			{
				rels = CSVPath.extractAreaRelativePaths(vpathsToCompare);
				if (FileSystemConstants.LOGGER.isDebugEnabled())
				{
					FileSystemConstants.LOGGER.debug("comparing " + dest.getVPath() + " to " + source.getVPath() + " with " + rels.length + " rels" );
				}
				status = dest.compare(rels, source, 64, true);
				FileComparisonContext fcCtx =
					(FileComparisonContext)contextSet.getContext(FileComparisonContext.class);

				if (FileSystemConstants.LOGGER.isDebugEnabled())
				{
					FileSystemConstants.LOGGER.debug(status.length + " conflicts");
				}
				fcCtx.setThisArea(dest);
				fcCtx.setOtherArea(source);
				fcCtx.setFileCmpResults(status);
			}
			else
			{
				FileSystemConstants.LOGGER.debug("no vpaths to compare");
			}

			// Any remaining difference sends the flow back to RESOLVE_CONFLICT. For example, if 3
			// paths are compared and 1 still differs, status has length 1 and the user is asked
			// again.
			if (status != null && status.length != 0)
			{
				if (FileSystemConstants.LOGGER.isDebugEnabled())
				{
					FileSystemConstants.LOGGER.debug(status.length + " conflicts left to resolve");
				}
				return UpdateWorkareaCommand.RESOLVE_CONFLICT;
			}
			else
			{
				FileSystemConstants.LOGGER.debug("conflict resolution complete.");

				// The log is reloaded from the workarea itself, and the workarea becomes the
				// current area for the next page.
				MergeLogCommand.loadUpdateRecords(logCtx, dest);
				CurrentAreaContext caCtx = (CurrentAreaContext)
					contextSet.getContext(CurrentAreaContext.class);
				caCtx.setCurrentArea(dest);
				return UpdateWorkareaCommand.SUCCESS;
			}
		}
		catch (CSException e)
		{
			// No step here reverses an update that was already applied before the exception.
			errorCtx.addError(e.getMessage(), e);
			return CommandForward.ERROR;
		}
	}

	public CommandContextDescriptor[] getNeededContexts()
	{
		// Adds the overwrite path context, the log context and the current-area context to the
		// contexts the superclass needs.
		return CommandManager.concatenate(
				super.getNeededContexts(),
				new CommandContextDescriptor[] {
					new CommandContextDescriptor(VPathContext.class, OVERWRITE_PREFIX),
					new CommandContextDescriptor(LogContext.class),
					new CommandContextDescriptor(CurrentAreaContext.class),
					}
				);
	}
}
