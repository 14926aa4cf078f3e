package com.melvaza.ui.teamsite.filesys.ops.template;

import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.config.DigestibleConfig;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * In this file, we defined the file-template tags in config.xml
 * <pre>
 * &lt;file-templates allowEmpty='..' &gt;
 *   &lt;!-- define a group --&gt;
 *   &lt;!-- vpath-regex is optional --&gt;
 *   &lt;group id='...' label='...' resourceBundle='...'&gt;
 *     &lt;vpath-regex&gt;....&lt;/vpath-regex&gt;
 *     &lt;vpath-regex&gt;....&lt;/vpath-regex&gt;
 *     &lt;!-- define a template --&gt;
 *     &lt;!-- area-relative is optional --&gt;
 *     &lt;file id='...' label='...' resourceBundle='...' area-relative='...'&gt;
 *       &lt;path&gt;..&lt;/path&gt;
 *     &lt;/file&gt;
 *   &lt;/group&gt;
 * &lt;/file-templates&gt;
 * </pre>
 */
public class FileTemplateConfig extends DigestibleConfig
{
    /**
     * Container for a Group tag
     */
    public static class Group
    {
        /**
         * create a new Group
         */
        public Group()
        {
            if(LOGGER.isDebugEnabled())
                LOGGER.debug("new a Group");
        }
        /**
         * Create a new group with id, label and resourceBundle.
         * @param id String group id
         * @param label String group label
         * @param resourceBundle String resourceBundle
         */
        public Group(String id, String label, String resourceBundle)
        {
            // Builds a group with no locations and no templates. FileTemplateContext uses it for
            // the filtered copies it returns, and unlike the setters it writes no debug line.
            this.id = id;
            this.label = label;
            this.resourceBundle = resourceBundle;
        }
        
        /**
         * set the field id
         * @param id String
         */
        public void setId(String id)
        {
            this.id = id;
            if(LOGGER.isDebugEnabled())
                LOGGER.debug("set group id: " + id);
        }
        /**
         * getter
         * @return String
         */
        public String getId() { return id; }
        /**
         * setter
         * @param label String
         */
        public void setLabel(String label)
        {
            this.label = label;
            if(LOGGER.isDebugEnabled())
                LOGGER.debug("set group label: " + label);
        }
        /**
         * getter
         * @return String
         */
        public String getLabel() { return label; }
        /**
         * setter
         * @param resourceBundle String
         */
        public void setResourceBundle(String resourceBundle)
        {
            this.resourceBundle = resourceBundle;
            if(LOGGER.isDebugEnabled())
                LOGGER.debug("set group resourceBundle: " + resourceBundle);
        }
        /**
         * getter
         * @return String
         */
        public String getResourceBundle() { return resourceBundle; }
        /**
         * return a array filled with all the vpath patterns defined in this group.
         * the array may be empty.
         * @return Pattern[]
         */
        public Pattern[] getLocations()
        {
            // The raw list is copied element by element into a new Pattern array, in the order the
            // regexes were added. Callers cannot change this group's locations through the
            // returned array.
            Object[] ret = locations.toArray();
            Pattern[] retp = new Pattern[ret.length];
            for(int i = 0; i < ret.length; i++) { retp[i] = (Pattern)ret[i]; }
            return retp;
        }
        
        /**
         * return a array filled with all the Templates in this group.
         * @return Template[]
         */
        public Template[] getTemplates() 
        { 
            // Returns a new array in the order templates were added. It holds the same Template
            // objects as the map, not copies.
            return (Template[])templates.values().toArray(new Template[templates.values().size()]);
        }
        /**
         * get the Template according to the id.
         * @param templateId String
         * @return Template
         */
        public Template getTemplate(String templateId)
        {
           return (Template)templates.get(templateId);
        }
        
        /**
         * add a vpath regex String to locations.
         * {@link com.melvaza.ui.teamsite.filesys.ops.template.FileTemplateConfig.Group#locations}
         * @param regex String
         */
        public void addVpathRegex(String regex)
        {
            // A regex that fails to compile is logged and dropped, not kept. If every vpath-regex
            // of a group fails, locations ends up empty and the group then matches every location.
            try {
                locations.add(Pattern.compile(regex));
            }catch(PatternSyntaxException re) {
               LOGGER.error("Error compiling vpath-regex \"" + regex + "\"", re);
            }
            // This debug line is written even when compiling failed above.
            if(LOGGER.isDebugEnabled())
                LOGGER.debug("addVpathRegex: " + regex);
        }
        /**
         * add a Template to the templates.
         * @param template Template.
         * {@link com.melvaza.ui.teamsite.filesys.ops.template.FileTemplateConfig.Group#templates}
         */
        public void addTemplate(Template template)
        {
            // template must not be null: toString here, or getId below, dereferences it.
            if(LOGGER.isDebugEnabled())
                LOGGER.debug("add a template file: " + template.toString());
            // Templates are keyed by id, so a second template with the same id replaces the first.
            // LinkedHashMap keeps the position where that id was first inserted.
            templates.put(template.getId(), template);
        }
        
