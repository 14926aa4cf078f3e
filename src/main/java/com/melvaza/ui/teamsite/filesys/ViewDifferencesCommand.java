package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.access.UserPreferencesContext;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;

/**
 * Cut-down version of CompareFileCommand that selects a diff view.
 * 
 * At execute time, when no view is given, it defaults to the last
 * selected diff view.
 * 
 *
 */
public class ViewDifferencesCommand extends CompareFileCommand {
	
	public static final String VIEW_PARAM = "view";
	public static final String DIFF_VIEW_PREF = "iw_last_diffview";

	private final String viewtype;

	public ViewDifferencesCommand(CommandParameters params) {
		super();
		// May be null; fixed for the life of the command.
		this.viewtype = params.getParameter(VIEW_PARAM);
	}


	/**
	 * Essentially the same as CompareFileCommand#isAllowed(ContextSet, CSNode)
	 * However, if we are in the source view, we do NOT allow the command on 
	 * CSHole's (deleted files).
	 */
	public int isAllowed(ContextSet cxs, CSNode targetNode) throws CSException {
		// Directories are refused before the parent's check.
		if (targetNode instanceof CSDir) {
			return AuthorizationManager.IS_NEVER_ALLOWED;
		} else if (targetNode instanceof CSHole 
				&& "source".equals(viewtype)){
			return AuthorizationManager.IS_NOT_ALLOWED;
		} else {
			return super.isAllowed(cxs, targetNode);
		}
	}

	public boolean doPermissionCheckOnExecute(ContextSet cxs) {
		return false;
	}

	/**
	 *  If the viewtype is set, it is stored in the UserPreferencesContext.
	 *  Otherwise the viewtype stored in the UserPreferencesContext is used
	 *  as the forward.
	 *  
	 *  If the UserPreferencesContext does not contain it, we return success.
	 * 
	 */
	public CommandForward execute(ContextSet contextSet) throws Exception {
		// The parent's comparison runs first; a non-success result is returned without touching
		// the preference.
		CommandForward result = super.execute(contextSet);
		if (!result.equals(Command.SUCCESS)) {
			return result;
		}
		UserPreferencesContext prefs = (UserPreferencesContext) contextSet
				.getContext(UserPreferencesContext.class);
		if (viewtype != null) {
			// An explicit view is saved for later calls and SUCCESS is returned, not a forward
			// named after the view.
			prefs.setString(DIFF_VIEW_PREF, viewtype);
			return Command.SUCCESS;
		}
		// This local shadows the field and holds the saved view.
		String viewtype = prefs.getString(DIFF_VIEW_PREF);
		if (viewtype == null) {
			return Command.SUCCESS;
		} else {
			// The saved view name becomes the forward name, e.g. "source" forwards to "source".
			return new CommandForward(viewtype);
		}
	}


	public CommandContextDescriptor[] getNeededContexts() {
		// Adds the preferences context to the parent's, since execute reads and writes it.
		return CommandManager.concatenate(super.getNeededContexts(), 
				new CommandContextDescriptor[] {
				new CommandContextDescriptor(UserPreferencesContext.class)
		});
	}
}
