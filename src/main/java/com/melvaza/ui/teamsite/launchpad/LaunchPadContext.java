package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 *
 * This context carries the parameters provided along with launch pad commands.
 *
 */
public class LaunchPadContext extends AbstractContext {

	/**
	 * This value equals its bean property name. getNeededProperties lists that entry by the
	 * property name alone, so changing this string does not change that entry.
	 */
	public static final String COMMAND_PARAM = "command";

	/* Specific General params */
	
  	public static final String REMOVE_LOCAL_PARAM = "remove_local";
	public static final String INLINE_SHOW_LIST_PARAM = "inline_show_list";
	
	public static final String LOCK_NEEDED_PARAM = "lockNeeded";
	public static final String APPLET_PARAM = "applet";
	
	public static final String CANCEL_PAGE_PARAM = "cancel_page";
	public static final String ERROR_PAGE_PARAM = "error_page";
	public static final String ERROR_TARGET_PARAM = "error_target";
	
	/* direct edit params */ 
	public static final String DIRECT_EDIT_DONE_PAGE_PARAM = "direct_edit_done_page";
	/**
	 * The param name ends in "_page_target", not "_target", and it fills the directEditTarget
	 * property.
	 */
	public static final String DIRECT_EDIT_DONE_TARGET_PARAM = "direct_edit_done_page_target";
	
	/* callback params */ 
	public static final String CALLBACK_COMMAND_PARAM = "callback_command";
	
	/* import specific params */
	public static final String IMPORT_NO_TRANSFER_PARAM = "import_no_transfer";
	public static final String MULTI_SELECT_PARAM = "multi_select";

	public static final String IMPORT_DIRECTORY_VPATH_PARAM = "import_directory_vpath";

	public static final String IMPORT_STATUS_PARAM = "import_status";
	/**
	 * This param fills the importOverwrite property, not a property named overwrite.
	 */
	public static final String OVERWRITE_PARAM = "overwrite";

	/**
	 * Boxed so that null (not supplied) stays distinct from an explicit false.
	 */
	private Boolean removeLocal = null;
	/**
	 * This holds the command value that identifies the operation to do after user selects file(s)/dir
	 */
	private String command;

	private String callbackCommand = null;

	/**
	 * This indicates if client side import dir file transfer should be skipped
	 */
	private boolean importNoTransfer = false;

	/**
	 * This indicates if multiple files/dirs can be selected
	 */
	private boolean multiSelect = true;
	
	/**
	 * import status flag
	 */
	private boolean importStatus = false;
	
	/**
	 * import overwrite
	 */
	private boolean importOverwrite = false;

	/**
	 * Defaults to true, so a lock is requested unless the lockNeeded param turns it off.
	 */
	private boolean lockNeeded = true;

	private boolean inlineShowList = false;

	/**
	 * Starts non-null so getApplet can be used without a null check, unless setApplet(null) is
	 * called.
	 */
	private AppletParams applet = new AppletParams();

	private String cancelPage;
	
	private String directEditPage;
	private String directEditTarget;

	private String errorPage;
	private String errorTarget;
	
	private String importDirVpath;
	
	/**
	 * Not listed in getNeededProperties, so only setResizeable moves it off its default of true.
	 */
	private boolean resizeable = true;
	
	public boolean doBeanInitialize() {
		return true;
	}

	/**
	 * Defines the context params for the context
	 */
	public ParamProperty[] getNeededProperties() {
		// Each entry pairs a bean property, matching a get/set pair in this class, with the
		// request param that fills it. resizeable has no entry.
		return new ParamProperty[] {
			new ParamProperty("command"),
			new ParamProperty("removeLocal", REMOVE_LOCAL_PARAM),
			new ParamProperty("inlineShowList", INLINE_SHOW_LIST_PARAM),
			new ParamProperty("importNoTransfer", IMPORT_NO_TRANSFER_PARAM),
			new ParamProperty("multiSelect", MULTI_SELECT_PARAM),
			new ParamProperty("importDirVpath", IMPORT_DIRECTORY_VPATH_PARAM),
			new ParamProperty("importStatus", IMPORT_STATUS_PARAM),
			new ParamProperty("importOverwrite", OVERWRITE_PARAM),
			new ParamProperty("lockNeeded"),
			new ParamProperty("applet"),
			new ParamProperty("cancelPage", CANCEL_PAGE_PARAM),
			new ParamProperty("directEditPage", DIRECT_EDIT_DONE_PAGE_PARAM),
			new ParamProperty("directEditTarget", DIRECT_EDIT_DONE_TARGET_PARAM),
			new ParamProperty("errorPage", ERROR_PAGE_PARAM),
			new ParamProperty("errorTarget", ERROR_TARGET_PARAM),
			new ParamProperty("callbackCommand", CALLBACK_COMMAND_PARAM)
		};
	}

