/*
 * Prepares the file chooser's hierarchy browser state and then hands off to
 * HierbrowserCommand.execute. Parameters read in the constructor set the heading and footer config
 * IDs, the split mode and the existence check, and execute copies them into FileChooserContext. It
 * then runs, in order, the path-parameter default, the server-name prefixing of the current path
 * and ceiling, the split that opens the tree at a parent with the entry selected, and the workarea
 * display-path rewrite. These steps read and update the shared HierbrowserContext, and the split
 * also replaces the node in CurrentNodeContext. CSException in the split and display steps is
 * swallowed, leaving the state as far as it got.
 */
package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.widget.HierbrowserCommand;
import com.melvaza.ui.base.widget.HierbrowserContext;
import com.melvaza.ui.teamsite.access.WhichUIContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileChooserContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;
import com.melvaza.ui.teamsite.util.WorkareaDisplayUtil;

/**
 * Command to be executed for pseudo-tree file chooser
 * Extends HierbrowserCommand
 * 
 */
public class FileChooserCommand extends HierbrowserCommand
{
	/**
	 * Missing heading and footer IDs stay null, and execute then leaves the matching
	 * FileChooserContext values as they were.
	 */
	public FileChooserCommand(final CommandParameters parameters)
	{
		super(parameters);
        headingConfigID = parameters.getParameter(HEADING_CONFIG_ID_PARAM);
        footerConfigID = parameters.getParameter(FOOTER_CONFIG_ID_PARAM);
        splitVPathType = parameters.getParameter(SPLIT_VPATH_TYPE_PARAM);
        // A missing split type means never; values are compared ignoring case later, and any value
        // other than file or always acts like never.
        if (splitVPathType == null) splitVPathType = SPLIT_NEVER;
        
        // Boolean.valueOf gives true only for "true" in any case, so an absent or different value
        // sets checkExistence to false.
        Boolean checkExistenceBoolean = Boolean.valueOf(parameters.getParameter(CHECK_EXISTENCE_PARAM));
        if (checkExistenceBoolean != null)
        	checkExistence = checkExistenceBoolean.booleanValue();
	}
	
	public FileChooserCommand()
	{
		// Fields keep their initializers: no config IDs, split mode never, existence check off.
		super();
	}

	@Override
	public CommandForward execute(final ContextSet contextSet) throws Exception
    {
		
	    FileChooserContext fcCtx = (FileChooserContext)contextSet.getContext(FileChooserContext.class);
	    if (headingConfigID != null )
	       fcCtx.setHeadingConfigID(headingConfigID);
        if (footerConfigID != null)
           fcCtx.setFooterConfigID(footerConfigID);
        
        // checkExistence is copied on every run, so FileChooserContext reflects this command's
        // setting.
        fcCtx.setCheckExistence(checkExistence);
        // addServerInToVPath runs before fixupCurrentDisplayPath, which cuts the current path at
        // the length of a server-qualified area path; the display path is computed after splitPath
        // may have moved the current path to a parent.
        setupPathParam(contextSet);
        addServerInToVPath(contextSet);
        splitPath(contextSet);
        fixupCurrentDisplayPath(contextSet);
        return super.execute(contextSet);
    }
	
	/*
	 * If no value for path_param given (command param or url param), uses
	 * default path_param "vpath".
	 */
	public void setupPathParam(final ContextSet contextSet)
	{
        HierbrowserContext hierCtx = (HierbrowserContext)contextSet.getContext(HierbrowserContext.class);
        // Only fills in the default; a value already given by command or URL parameter is kept.
        if (hierCtx.getPath_param() == null)
        	hierCtx.setPath_param("vpath");
	}
	
