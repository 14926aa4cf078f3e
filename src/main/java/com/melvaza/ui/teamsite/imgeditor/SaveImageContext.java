package com.melvaza.ui.teamsite.imgeditor;

import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The context holding the data for the saving process of the image editor
 */
public class SaveImageContext implements Context {

    /** The logger */
    protected final Log mLogger = LogFactory.getLog(getClass());
    
    /** Defines what to do with the data. It can be to 'upload' it or to 'save' it */
    private String action = null;
    
    /** The VPath for this piece of information (also a temporary file identifier) */
    private String vPath = null;
    
    /** The original VPath for this piece of information. When it differs from the VPath, the original file is copied there before saving */
    private String originalVPath = null;
    
    /** The timestamp for this piece of information  (also a temporary file identifier) */
    private String time = null;
    
    /** The chunk index for this piece of information. Used for uploads */
    private String uploadIndex = null;
    
    /** The chunk of data. Used for uploads */
    private String uploadData = null;
    
    /** The width of the image to save */
    private String width = null;
    
    /** The height of the image to save */
    private String height = null;

    /** The MIME type of the image to save */
    private String type = null;
    
    /**
     * Constructor.
     */
    public SaveImageContext() {}

    /* (non-Javadoc)
     * @see com.melvaza.ui.base.context.Context#doBeanInitialize()
     */
    public boolean doBeanInitialize() {
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.melvaza.ui.base.context.Context#create(java.lang.String, com.melvaza.ui.base.context.Context.ScopeAccess)
     */
    public void create(String id, ScopeAccess scope)
        throws ContextValidationException {
        
        RequestScope req = scope.getRequestScope();
        
        action = req.getParameter(null, "action");
        vPath = req.getParameter(null, "vpath");
        originalVPath = req.getParameter(null, "originalVpath");
        time = req.getParameter(null, "time");
        
        if (vPath == null || action == null || time == null) {
        	throw new ContextValidationException("Missing a required parameter");
        }
        
        if (action.equals("upload")) { 
        	uploadIndex = req.getParameter(null, "i");
        	uploadData = req.getParameter(null, "d");
        	
        	if (uploadIndex == null || uploadData == null) {
        		throw new ContextValidationException("Missing a required parameter for uploading");
        	}
        	
        } else if (action.equals("save")) { 
        	width = req.getParameter(null, "saveWidth");
        	height = req.getParameter(null, "saveHeight");
        	type = req.getParameter(null, "saveType");
        	
        	if (width == null || height == null || type == null) {
        		throw new ContextValidationException("Missing a required parameter for saving");
        	}
        	
        } else {
        	throw new ContextValidationException("Invalid 'action' parameter");
        }
    }    
    
    
    public String getAction() { return action; }
    
    public String getVPath() { return vPath; }
    
    public String getOriginalVPath() { return originalVPath; }

    public String getTime() { return time; }
    
    public String getUploadIndex() { return uploadIndex; }
    
    public String getUploadData() { return uploadData; }
    
    public String getWidth() { return width; }
    
    public String getHeight() { return height; }
    
    public String getType() { return type; }
}