	/**
	 * Create the context
	 */
	public void create(String contextId, Context.ScopeAccess scopeAccess) throws ContextValidationException {
	}

	/**
	 * @param noFileTransfer The noFileTransfer to set.
	 */
	public void setImportNoTransfer( boolean noFileTransfer ) {
		// SelectLocalFilesCommand.execute forces this to true before delegating, whatever the
		// request carried.
		this.importNoTransfer = noFileTransfer;
	}

	/**
	 * @return Returns the noFileTransfer.
	 */
	public boolean getImportNoTransfer() {
		return this.importNoTransfer;
	}

	/**
	 * @param multiselect The multiSelect to set.
	 */
	public void setMultiSelect( boolean multiselect ) {
		// Defaults to true, so multiple selection stays on unless the multi_select param disables
		// it.
		this.multiSelect = multiselect;
	}

	/**
	 * @return Returns the multiSelect.
	 */
	public boolean getMultiSelect() {
		return this.multiSelect;
	}

	public void setResizeable(boolean resizeable) {
		this.resizeable = resizeable;
	}

	public boolean isResizeable() {
		return resizeable;
	}

	/**
	 * @param status The status to set.
	 */
	public void setImportStatus( boolean status ) {
		this.importStatus = status;
	}

	/**
	 * @return Returns the status.
	 */
	public boolean getImportStatus() {
		return this.importStatus;
	}
	
	/**
	 * @param status The status to set.
	 */
	public void setImportOverwrite( boolean status ) {
		this.importOverwrite = status;
	}

	/**
	 * @return Returns the status.
	 */
	public boolean getImportOverwrite() {
		return this.importOverwrite;
	}
	
	public void setInlineShowList(boolean show) {
		// ViewFileCommand.execute forces this to false before delegating.
		inlineShowList  = show;
	}
	
	public boolean getInlineShowList() {
		return inlineShowList;
	}

	/**
	 * @param cmd The command to set.
	 */
	public void setCallbackCommand( String cmd ) {
		this.callbackCommand = cmd;
	}

	/**
	 * @return Returns the callback command.
	 */
	public String getCallbackCommand() {
		return this.callbackCommand;
	}

	/**
	 * @param removeLocal The removeLocal to set.
	 */
	public void setRemoveLocal(Boolean removeLocal) {
		// Null is accepted and means the value was not given.
		this.removeLocal = removeLocal;
	}

	/**
	 * @return Returns the removeLocal.
	 */
	public Boolean getRemoveLocal() {
		return removeLocal;
	}

	/**
	 * @return a string containing the command to process
	 */
	public String getCommand( ) {
		return command;
	}

	/**
	 * Set the command String
	 */
	public void setCommand( String cmd ) {
		this.command = cmd;
	}

	public boolean getLockNeeded() {
		return lockNeeded;
	}

	public void setLockNeeded(boolean lockNeeded) {
		this.lockNeeded = lockNeeded;
	}

	public AppletParams getApplet() {
		return applet;
	}

	public void setApplet(AppletParams applet) {
		this.applet = applet;
	}

	public String getCancelPage() {
		return cancelPage;
	}

	public void setCancelPage(String cancelPage) {
		this.cancelPage = cancelPage;
	}

	public String getDirectEditPage() {
		return directEditPage;
	}

	public void setDirectEditPage(String directEditPage) {
		this.directEditPage = directEditPage;
	}

	public String getDirectEditTarget() {
		return directEditTarget;
	}

	public void setDirectEditTarget(String directEditTarget) {
		this.directEditTarget = directEditTarget;
	}

	public String getErrorPage() {
		return errorPage;
	}

	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}

	public String getErrorTarget() {
		return errorTarget;
	}

	public void setErrorTarget(String errorTarget) {
		this.errorTarget = errorTarget;
	}

	public String getImportDirVpath()
	{
		return importDirVpath;
	}

	public void setImportDirVpath(String importDirVpath)
	{
		this.importDirVpath = importDirVpath;
	}


}