	/**
	 * On initial display, opens the tree at the parent of the current node
	 * (or of the single VPath given) and selects that entry. Files are split
	 * for both "file" and "always"; directories only for "always".
	 * @param contextSet
	 */
	public void splitPath(final ContextSet contextSet)
	{
		FileChooserContext fcCtx = (FileChooserContext) 
	    	contextSet.getContext(FileChooserContext.class);
		 HierbrowserContext hierCtx  = (HierbrowserContext) contextSet.getContext(HierbrowserContext.class);
		 
	    try 
	    {
	    	// Reset the initial display flag, so that a reload of the page does
	    	// not select the node from the URL again after the user navigated
	    	// to a different folder, e.g. from /default/main/sample_site/content/a/b/c.
	    	if (hierCtx.getInitial_display())
	    	{
	    		// The flag is cleared before any split logic runs, so the selection from the URL
	    		// is tried once even when the split fails or does not apply.
	    		hierCtx.setInitial_display(false);
	    		
	    		// Example: for split type "file", splitAlways is false and splitOnlyFiles true, so
	    		// nodes of kinds 1 and 0 are split and kind 2 is not.
	    		boolean splitAlways = 
	                (this.splitVPathType.compareToIgnoreCase(SPLIT_ALWAYS) == 0);
	            boolean splitOnlyFiles =
	                (this.splitVPathType.compareToIgnoreCase(SPLIT_FILE) == 0);

	            if (splitAlways || splitOnlyFiles)
	            {
	            	
	            	//
	                // If the current node is set, the tree is opened at its
	                // parent and the node is selected.
	                //
	                // If the VPath is of length one, the tree is opened at
	                // its parent and its name is selected.
	                //
	                CurrentNodeContext cdCtx =
	                        (CurrentNodeContext)contextSet.getContext(CurrentNodeContext.class);
	            	 // If phantom node, init the browser using virtual path
	                CSNode nodeCur = cdCtx.getCurrentNode();
	                // A null or phantom current node is not used for the split; instead the parent
	                // comes from the VPath, and only when VPathContext holds exactly one VPath.
	                if (nodeCur == null || nodeCur instanceof PhantomNode)
	                {
	                	VPathContext vpathCtx = (VPathContext)contextSet.getContext(VPathContext.class);
	                	CSVPath[] vpaths = vpathCtx.getVPaths();
	                	
	                	if (vpaths != null && vpaths.length == 1) // should be file
	                	{
	                		CSVPath parentVPath = vpaths[0].getParentPath();
	                		CSClientContext clientCtx =
	                            (CSClientContext)contextSet.getContext(CSClientContext.class);
	                        CSClient client = clientCtx.getCSClient();
	                		CSRoot root = client.getRoot();
	                		CSNode parentNode = root.lookupByVPath(parentVPath);
	                		// When lookupByVPath returns null for the parent, the browser state is
	                		// left as it was.
	                		if (parentNode != null)
	                        {
	                            // The selected entry is the last name of the VPath, and the tree
	                            // opens at its parent, which also becomes the current node.
	                            hierCtx.setHier_entry(vpaths[0].getName());
	                            hierCtx.setCurrent_path(parentVPath.toString());
	                            cdCtx.setCurrentNode(parentNode);
	                        	
	                        }

	                	}
	                }
	                else
	                {	                	
	                    int kind = nodeCur.getKind();

	                    // 1 and 0 are split always, 2 only for "always"
	                    if (kind == 1 || kind == 0 ||
	                        (splitAlways && kind == 2))
	                    {
	                        // Nodes of these kinds are cast to CSFile to reach getParent; the
	                        // split happens only under a parent of kind 2 or 10, otherwise nothing
	                        // changes.
	                        CSFile file = (CSFile)nodeCur;
	                        CSNode parent = file.getParent();

	                        if (parent.getKind() == 2 || parent.getKind() == 10)
	                        {
	                            hierCtx.setHier_entry(file.getName());
	                            hierCtx.setCurrent_path(parent.getVPath().toString());
	                            cdCtx.setCurrentNode(parent);
	                        }
	                    }
	                }
	 
	            } 
	    	}
	    }
	    catch (CSException cse) {}
	}
	
