/*
 * Loads the workflow-template configuration file, builds a list of active template entries from
 * it, and records whether templates need a matching workarea. The file's location comes from
 * getConfigFilePath. readConfigFile sets the isWorkareaRequired field from the root element and
 * turns each template_file element into an AvailableTemplateEntry through readTemplateEntry and
 * readWftFileItem. getWftEntries casts the cached content to the List that readConfigFile builds.
 * isWorkareaRequired calls getCachedContent before reading the field, so the flag matches the most
 * recent read of the file.
 */
package com.melvaza.ui.teamsite.workflow.wft;

import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.serverutils100.utild.UtildClientException;
import com.melvaza.sharedutils100.cache.CachedXMLConfigFile;
import com.melvaza.xml100.xml.ElementIterator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is used to read and store the available_templates.cfg 
 * configuration information.
 *
 */
public class AvailableTemplatesCfg extends CachedXMLConfigFile
{
    private static final Log LOGGER =  LogFactory.getLog(AvailableTemplatesCfg.class);
        
    public static final String ALL          = "all";
    public static final String YES          = "yes";
    public static final String NO           = "no";
    
    //element names
    public static final String COMMAND_LIST   = "command_list";
    public static final String BRANCH_LIST   = "branch_list";
    public static final String USER_LIST    = "user_list";
    public static final String ROLE_LIST    = "role_list"; 
    public static final String VALUE        = "value";
    public static final String INCLUDE      = "include";
    public static final String ALLUSERS     = "allusers";
    public static final String ACTIVE       = "active";
    
    public static final String ELEMENT_COMMAND   = "command";
    public static final String COMMAND         = "command";
    public static final String ATTRIBUTE_NAME    = "name";
    
    public static final String ELEMENT_BRANCH = "branch";
    public static final String BRANCH       = "branch";
    
    public static final String ELEMENT_VPATH_REGEX = "vpath-regex";
    public static final String ATTRIBUTE_REGEX = "regex";
    
    public static final String ELEMENT_BRANCH_VPATH = "branch-vpath";
    public static final String ATTRIBUTE_VPATH = "vpath";
    public static final String ATTRIBUTE_INCLUDE_SUBBRANCHES = "include-subbranches";
    
    public static final String ELEMENT_USER    = "user";
    public static final String USER          = "user";
    
    public static final String ELEMENT_ROLE    = "role";
    public static final String ROLE          = "role";
    
    public static final String ELEMENT_GROUP   = "group";
    public static final String GROUP         = "group";
    
    public static final String ELEMENT_TEMPLATE_FILE = "template_file";
    public static final String TEMPLATE_FILE = "template_file";
    
    public static final String ELEMENT_ALLOWED = "allowed";
    public static final String ALLOWED       = "allowed";
    
    public static final String FILE_NAME = "available_templates.cfg";
    
    public static final String ATTRIBUTE_REQUIRE_WORKAREA = "require_workarea";
    
    public static final String REQUIRE_WORKAREA = "require_workarea";
    
    /**
     * Starts as true and keeps that value until readConfigFile has run, so callers see true if the
     * file has never been read.
     */
    private boolean isWorkareaRequired = true;
    
    /**
     * If getCachedContent throws, the error is only logged and the flag from the last successful
     * read (or the default true) is returned.
     */
    public boolean isWorkareaRequired()
    {
    	try
        {
        	//necessary call in order for cached config file to determine 
        	//whether or not the config file has changed and requires
        	//a re-read
        	getCachedContent();
        }
        catch (IOException ioex)
        {
            LOGGER.error("error calling getCachedContent()", ioex);
        }
        
        return isWorkareaRequired;
    }

    /**
     * Builds <configs>/wft/available_templates.cfg, where <configs> is the iwconfigs location. If
     * that lookup throws UtildClientException, <configs> falls back to <IW home>/local/config.
     */
    protected String getConfigFilePath()
    {
        File configDir = null;
        try
        {
            configDir = new File(InstalledLocations.getInstance().getIwconfigs());
        }
        catch (UtildClientException e)
        {
            LOGGER.error("Error calling getLocation iwconfigs, using default.", e);
            configDir = new File(InstalledLocations.getIWHome(), "local" + File.separator + "config");
        }
        return configDir.getPath() + File.separator + "wft" + File.separator + FILE_NAME;
    }
    /**
     * Stores the root's require_workarea flag in the field, then collects one entry per active
     * template_file element. A MalformedPatternException from a branch regex stops the loop. The
     * list is already created by then, so entries before the failing template_file are returned
     * and later ones are dropped.
     */
    protected Object readConfigFile(Document configFile)
    {
        List wftEntryList = null;
        try
        {
            //find out if this config requires a coresponding workarea
            Element rootElement = configFile.getDocumentElement();
            
            // Only the exact string "false" turns the flag off. A missing attribute, which DOM
            // returns as an empty string, or values such as "False" or "no" all give true.
            isWorkareaRequired = !"false".equals(rootElement.getAttribute(ATTRIBUTE_REQUIRE_WORKAREA));
            
            if (LOGGER.isDebugEnabled())
            {
            	LOGGER.debug(ATTRIBUTE_REQUIRE_WORKAREA + " attribute reading from cfg is " + isWorkareaRequired);
            }
            
            // getElementsByTagName matches template_file elements at any depth below the root, in
            // document order, not only direct children.
            NodeList wftNodeList = rootElement.getElementsByTagName(TEMPLATE_FILE);
            int len = wftNodeList.getLength();
            wftEntryList = new ArrayList(len);
            for (int i = 0; i < len; i++)
            {
                AvailableTemplateEntry wftEntry = this.readTemplateEntry((Element)wftNodeList.item(i));
                // readTemplateEntry returns null for inactive templates, and those are skipped
                // here.
                if (wftEntry != null)
                {
                    wftEntryList.add(wftEntry);
                }
            }
        }
        catch (MalformedPatternException e)
        {
            LOGGER.error("Error reading " + FILE_NAME + ", regex syntax error.", e);
        }
        return wftEntryList;
    }

