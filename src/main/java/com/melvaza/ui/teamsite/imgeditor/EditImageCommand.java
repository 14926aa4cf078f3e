package com.melvaza.ui.teamsite.imgeditor;

import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.filesys.context.CurrentFileContext;
import com.melvaza.ui.teamsite.launchpad.EditFileCommand;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A command to determine if it possible to open a given document in the Image Editor
 */
public class EditImageCommand extends EditFileCommand {
	
	/**
	 * The list of image types our editor supports
	 */
	public static final HashSet SUPPORTED_IMAGE_TYPES = new HashSet(Arrays.asList(new String[] {"GIF", "JPG", "JPEG", "PNG"}));

	/**
	 * The regular constructor for a Command class
	 * 
	 * @param params the set of command parameters
	 **/
	public EditImageCommand(CommandParameters params){
		super(params);
	}
	
    /** Logger */
    protected final Log mLogger = LogFactory.getLog(getClass());
	
	/**
	 * To determine if an image can be opened in the editor.
	 * This is done by checking for an image in a known list of image types.
	 * If the current object is not an image in the list, return CANTHANDLE
	 * 
	 * @param contextSet the set of context variables
	 * @param currentObject the current object 
	 * @return the result of checking if the Image can be opened
	 */	
	public CommandForward canHandle(ContextSet contextSet, Object currentObject) {
		
        if (currentObject == null) {
            CurrentFileContext cnCtx = (CurrentFileContext) contextSet.getContext(CurrentFileContext.class);
            currentObject = cnCtx.getCurrentFile();
        } else if (currentObject instanceof Object[]) {
            currentObject = ((Object[]) currentObject)[0];
        }
        
        if (mLogger.isDebugEnabled()) {
        	mLogger.debug("canHandle: checking out: " + ((currentObject == null) ? "" : ((CSNode)currentObject).getVPath().toString()));
        }
        
        if (currentObject instanceof CSSimpleFile) {
        	try {
        		
        		String fileExtension = ((CSSimpleFile) currentObject).getVPath().getExtension();
        		
            	if (fileExtension != null && SUPPORTED_IMAGE_TYPES.contains(fileExtension.toUpperCase())) {
    				return CommandForward.SUCCESS;
            	} else {
            		return CommandForward.CANTHANDLE;
            	}
        		
    		} catch (Exception e) {
    			mLogger.error(e);
    		}
        }
		return CommandForward.CANTHANDLE;
	}
}
