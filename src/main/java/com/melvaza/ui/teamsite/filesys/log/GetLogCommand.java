/*
 * Lists the submit or update log of an area as records sorted newest first and paged. The log type
 * is fixed per instance by the log_type parameter, and it steers the authorization checks and the
 * node choice: update logs are only read from workareas, while a submit log can be read from a
 * staging area, a workarea or an edition. execute resolves the current node to an area with
 * getNodeForLog and writes the resolved node back to CurrentNodeContext. It then fetches and sorts
 * the records, paginates them and stores the page in LogContext.
 */
package com.melvaza.ui.teamsite.filesys.log;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSRecord;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.widget.PagedListTag;
import com.melvaza.ui.base.widget.config.UIConfig;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.ListDescriptionContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

import java.util.Arrays;
import java.util.Comparator;

public class GetLogCommand extends FileSystemCommand {
	public static final String LOG_TYPE_PARAM = "log_type";
	public static final String SUBMIT_LOG_TYPE = "submit";  
	public static final String UPDATE_LOG_TYPE = "update";

	private static final String PAGED_LIST_CONFIG_PARAM = "pagedlist_config";
	private final String logType;
	private final String pagedListConfigID;
	
	public GetLogCommand(CommandParameters params) {
		// A missing or unknown log_type is logged as an error and replaced by submit, so logType
		// holds one of the two known values after construction.
		String lt = params.getParameter(LOG_TYPE_PARAM);
		if (lt == null) {
			FileSystemConstants.LOGGER.error("parameter " + LOG_TYPE_PARAM + " not provided. defaulting to " + SUBMIT_LOG_TYPE);
			lt = SUBMIT_LOG_TYPE;
		}
		if (!SUBMIT_LOG_TYPE.equals(lt) && !UPDATE_LOG_TYPE.equals(lt)) {
			FileSystemConstants.LOGGER.error("value " + lt + " not valid for parameter " + LOG_TYPE_PARAM + ". defaulting to " + SUBMIT_LOG_TYPE);
			lt = SUBMIT_LOG_TYPE;
		}
		logType = lt; 
		// May stay null, in which case execute applies no paged list configuration before paging.
		pagedListConfigID = params.getParameter(PAGED_LIST_CONFIG_PARAM);
	}
	
	@Override
	public Object getOperationType(ContextSet contextSet) {
		return getOperationType(CurrentNodeContext.class, contextSet);
	}

	@Override
	public int isAllowed(ContextSet contextSet, CSNode context) throws CSException {
		if (FileSystemConstants.LOGGER.isDebugEnabled()) {
			FileSystemConstants.LOGGER.debug("checking is allowed for " + context);
		}
		// Only areas themselves qualify here; a file is refused even though execute could map it
		// to its area.
		if (!(context instanceof CSArea)) {
			return AuthorizationManager.IS_NEVER_ALLOWED;
		}
		else if (UPDATE_LOG_TYPE.equals(logType) && !(context instanceof CSWorkarea)) {
			return AuthorizationManager.IS_NEVER_ALLOWED;
		}
		else {
			// Once the node kind fits the log type, readability alone decides between allowed and
			// not allowed.
			return (((CSArea)context).isReadable()) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED; 
		}
	}

	@Override
	public int isAllowedOnContainer(ContextSet contextSet, CSNode container) throws CSException {
		if (ConfigBranchUtils.isConfigBranch(container.getVPath())) {
			return AuthorizationManager.IS_NOT_ALLOWED;
		}
		else {
			// A directory is checked through its owning area, so readability and the workarea test
			// below apply to the area, not to the directory.
			if (container instanceof CSDir) {
				container = ((CSDir)container).getArea();
			}
		    if (!container.isReadable())
            {
                return AuthorizationManager.IS_NOT_ALLOWED;
		    }
			if (UPDATE_LOG_TYPE.equals(logType)) {
				return (container instanceof CSWorkarea) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
			}
			else {
			    return (container instanceof CSArea) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
			}
		}
	}
	
    /**
     * Check to ensure that areas that are listed are allowed for the log type.
     */
    public int isAllowedOnContainer(ContextSet contextSet, CSNode container, ListDescriptionContext listContentsDescription) throws CSException
    {
        if (ConfigBranchUtils.isConfigBranch(container.getVPath())) {
        	return AuthorizationManager.IS_NOT_ALLOWED;
    	}
    	else if (UPDATE_LOG_TYPE.equals(logType)) {
    		// When the listing holds workareas the check returns 1 directly without consulting the
    		// container; otherwise the two-argument overload decides.
    		return (listContentsDescription.containsKind(CSWorkarea.class)) ? 1 : isAllowedOnContainer(contextSet, container);
    	}
    	else if (SUBMIT_LOG_TYPE.equals(logType)) {
    		// Same shortcut for submit logs, keyed on any area kind in the listing.
    		return (listContentsDescription.containsKind(CSArea.class)) ? 1 : isAllowedOnContainer(contextSet, container);
    	}
    	else {
    		return isAllowedOnContainer(contextSet, container);
    	}    	
    }
	