        public String toString()
        {
            StringBuffer result = new StringBuffer(getClass().getName() + "{");
            result.append("id:" + getId() + ",");
            result.append("label:" + getLabel() + ",");
            result.append("resourceBundle:" + getResourceBundle() + ",");
            result.append("locations:" + locations.toString() + ",");
            result.append("templates:");
            // Templates are listed in the order they were added, each followed by ";".
            for(Iterator it = templates.values().iterator(); it.hasNext(); )
            {
                result.append(it.next().toString() + ";");
            }
            result.append("}");
            
            return result.toString();
        }
        
        private String id;//the group id
        private String label;//the friendy display string
        private String resourceBundle;//the name of resourceBundle
        /**
         * map containing all the Template beans of the Group, keyed by template id
         */
        private final LinkedHashMap templates = new LinkedHashMap();
        /**
         * a list containing the compiled vpath-regex patterns of this Group
         * <p>
         * there can be zero or more vpath-regex tags in a group definition.
         * if it is empty, the Group is not filtered by location.
         */
        private final LinkedList locations = new LinkedList();
        
    }/*class*/
    
    /**
     * Container for the file tag
     */
    public static class Template
    {
        /**
         * create a new Template object
         */
        public Template()
        {
            if(LOGGER.isDebugEnabled())
                LOGGER.debug("new a Template");
        }
        /**
         * Initialize field using the fields
         * @param id
         * @param label
         * @param resourceBundle
         * @param areaRelative
         * @param vpathOrArp
         */
        public Template(String id, 
                String label, 
                String resourceBundle, 
                boolean areaRelative, 
                String vpathOrArp)
        {
            this.id = id;
            this.label = label;
            this.resourceBundle = resourceBundle;
            this.areaRelative = areaRelative;
            this.vpathOrArp = vpathOrArp;
        }
        
        /**
         * getter
         * @return String
         */
        public String getId() { return id; }
        /**
         * getter
         * @return String
         */
        public String getLabel() { return label; }
        /**
         * getter
         * @return String
         */
        public String getResourceBundle() { return resourceBundle; }
        /**
         * getter
         * @return boolean
         */
        private boolean isAreaRelative() { return areaRelative; }
        /**
         * getter
         * @return String
         */
        public String getPath() { return vpathOrArp; }
        
        /**
         * setter.
         * set the id field
         * @param id String 
         */
        public void setId(String id) 
        { 
            this.id = id; 
            if(LOGGER.isDebugEnabled())
                LOGGER.debug("templateFile id: " + id);
        }
        /**
         * setter.
         * set the label field
         * @param label String
         */
        public void setLabel(String label) 
        { 
            this.label = label; 
            if(LOGGER.isDebugEnabled())
                LOGGER.debug("templateFile label: " + label);
        }
        /**
         * setter.
         * set the resourceBundle field
         * @param resourceBundle String
         */
        public void setResourceBundle(String resourceBundle) 
        {
            this.resourceBundle = resourceBundle;
            if(LOGGER.isDebugEnabled())
                LOGGER.debug("templateFile resourceBundle: " + resourceBundle);
        }
        /**
         * setter.
         * set the areaRelative field
         * @param areaRelative boolean
         */
        public void setAreaRelative(boolean areaRelative) { this.areaRelative = areaRelative; }
        /**
         * setter.
         * set the vpathOrArp field.
         * @param vpathOrArp String
         */
        public void setPath(String vpathOrArp) { this.vpathOrArp = vpathOrArp; }
        /**
         * calculate the templateVPath.
         * @param area CSArea
         * @return CSVPath
         */
        public CSVPath getVPath(CSArea area) 
        {
            // An area-relative path is appended to the area's vpath, so area must be non-null in
            // that case. Otherwise the path is taken as a full vpath and area is not used.
            return isAreaRelative() ?
                    area.getVPath().concat(getPath()) : 
                    new CSVPath(getPath()); 
        }
        