	//Sets the display path with the workarea display name if the path is in a workarea
    public void fixupCurrentDisplayPath(final ContextSet contextSet) 
    {
        try
        {
            FileChooserContext fcCtx = (FileChooserContext) 
                contextSet.getContext(FileChooserContext.class);
            HierbrowserContext hierCtx  = (HierbrowserContext)
                contextSet.getContext(HierbrowserContext.class);
            
            // Example: if the current path begins with the area path and continues with
            // "/dir/a.html", the display path becomes the area's parent path, a slash, the
            // workarea display name, then "/dir/a.html".
            String vpathString = hierCtx.getCurrent_path();
            CSVPath vpath = new CSVPath(vpathString);
            // Only area type 0 gets a display path; for other paths the current display path is
            // left unchanged.
            if (vpath.getAreaType() == 0)
            {
                CSClientContext clientCtx =
                    (CSClientContext) contextSet.getContext(CSClientContext.class);
                CSClient client = clientCtx.getCSClient();
                CSRoot root = client.getRoot();
                CSVPath areaVPath = vpath.getArea();
                // add server
                if (areaVPath.getServerName() == null)
                {
                    // The area path gains the server prefix so that its lookup and its length
                    // match the current path already prefixed by addServerInToVPath.
                    areaVPath = new CSVPath(CSVPath.SERVER_SLASH +
                                            client.getContext().getServerName() +
                                            areaVPath.toString());
                }

                CSNode nodeArea = root.lookupByVPath(areaVPath);
                
                WhichUIContext whichUICtx = 
                    (WhichUIContext)contextSet.getContext(WhichUIContext.class);
                String workareaDisplayName = 
                    WorkareaDisplayUtil.getDisplayNameByNode(nodeArea, whichUICtx);
                String areaVPathString = areaVPath.toString();
                // The length of the area path string marks where the part below the area begins in
                // the current path.
                String rightSide = 
                    vpathString.substring(areaVPathString.length());
                String displayVPathString = areaVPath.getParentPath() + "/" +
                    workareaDisplayName + rightSide;
                hierCtx.setCurrentDisplayPath(displayVPathString);
            }
        }
        catch (CSException cse){}
    }
	
	/**
	 * Prefixes SERVER_SLASH plus the client's server name to the current path and to the ceiling
	 * when they carry no server name; paths that already name a server are left alone.
	 */
	public void addServerInToVPath(final ContextSet contextSet)
	{
	    HierbrowserContext hierCtx  = (HierbrowserContext)
            contextSet.getContext(HierbrowserContext.class);
        String curPath = hierCtx.getCurrent_path();
        CSVPath vpathCurrentPath = new CSVPath(curPath);
        if (vpathCurrentPath.getServerName() == null)
        {
            CSClientContext clientCtx = (CSClientContext) 
                contextSet.getContext(CSClientContext.class);
            CSClient client = clientCtx.getCSClient();
            curPath = CSVPath.SERVER_SLASH + 
                client.getContext().getServerName() + 
                vpathCurrentPath.toString();
            hierCtx.setCurrent_path(curPath);            
        }
        
        CSVPath vpathCeiling = new CSVPath(hierCtx.getCeiling());
        if (vpathCeiling.getServerName() == null)
        {
            CSClientContext clientCtx = (CSClientContext) 
                contextSet.getContext(CSClientContext.class);
            CSClient client = clientCtx.getCSClient();
            String ceiling = CSVPath.SERVER_SLASH + 
                client.getContext().getServerName() + 
                vpathCeiling.toString();
            hierCtx.setCeiling(ceiling);            
        }
	}

	@Override
	public CommandContextDescriptor[] getNeededContexts()
    {
        // The chooser's own contexts are added to the ones the hierarchy browser already needs.
        return CommandManager.concatenate(super.getNeededContexts(),
                new CommandContextDescriptor[]{
                    new CommandContextDescriptor(HierbrowserContext.class),
                    new CommandContextDescriptor(FileChooserContext.class),
                    new CommandContextDescriptor(VPathContext.class),
                    new CommandContextDescriptor(CurrentNodeContext.class),
                    new CommandContextDescriptor(WhichUIContext.class),
                    });
    }
	
    private String headingConfigID = null;
	public final static String HEADING_CONFIG_ID_PARAM = "heading_config_id";
	
	private String footerConfigID = null;
	public final static String FOOTER_CONFIG_ID_PARAM = "footer_config_id";
	
    /**
     * Mode read by splitPath: "file" splits nodes of kinds 1 and 0, "always" also splits kind 2,
     * and "never" or any other value turns the split off.
     */
    private String splitVPathType = SPLIT_NEVER;
    public final static String SPLIT_VPATH_TYPE_PARAM = "split_vpath_type";
    public final static String SPLIT_FILE = "file";
    public final static String SPLIT_ALWAYS = "always";
    public final static String SPLIT_NEVER = "never";
	
	/**
	 * Set only from the check_existence command parameter and copied into FileChooserContext on
	 * each execute.
	 */
	private boolean checkExistence = false;
    public final static String CHECK_EXISTENCE_PARAM = "check_existence";
}
