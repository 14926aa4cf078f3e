/*
 * Prepares a comparison of the files in one submit or update record. execute resolves the record
 * by id from the store of the current area's branch and stores it in the RecordContext. It then
 * points the "cwd" directory context at the root of the record's target area and publishes the
 * vpaths of the record entries in the VPathContext. It does no comparing itself; it only fills
 * these contexts for whatever runs next. Each failure adds a localized error and returns the ERROR
 * forward.
 */
package com.melvaza.ui.teamsite.filesys.log;

import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRecord;
import com.melvaza.cssdk.filesys.CSRecordEntry;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.context.CurrentAreaContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentDirectoryContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

public class CompareRecordEntriesCommand extends FileSystemCommand
{
	public Object getOperationType(ContextSet contextSet)
	{
		return null;
	}
	
	public int isAllowed(ContextSet contextSet, CSNode context)
	{
		// Any individual node passes; the only restriction is the container check below, which
		// rejects config branches.
		return AuthorizationManager.IS_ALLOWED;
	}

	public int isAllowedOnContainer(ContextSet contextSet, CSNode container)
	{
		if (ConfigBranchUtils.isConfigBranch(container.getVPath())) {
			return AuthorizationManager.IS_NOT_ALLOWED;
		}
		else {
			return AuthorizationManager.IS_ALLOWED;
		}
	}

	public CommandForward execute(ContextSet contextSet) throws Exception
	{
		ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
		
		RecordContext recordCtx = (RecordContext) contextSet.getContext(RecordContext.class);
		// The id must already be in the RecordContext before this runs; a missing id stops the
		// command before any store lookup.
		String recordId = recordCtx.getRecordId();		
		if (recordId == null) {
			errorCtx.addErrorMessage("compare_record_entries.record_id_not_provided", "com.melvaza.ui.teamsite.filesys",null);
			return CommandForward.ERROR;
		}
		
		CurrentAreaContext caCtx = (CurrentAreaContext)contextSet.getContext(CurrentAreaContext.class);
		CSArea area = caCtx.getCurrentArea();
		if (area == null) {
			errorCtx.addErrorMessage("compare_record_entries.no_node_provided", "com.melvaza.ui.teamsite.filesys",null);
			return CommandForward.ERROR;		
		}
		
		CSStore store = area.getBranch().getStore();
		// Submit records are tried first and update records only when no submit record has that
		// id, so an id present in both resolves to the submit record.
		CSRecord record = store.getSubmitRecord(recordId);
		if (record == null) {
			record = store.getUpdateRecord(recordId);
		}
		if (record == null) {
			errorCtx.addErrorMessage("compare_record_entries.record_id_not_found", "com.melvaza.ui.teamsite.filesys",
				new Object[]{recordId, area.getVPath()});
			return CommandForward.ERROR;					
		}
		recordCtx.setRecord(record);
		
		// reset the current directory to the root of the record's target area.
		CurrentDirectoryContext cwdCtx = (CurrentDirectoryContext)contextSet.getContext(
			CurrentDirectoryContext.class,
			"cwd");
		cwdCtx.setCurrentDirectory(record.getTargetArea().getRootDir());
		
		// The entries come from the RecordContext, not from the record just looked up, so they
		// must already have been set there, for example by a record command's execute; the vpath
		// array keeps their order and length.
		CSRecordEntry[] entries = recordCtx.getEntries();
		CSVPath[] vpaths = new CSVPath[entries.length];
		for (int i = 0; i < entries.length; i++) {
			vpaths[i] = entries[i].getFile().getVPath();
		}
		
		VPathContext vpathCtx = (VPathContext)contextSet.getContext(VPathContext.class);
		vpathCtx.setVPaths(vpaths);
		
		return CommandForward.SUCCESS;
	}

	public CommandContextDescriptor[] getNeededContexts()
	{
		return new CommandContextDescriptor[] {
			new CommandContextDescriptor(CurrentAreaContext.class),
			new CommandContextDescriptor(CurrentDirectoryContext.class, "cwd"),
			new CommandContextDescriptor(RecordContext.class),
			new CommandContextDescriptor(VPathContext.class)
		};
	}

}