        /**
         * customized toString method
         * @return String
         */
        public String toString()
        {
           StringBuffer result = new StringBuffer(getClass().getName() + "{");
           result.append("id:" + getId() + ",");
           result.append("label:" + getLabel() + ",");
           result.append("resourceBundle:" + getResourceBundle() + ",");
           result.append("areaRelative:" + areaRelative + ",");
           result.append("path:" + vpathOrArp + ",");

           result.append("}");
           return result.toString();
        }
        
        private String id;   //the template id
        private String label;//the friendy display string
        private String resourceBundle;//The name of the resource bundle for the label.
        private boolean areaRelative = false; //whether this vpathOrArp is an area relative path.
        private String vpathOrArp;//a full vpath, or a path relative to the area
                
    }/*class*/
    
    /**
     * create the config for the file-templates element
     */
    public FileTemplateConfig()
    {
        super();
        setTopElement("*/file-templates");
        
        if(LOGGER.isDebugEnabled())
            LOGGER.debug("Creating " + getClass().getName());
    }

    /**
     * Set allowEmpty based on the file-templates passed in
     * @param allowEmpty
     */
    public void setAllowEmpty(String allowEmpty)
    {
        if(LOGGER.isDebugEnabled())
            LOGGER.debug("Setting allowEmpty to " + allowEmpty);
        // Only the exact, case-sensitive string "true" turns this on; "TRUE", "yes" or null all
        // give false. If the attribute never reaches this setter, the field keeps its default of
        // true.
        this.allowEmpty = "true".equals(allowEmpty);
    }

    public boolean getAllowEmpty() { return allowEmpty; }
    
    /**
     * the value returned by getAllowEmpty()
     * {@link com.melvaza.ui.teamsite.filesys.ops.template.FileTemplateConfig#getAllowEmpty()}
     */
    private boolean allowEmpty = true;
    
    /**
     * set the 'group' tag.
     * to add a template group object to the config. 
     * @param group Group
     */
    public void addGroup(Group group) 
    {
        if(LOGGER.isDebugEnabled())
            LOGGER.debug("adding template group " + group.toString());
        // A second group with the same id replaces the earlier one entirely. Its templates are not
        // merged, and it takes the earlier group's position in the order.
        templateGroups.put(group.getId(), group);
        if(LOGGER.isDebugEnabled())
            LOGGER.debug("size of groups: " + templateGroups.size());
    }
    /**
     * retrieve a array filled with all the templateGroup defined in the config,
     * which is the group tag in config.xml file.
     * @return a array filled with all the templateGroup 
     */
    public Group[] getGroups()
    {
        Collection groups = templateGroups.values();
        // A new array on each call, in the order groups were added; the Group objects are the ones
        // held in the map.
        return (Group[])groups.toArray(new Group[groups.size()]);
    }
    /**
     * get the Group accodring to the given groupId
     * @param groupId String
     * @return Group
     */
    public Group getGroup(String groupId) 
    {
        return (Group)templateGroups.get(groupId);
    } 
    /**
     * get a Template via it's id
     * @param id String
     * @return Template
     */
    public Template getTemplate(String id)
    {
        // getConfigItem only ever returns a Template or null, so this cast cannot fail.
        return (Template)getConfigItem(id);
    }
    /**
     * Get a single configuration element with the given id.
     * <br>
     * Here the id is a template id; all groups are searched for it.
     * 
     * @param id The id of the configuration element
     * @return a configuration item, or <code>null</code> if none is found.
     */
    public Object getConfigItem(String id) 
    {
        // Groups are searched in the order they were added, and the first group holding the id
        // wins. A template id repeated in several groups therefore resolves to the earliest group.
        for(Iterator it = templateGroups.keySet().iterator(); it.hasNext(); )
        {
            String groupID = (String)it.next();
            Group group = getGroup(groupID);
            
            // Both lookups hit the same map, so the returned template is the one just tested.
            if(group.getTemplate(id) != null)
                return group.getTemplate(id);
        }
        return null;
    }
    /**
     * Return all the ids of the configuration elements that this
     * configuration object contains.
     * <br>
     * Not supported for the nested structure Group-Template; always returns null.
     */
    public String[] getConfigItemIDs() { return null; }
    
    /**
     * logger
     */
    private static final Log LOGGER = LogFactory.getLog(FileTemplateConfig.class);
    /**
     * map containing all the templateGroups, keyed by group id
     */
    private final LinkedHashMap templateGroups = new LinkedHashMap();
}
