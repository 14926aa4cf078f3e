/*
 * Holds the parameters of a favorite rename request: the old label, the new label, the node vpath
 * and the dialog action. getNeededProperties binds each bean property to its query parameter, and
 * the setters store the values. RenameFavoriteCommand uses the is methods to choose a branch. The
 * action starts as prompt and is reset to prompt whenever it is set or read as blank, so a missing
 * or blank rename_action reads as prompt.
 */
package com.melvaza.ui.teamsite.filesys.favorite;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * This context is the interface to the favorite renaming. It 
 * stores 
 * <ol>
 * <li> label = old favorite label </li>
 * <li> new_label = new favorite label </li>
 * <li> vpath = vpath of the node </li>
 * <li> action = current renaming action(cancel, rename, prompt(first time
 *           it enters rename process) </li>
 * </ol> 
 *
 */
public class RenameFavoriteContext extends AbstractContext
{
    //////////////////////////
    // STATIC VARIABLES
    //////////////////////////

    private static final Log LOGGER = 
      LogFactory.getLog(RenameFavoriteContext.class);
    
    /**
     * These are the query parameter names bound in getNeededProperties. The label and vpath names
     * match those used by RemoveFavoriteContext.
     */
    public static final String URL_PARAM_LABEL = "favorite_label";
    public static final String URL_PARAM_LABEL_NEW = "new_favorite_label";
    public static final String URL_PARAM_VPATH = "vpath";
    public static final String URL_PARAM_ACTION = "rename_action";
    
    /**
     * These are the recognised rename_action values. They are compared case-sensitively, so
     * "Rename" is not treated as rename.
     */
    public static final String ACTION_PROMPT = "prompt";
    public static final String ACTION_RENAME = "rename";
    public static final String ACTION_CANCEL = "cancel";

    //////////////////////////
    // INSTANCE VARIABLES
    //////////////////////////


    private String label = null;
    private String newLabel = null;
    private String vpathString = null;
    /**
     * Starts as prompt, so a context whose setAction is never called still reports isPrompt.
     */
    private String action = ACTION_PROMPT;


    //////////////////////////
    // INSTANCE METHODS
    //////////////////////////


    public boolean doBeanInitialize()
    {
        return true;

    } // ++++++++++++++++++++++++++++++++++++++++++


    public ParamProperty[] getNeededProperties()
    {
        // Each pair names a bean property, matching the setter of the same name, and the query
        // parameter that feeds it.
        return new ParamProperty[]
          {
            new ParamProperty("label", URL_PARAM_LABEL),
            new ParamProperty("newLabel", URL_PARAM_LABEL_NEW),
            new ParamProperty("vpathString", URL_PARAM_VPATH),                
            new ParamProperty("action", URL_PARAM_ACTION)                
          };

    } // ++++++++++++++++++++++++++++++++++++++++++


    public void create(String idPrefix, Context.ScopeAccess scopeAccess)
        throws ContextValidationException
    {
        // Only logs the collected values and performs no validation. Null labels or a null vpath
        // reach the command unchanged.
        if (LOGGER.isDebugEnabled())
            LOGGER.debug(toString());
        
    } // ++++++++++++++++++++++++++++++++++++++++++

    public String getLabel()
    {
        return label;
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    public String getNewLabel()
    {
        return newLabel;
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    public String getVpathString()
    {
        return vpathString;
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    public String getAction()
    {
        // Blank values are normalised here too, so reading the action can change the field. For
        // example, a value of "  " becomes prompt.
        if (StringUtils.isBlank(action))
            action = ACTION_PROMPT;
        return action;
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    public void setLabel(String label)
    {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("setting label to " + label);
        
        this.label = label;
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    public void setNewLabel(String newLabel)
    {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("setting newLabel to " + newLabel);
        
        this.newLabel = newLabel;
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    public void setVpathString(String vpathString)
    {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("setting vpathString to " + vpathString);
        
        this.vpathString = vpathString;
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    public void setAction(String action)
    {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("setting action to " + action);
        
        // Blank input, including null or spaces, becomes prompt. Any other value is kept verbatim,
        // even an unknown one.
        if (StringUtils.isBlank(action))
            this.action = ACTION_PROMPT;
        else
            this.action = action;
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    public boolean isPrompt()
    {
        return ACTION_PROMPT.equals(getAction());
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    public boolean isRename()
    {
        return ACTION_RENAME.equals(getAction());
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    public boolean isCancel()
    {
        // True only for the exact text cancel. RenameFavoriteCommand does not call this and treats
        // unknown actions as cancel anyway.
        return ACTION_CANCEL.equals(getAction());
  
    } // ++++++++++++++++++++++++++++++++++++++++++


    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("<RenameFavoriteContext");
        // Goes through the getters, so a blank action prints as prompt and a null label prints as
        // the text null.
        buffer.append(" label=\"").append(getLabel()).append("\"");
        buffer.append(" new_label=\"").append(getNewLabel()).append("\"");
        buffer.append(" vpath=\"").append(getVpathString()).append("\"");
        buffer.append(" action=\"").append(getAction()).append("\"");
        buffer.append("/>");
        
        return buffer.toString();
  
    } // ++++++++++++++++++++++++++++++++++++++++++


} // end class RenameFavoriteContext
