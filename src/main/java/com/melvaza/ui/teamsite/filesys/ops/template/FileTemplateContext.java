package com.melvaza.ui.teamsite.filesys.ops.template;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.ops.template.FileTemplateConfig.Group;
import com.melvaza.ui.teamsite.filesys.ops.template.FileTemplateConfig.Template;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File Template Context is the specific context for using file templates.
 */
public class FileTemplateContext extends AbstractContext
{
    /**
     * return true if there are one or more group definitions that match the 
     * filterNode.
     *
     * @param filterNode the area or path to create the file.
     * @return boolean 
     */
    public boolean useFileTemplate(CSNode filterNode) 
    { 
        // True only if some group matches the node and has at least one template.
        return getGroups(filterNode).length != 0;
    }
    /**
     * return boolean
     * @return boolean
     * @see com.melvaza.ui.teamsite.filesys.ops.template.FileTemplateConfig#getAllowEmpty()
     */
    public boolean getAllowEmpty()
    {
        return getConfig().getAllowEmpty();
    }
    
    /**
     * Return the selected template id the user has chosen.
     * @return selectedTemplateID read from the request parameter PARAM_NAME
     * @see com.melvaza.ui.teamsite.filesys.ops.template.FileTemplateContext#selectedTemplateID
     */
    public String getSelectedTemplateID() { return selectedTemplateID; }
    
    /**
     * Return the config after parsered from the config.xml
     * @return FileTemplateConfig
     */
    private FileTemplateConfig getConfig()
    {
        ConfigManager configManager = ConfigManager.instance();
        return (FileTemplateConfig)configManager.getConfig(FileTemplateConfig.class);
    }
    
    /**
     * Return the groups defined in config.xml that match the filterNode and
     * contain at least one template.
     * If filterNode is an area, its root dir is matched against each
     * group's vpath-regex; if filterNode is a dir, the dir itself is matched.
     * Groups without vpath-regex always match.
     * 
     * @param filterNode the filter node
     * @return an array of matched groups
     */
    public FileTemplateConfig.Group[] getGroups(CSNode filterNode)
    {
        //01. get the config
        FileTemplateConfig config = getConfig();
        //02. if null, return an empty array
        if(config == null) { return new FileTemplateConfig.Group[0]; }
        //03. resolve the directory to filter by; stays null on error
        CSDir filterDir = null;
        try { 
            // filterNode must be an area or a dir. Any other node type fails this cast with a
            // ClassCastException, which is not caught here.
            filterDir = (filterNode instanceof CSArea) ? ((CSArea)filterNode).getRootDir() : (CSDir)filterNode;
        }catch(CSException cse) 
        {
            // On error filterDir stays null. Groups without vpath-regex still match, because
            // locationMatch returns before reading the dir.
            LOGGER.error(cse);
        }
        //04. get all the Groups defined in the config and use them to build the return array
        Group[] allGroups = config.getGroups();
        List result = new LinkedList();
        for(int i = 0; i < allGroups.length; i++)
        {
            //05. keep groups whose locations match the directory
            if(locationMatch(filterDir, allGroups[i].getLocations()))
            {
                // Only id, label and resourceBundle are copied, so the returned group has no
                // locations. The Template objects added below are the same instances as in the
                // config.
                Group group = new Group(allGroups[i].getId(),
                        allGroups[i].getLabel(),
                        allGroups[i].getResourceBundle());
                Template[] templates = allGroups[i].getTemplates();
                for(int j = 0; j < templates.length; j++)
                {
                    group.addTemplate(templates[j]);
                }
                // A matching group with no templates is dropped. This way useFileTemplate reports
                // true only when at least one template can be offered.
                if(group.getTemplates().length != 0)
                    result.add(group);
            }
        }
        
        return (Group[])result.toArray(new Group[result.size()]);
    }
    /**
     * return false.
     * @see com.melvaza.ui.base.context.Context#doBeanInitialize()
     */
    public boolean doBeanInitialize() { return false; }
    /**
     * Context Creator
     * @param key String
     * @param scope ScopeAccess
     * @throws ContextValidationException
     */
    public void create(String key, Context.ScopeAccess scope)
            throws ContextValidationException
    {
        //01. set the selectedTemplateID;
        Context.RequestScope requestScope = scope.getRequestScope();
        // If this is null, getSelectedTemplate and getGroupOfSelectedTemplate both return null.
        selectedTemplateID = requestScope.getParameter(key, FileTemplateContext.PARAM_NAME);
        //02. set the csclient;
        CSClientContext clientCtx = (CSClientContext)requestScope.findContext(CSClientContext.class, null);
        // getSelectedTemplateFile reads csClient, so create must run before it.
        csClient = clientCtx.getCSClient();
    } 
    /**
     * Returns CSFile if the template node is a file otherwise null.
     * @return CSSimpleFile
     * @param area CSArea
     */
    public CSSimpleFile getSelectedTemplateFile(CSArea area)
    {
        // 01. if null, return null
        Template template = getSelectedTemplate();
        if(template == null) return null;
        // 02. get the template file node, maybe null
        CSFile file = null;
        try {
            // If getFile returns null, the instanceof test is false and null is returned. Any node
            // that is not a CSSimpleFile, such as a directory, also gives null.
            file = csClient.getFile(new CSVPath(template.getVPath(area)));  
            if(!(file instanceof CSSimpleFile))
                return null;
        }catch(CSException cse)
        {
            LOGGER.error(cse);
            return null;
        }
        return (CSSimpleFile)file;
    }
    
