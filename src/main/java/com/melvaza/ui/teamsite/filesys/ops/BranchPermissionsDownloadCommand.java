/*
 * Builds an XML document of the permission entries set directly on the branch that owns the
 * current node and hands it to XmlPermissionsContext. execute resolves the node to its branch in
 * the same way as the listing command, reads its permission info, and keeps only the infos whose
 * vpath equals the branch's own, ignoring case. Each kept info becomes a Permissions element under
 * the root "Teamsite", with one Permission child per entry holding Principal, Role and Kind text.
 * The document is stored even when there is no info, in which case it holds only the root.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPermissionInfo;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class BranchPermissionsDownloadCommand extends FileSystemCommand
{
    private static final Log LOGGER = LogFactory.getLog(BranchPermissionsDownloadCommand.class);

    /**
     * @param contextSet contextSet
     * @return operation identifier
     */
    public Object getOperationType(ContextSet contextSet)
    {
        return getOperationType(CurrentNodeContext.class, contextSet);
    }
    
    protected int isAllowed(ContextSet contextSet, CSNode node) throws CSException 
    {
        // Always grants access for the node; the command makes no rights check of its own.
        return AuthorizationManager.IS_ALLOWED;    
    }
    
    protected int isAllowedOnContainer(ContextSet contextSet, CSNode node) throws CSException 
    {
        // Likewise always grants access for the container.
        return AuthorizationManager.IS_ALLOWED;
    }
    
    public CommandContextDescriptor[] getNeededContexts()
    {
        // The "cn_vpath" id must match the one execute passes to getContext, and
        // XmlPermissionsContext is the context that receives the built document.
        return new CommandContextDescriptor[] 
        {
            new CommandContextDescriptor(CurrentNodeContext.class, "cn_vpath"
            ),
            new CommandContextDescriptor(XmlPermissionsContext.class)
        };
    }
    
    public CommandForward execute(ContextSet contextSet) throws Exception
    {
        ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
        CurrentNodeContext cnCtx = (CurrentNodeContext) contextSet.getContext( CurrentNodeContext.class,
                                                                               "cn_vpath");
        XmlPermissionsContext xmlPermCtxt = (XmlPermissionsContext) contextSet.getContext(XmlPermissionsContext.class);
        CSNode node = cnCtx.getCurrentNode();
        
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("node:" + node.getVPath().toString());
        }
        
        if (node instanceof CSWorkarea)
        {
            // if the current node context is of type CSWorkarea,
            // get the branch for the workarea and its permissions
            node = ((CSWorkarea)node).getBranch();
        }
        else if (node instanceof CSFile)
        {
            // A file reaches its branch through its area; a node of any type not listed here is
            // kept unchanged.
            node = ((CSFile)node).getArea().getBranch();
        }
        else if (node instanceof CSPlaceHolder)
        {
            node = ((CSPlaceHolder)node).getBranch();
        }
        else if (node instanceof CSStaging)
        {
            node = ((CSStaging)node).getBranch();
        }
        else if (node instanceof CSEdition)
        {
            node = ((CSEdition)node).getBranch();
        }
        // Reached when resolution gives no branch; the message takes its name from the context's
        // vpath because node is null, and nothing is stored in XmlPermissionsContext.
        if(node == null)
        {
            errorCtx.addErrorMessage("common.file_not_found.error.msg",
                                     "com.melvaza.ui.teamsite.filesys",
                                     new Object[]{cnCtx.getVPath().getName()});
            return  CommandForward.ERROR;
        }
        // get local + inherited permissions
        CSPermissionInfo [] permInfo = node.getPermissionInfo(true, true);

        // The root is created before permInfo is checked, so a document always exists to store,
        // even when there are no entries.
        Document xmlPermDoc = DocumentHelper.createDocument();
        Element rootElem = xmlPermDoc.addElement("Teamsite");

        if( permInfo != null)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("length of permInfo: " + permInfo.length );
            }
            for (int i = 0; i < permInfo.length; i++)
            {
                CSPermissionEntry [] permEntries = permInfo[i].getPermissionEntries();
                if (permEntries != null)
                {
                    if (LOGGER.isDebugEnabled())
                    {
                        LOGGER.debug("PI vpath: " + permInfo[i].getVPath() + "; Node vpath: " + node.getVPath().toString());
                    }
                    // Only infos at the branch's own vpath are written; infos from any other vpath
                    // produce no element at all.
                    if (permInfo[i].getVPath().equalsIgnoreCase(node.getVPath()))
                    {
                        Element permsElem = rootElem.addElement("Permissions");
                        permsElem.addAttribute("vpath", permInfo[i].getVPath().toString());
                        // For example, an entry with principal "p", role "r" and kind 1 yields a
                        // Permission element with Principal "p", Role "r" and Kind "1"; the kind
                        // is written as its decimal int.
                        for (int j = 0; j < permEntries.length; j++)
                        {	// current node
                            Element permElem = permsElem.addElement("Permission");
                            permElem.addElement("Principal").addText(permEntries[j].getPrincipal().getName());
                            permElem.addElement("Role").addText(permEntries[j].getRole().getName());
                            permElem.addElement("Kind").addText(Integer.toString(permEntries[j].getKind()));
                        }
                    }
                }
            }
        }
        // The pretty-printed copy is serialized only when debug logging is on, so normal runs
        // never build the writer.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Finished creating xml document with user/groups, roles");
            StringWriter xmlData = new StringWriter();

            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter writer = new XMLWriter( xmlData, format );
            // Use the writer to write the permissions document.
            writer.write(xmlPermDoc);
            writer.flush();
            //Print out the document
            LOGGER.debug(xmlData);
        }
        xmlPermCtxt.setXmlPermissionDoc(xmlPermDoc);
        return CommandForward.SUCCESS;


    }
    
    /**
     * Request context that carries the built document from execute to its reader; it takes no
     * parameters, so create does nothing and doBeanInitialize reports success.
     */
    public static class XmlPermissionsContext extends AbstractContext 
    {
        private Document xmlPermissionDoc;
    
        public Document getXmlPermissionDoc()
        {
            return xmlPermissionDoc;
        }

        public void setXmlPermissionDoc(Document xmlPermissionDoc)
        {
            this.xmlPermissionDoc = xmlPermissionDoc;
        }

        public void create(String id, Context.ScopeAccess scope) throws ContextValidationException
        {
        }

        public boolean doBeanInitialize()
        {
            return true;
        }

        public ParamProperty[] getNeededProperties() {
            // Declares no needed properties by returning null.
            return null;
        }
    }
}