	/**
	 * Maps a non-area node to the area whose log should be shown. A file maps to its own area for
	 * either log type, and under submit a placeholder or branch maps to its branch's staging area.
	 * Anything else comes back unchanged, and execute rejects it if it is not an area.
	 */
	protected CSNode getNodeForLog(CSNode node) throws CSException {
        if (node instanceof CSFile) {
            return ((CSFile)node).getArea();
        }
        else if (SUBMIT_LOG_TYPE.equals(logType)) {
            if (node instanceof CSPlaceHolder) {
                return ((CSPlaceHolder)node).getBranch().getStaging();
            }
            else if (node instanceof CSBranch) {
                return ((CSBranch)node).getStaging();
            }
        }
        return node;
	}
	
	@Override
	public CommandForward execute(ContextSet contextSet) throws Exception {
		ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);

		CurrentNodeContext cnCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class);
		CSNode node = cnCtx.getCurrentNode();
        if (node == null) {
			errorCtx.addErrorMessage("common.no_vpath.error.msg", "com.melvaza.ui.teamsite.filesys", null);
			return CommandForward.ERROR;
		}
        if (!(node instanceof CSArea)) {
            node = getNodeForLog(node);
            // The resolved node is written back so that anything reading CurrentNodeContext after
            // this command sees the area whose log is shown rather than the node originally
            // selected.
            cnCtx.setCurrentNode(node);
        }
        
		if (!(node instanceof CSArea)) {
			errorCtx.addErrorMessage("get_log.not_an_area.error.msg", "com.melvaza.ui.teamsite.filesys",
				new Object[] { node.getVPath() });
			return CommandForward.ERROR;
		}
		CSRecord[] log = null;
		if (SUBMIT_LOG_TYPE.equals(logType)) {
			if (node instanceof CSStaging) {
				log = ((CSStaging) node).getSubmitLog();
			}
			else if (node instanceof CSWorkarea) {
				log = ((CSWorkarea) node).getSubmitLog();
			}
			// for an edition, read its whole submit log
			else if (node instanceof CSEdition) {
				CSEdition e = (CSEdition) node;
				log = e.getSubmitLog(null, Integer.MAX_VALUE);
			}
			else {
				TDebug.ASSERT(false);
			}
		}
		else {
			TDebug.ASSERT(UPDATE_LOG_TYPE.equals(logType));

			if (!(node instanceof CSWorkarea)) {
				errorCtx.addErrorMessage("get_update_log.workarea_required.error.msg", "com.melvaza.ui.teamsite.filesys",
					new Object[] { node.getVPath() });
				return CommandForward.ERROR;
			}
			log = ((CSWorkarea) node).getUpdateLog();
		}

		// sort the log from most recent to earliest.
		Arrays.sort(log, new Comparator() {
			public int compare(Object o1, Object o2) {
				CSRecord r1 = (CSRecord) o1;
				CSRecord r2 = (CSRecord) o2;

				// Comparing r2 to r1 reverses natural date order, so a later record sorts before
				// an earlier one and the first page holds the newest records.
				return r2.getDate().compareTo(r1.getDate());
			}
		});

		PaginationContext pageCtx = (PaginationContext) contextSet.getContext(PaginationContext.class);
		// When a paged list configuration id was given, its PagedListTag from the UI configuration
		// is applied to the pagination context before paging.
		if (pagedListConfigID != null)
		{
  		    UIConfig cfgClass = (UIConfig) ConfigManager.instance().getConfig(UIConfig.class);
            PagedListTag cfg = (PagedListTag) cfgClass.getUIElement(PagedListTag.class, pagedListConfigID);
            pageCtx.useUIElement(cfg);
		}
		// Paging happens after the full sort, so each page is a slice of the globally ordered log
		// rather than a sorted page of unsorted records.
		log = (CSRecord[])pageCtx.paginate(log);
		LogContext logCtx = (LogContext) contextSet.getContext(LogContext.class);
		logCtx.setLog(log);

		return CommandForward.SUCCESS;
	}

	@Override
	public CommandContextDescriptor[] getNeededContexts() {
		// Declares the log, current node and pagination contexts that execute reads or fills.
		return new CommandContextDescriptor[] {
			new CommandContextDescriptor(LogContext.class), 
			new CommandContextDescriptor(CurrentNodeContext.class), 
			new CommandContextDescriptor(PaginationContext.class),
		};
	}

}