    /**
     * Get the selected Template according to the selectedTemplateID.
     * @return Template
     */
    public FileTemplateConfig.Template getSelectedTemplate()
    {
        return (selectedTemplateID == null) ? null : getTemplateByID(selectedTemplateID);
    }
    /**
     * get the Template according to the given id.
     * @param id String
     * @return Template 
     * @see com.melvaza.ui.teamsite.filesys.ops.template.FileTemplateConfig.Template 
     */
    private Template getTemplateByID(String id)
    {
        // Searches every configured group, ignoring the location filter of getGroups, and the
        // first template with the id in config order wins. getTemplates() builds a new array on
        // each call.
        FileTemplateConfig config = getConfig();
        Group[] groups = config.getGroups();
        for(int i = 0; i < groups.length; i++)
        {
            for(int j = 0; j < groups[i].getTemplates().length; j++)
            {
                if(groups[i].getTemplates()[j].getId().equals(id))
                    return groups[i].getTemplates()[j];
            }/*for j*/
        }/*for i*/
        
        return null;
    }
    /**
     * return the group of the selected Template
     * @return Group
     */
    public Group getGroupOfSelectedTemplate()
    {
        // Same search as getTemplateByID, but returns the group holding the first match. Both
        // methods therefore agree on which group a repeated id belongs to.
        if(selectedTemplateID == null) { return null; }
        
        FileTemplateConfig config = getConfig();
        Group[] groups = config.getGroups();
        for(int i = 0; i < groups.length; i++)
        {
            for(int j = 0; j < groups[i].getTemplates().length; j++)
            {
                if(groups[i].getTemplates()[j].getId().equals(selectedTemplateID))
                    return groups[i];
            }/*for j*/
        }/*for i*/
        return null;
    }
    /**
     * @return com.melvaza.ui.base.context.ParamProperty[]
     * @see com.melvaza.ui.base.context.Context#getNeededProperties()
     */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[]{ new ParamProperty("selectedTemplateID", PARAM_NAME) };   
    }
    
    /**
     * do location match; returns true when no location has been defined.
     * @param dir CSDir
     * @param locations Pattern[]
     * @return boolean
     */
    private boolean locationMatch(CSDir dir, Pattern[] locations)
    {
        // No patterns means no location filter, and true is returned without reading dir.
        if(locations == null || locations.length < 1) { return true; }
        if(dir == null) { return false; }
       
        for(int i = 0; i < locations.length; i++)
        {
            String path = null;
            path = dir.getVPath().getPathNoServer().toString();
            // matches() needs the pattern to cover the whole server-less vpath, not just a part of
            // it. A regex meant for a whole subtree therefore needs a trailing .* to reach the
            // files below it.
            if(locations[i].matcher(path).matches()) 
            { 
                return true; 
            }
        }
        
        return false;
    }
    private String selectedTemplateID;
     /**
      * client obtained from the CSClientContext in create()
      */
     private CSClient csClient;
    /**
     * name of the request parameter holding the selected template id
     */
    public static final String PARAM_NAME = "file_template_id";
    public static final String NO_TEMPLATE_ID = "no_template";
    private static final Log LOGGER = LogFactory.getLog(FileTemplateContext.class);
}//Class