    public List getWftEntries() throws IOException
    {
        return (List) getCachedContent();
    }
    
    /**
     * Returns null unless the active attribute is exactly "yes". Otherwise it copies name and
     * path, then dispatches on each child element's tag. A list tag fills the matching array from
     * all its descendant items, an allowed tag becomes the ACL, and any other tag is logged and
     * ignored.
     */
    private AvailableTemplateEntry readTemplateEntry(Element templateEntryElement) throws MalformedPatternException 
    {
        if (!YES.equals(templateEntryElement.getAttribute(ACTIVE)))
        {
            return null;
        }
        AvailableTemplateEntry wftEntry = new AvailableTemplateEntry();
        wftEntry.setName(templateEntryElement.getAttribute(ATTRIBUTE_NAME));
        wftEntry.setPath(templateEntryElement.getAttribute("path"));
        NodeList acl = templateEntryElement.getChildNodes();          
        ElementIterator i = new ElementIterator(acl);
        while (i.hasNext())
        {
            Element aclItem = i.nextElement();
            String name = aclItem.getTagName();
            if (COMMAND_LIST.equals(name))
            {
                // The array is sized to the number of matching descendants. With zero matches,
                // command_list is left as it was. If command_list appears twice, the second one
                // replaces the first. The same holds for the other lists below.
                NodeList aces = aclItem.getElementsByTagName(COMMAND);
                int len = aces.getLength();
                if (len > 0)
                {
                    wftEntry.command_list = new AvailableTemplateEntry.TWftFileCommand[len];
                    for (int j = 0; j < len; j++)
                    {
                        Element ace = (Element)aces.item(j);
                        AvailableTemplateEntry.TWftFileCommand command = new AvailableTemplateEntry.TWftFileCommand();
                        readWftFileItem(command, ace);
                        wftEntry.command_list[j] = command;
                    }
                }
            }
            else if (ROLE_LIST.equals(name))
            {
                NodeList aces = aclItem.getElementsByTagName(ROLE);
                int len = aces.getLength();
                if (len > 0)
                {
                    wftEntry.role_list = new AvailableTemplateEntry.TWftFileRole[len];
                    for (int j = 0; j < len; j++)
                    {
                        Element ace = (Element)aces.item(j);
                        AvailableTemplateEntry.TWftFileRole role = new AvailableTemplateEntry.TWftFileRole();
                        // allusers is true only for the exact value "yes". A missing attribute
                        // gives false.
                        role.allusers =  YES.equals(ace.getAttribute(ALLUSERS)) ;
                        readWftFileItem(role, ace);
                        wftEntry.role_list[j] = role;
                    }
                }
            }
            else if (USER_LIST.equals(name))
            {
                NodeList aces = aclItem.getElementsByTagName(USER);
                int len = aces.getLength();
                if (len > 0)
                {
                    wftEntry.user_list = new AvailableTemplateEntry.TWftFileUser[len];
                    for (int j = 0; j < len; j++)
                    {
                        Element ace = (Element)aces.item(j);
                        AvailableTemplateEntry.TWftFileUser user = new AvailableTemplateEntry.TWftFileUser();
                        readWftFileItem(user, ace);
                        wftEntry.user_list[j] = user;
                    }
                }
            }
            else if (BRANCH_LIST.equals(name))
            {
                NodeList aces = aclItem.getElementsByTagName(BRANCH);
                int len = aces.getLength();
                if (len > 0)
                {
                    wftEntry.branch_list = new AvailableTemplateEntry.TWftFileBranch[len];
                    for (int j = 0; j < len; j++)
                    {
                        Element ace = (Element)aces.item(j);
                        AvailableTemplateEntry.TWftFileBranch branch = new AvailableTemplateEntry.TWftFileBranch();
                        readWftFileItem(branch, ace);
                        // Backslashes are turned into forward slashes before compiling, so a value
                        // of \default\main is compiled as /default/main.
                        branch.value = branch.value.replace('\\','/');
                        // A compile failure throws MalformedPatternException out of this method
                        // and ends the read in readConfigFile.
                        branch.fPattern = new Perl5Compiler().compile(branch.value);
                        wftEntry.branch_list[j] = branch;
                        
                    }
                }
            }
            else if (ALLOWED.equals(name))
            {
                // The whole allowed element is passed on as it is, without being split into items.
                wftEntry.setAcl(aclItem);
            }
            else
            {
                // An unknown child is only logged. The entry is still returned with whatever was
                // read so far.
                LOGGER.warn("available_templates.cfg validation failed. Rejecting element " + name);
            }
        }
        return wftEntry;
    }
    /**
     * Copies the value attribute and sets include. An empty or missing include counts as true, and
     * otherwise only the exact "yes" is true, so "no" or "Yes" give false.
     */
    private void readWftFileItem(AvailableTemplateEntry.TWftFileItem wftFileItem, Element el)
    {
        wftFileItem.value = el.getAttribute(VALUE);
        String include = el.getAttribute(INCLUDE);
        wftFileItem.include = (include == null || include.length() == 0)? true : YES.equals(include);
    }
}
