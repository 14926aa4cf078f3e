package com.melvaza.ui.teamsite.filesys.favorite;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPermissionInfo;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.xml.Elementable;
import com.melvaza.cssdk.common.xml.ElementableUtils;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSInvalidVPathException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.teamsite.filesys.PhantomNode;

import java.io.StringReader;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Wraps a CSNode with a label. The CSNode methods delegate to the wrapped node, while equality,
 * hashing and sort order come from the vpath alone.
 */
public class Favorite implements CSNode, Elementable, Comparable
{
   // element names and attribute names for marshalling to xml.
   public static final String ELEMENT_NAME = "Favorite";
   /**
    * These attribute names are written by toElement and read by the Element constructor; both must
    * stay in step or saved favorites no longer load.
    */
   public static final String ELEMENT_ATTRIBUTE_KEY_LABEL = "label";
   public static final String ELEMENT_ATTRIBUTE_KEY_VPATH = "vpath";
   
   private static final Log LOGGER = LogFactory.getLog(Favorite.class);
   private String label;
   /**
    * Never null: the direct constructors reject null, and the XML constructors always get a node
    * from lookupNodeForFavorite.
    */
   private CSNode node;
   
   /**
    * Constructs a favorite with the given label and node.
    */
   public Favorite(String label, CSNode node)
   {
      if (node == null)
         throw new NullPointerException("Favorite is constructed with a null node.");
      this.label = label;
      this.node  = node;
   }
   
   /**
    * convenience constructor, using node's vpath name as default label
    */
   public Favorite(CSNode node)
   {
      if (node == null)
         throw new NullPointerException("Favorite is constructed with a null node.");
      this.node = node;
      // The label defaults to the vpath's getName(); node.getVPath() must not be null here.
      this.label = this.node.getVPath().getName(); // use the node name as default label
   }
   
   /**
    * Construct an instance of Favorite from a <Favorite> xml
    * element. This constructor expects a <Favorite> element, but can
    * not enforce the type-checking. Passing a wrong type of element
    * would cause a Runtime error.
    */
   public Favorite(Element favorite, CSClient client) throws CSException
   {
      if (ELEMENT_NAME.equals(favorite.getName()))
      {
         // The label attribute may be absent, leaving the label null; only the vpath attribute is
         // required.
         this.label = favorite.attributeValue(ELEMENT_ATTRIBUTE_KEY_LABEL);
         String vpath = favorite.attributeValue(ELEMENT_ATTRIBUTE_KEY_VPATH);
         if (StringUtils.isBlank(vpath))
            throw new RuntimeException("Favorite construction from an XML element requires the attribute " +
            		ELEMENT_ATTRIBUTE_KEY_VPATH + ", but the attribute is blank.");
         
         // A vpath that no longer resolves still yields a Favorite, backed by a PhantomNode.
         this.node = Favorite.lookupNodeForFavorite(vpath, client);
      }
      else
         throw new RuntimeException("Favorite construction expects an element with tag <" + 
               ELEMENT_NAME + ">, but a <" + favorite.getName() + "> tag is found."); 
   }
   
   /**
    * Construct an instance of Favorite from a Favorite xml string.
    * This constructor requires a Favorite xml string, but can not
    * enforce the type-checking. Passing a wrong type of xml string
    * would cause the internal Elementable constructor to fail.
    */
   public Favorite(String xml, CSClient client) throws CSException, DocumentException
   {
      // The parsed root element goes through the same tag and vpath checks as the Element
      // constructor.
      this(new SAXReader().read(new StringReader(xml)).getRootElement(), client);
   }
   
   public String getLabel()
   {
      return this.label;
   }
   
   public CSNode getNode()
   {
      return this.node;
   }

   public void setLabel(String label)
   {
      this.label = label;
   }
   
   /* (non-Javadoc)
    * @see com.melvaza.cssdk.common.xml.Elementable#toElement()
    */
   public Element toElement()
   {
      return toElement(ELEMENT_NAME); // default element name for <Favorite> tag
   }
   
   /* (non-Javadoc)
    * @see com.melvaza.cssdk.common.xml.Elementable#toElement(java.lang.String)
    */
   public Element toElement(String elementName)
   {
      return toElement(elementName, null);
   }

   /* (non-Javadoc)
    * @see com.melvaza.cssdk.common.xml.Elementable#toElement(java.lang.String, java.util.Map)
    */
   public Element toElement(String elementName, Map options)
   {
      // we omit the node element, and use the node's vpath without
      // server as vpath attribute.
      
      Element favorite = ElementableUtils.newElement(elementName);
      favorite.addAttribute(ELEMENT_ATTRIBUTE_KEY_LABEL, this.getLabel());
      // The server part is dropped; only the label and the server-less path are written.
      favorite.addAttribute(ELEMENT_ATTRIBUTE_KEY_VPATH, this.getVPath().getPathNoServer().toString());
      return favorite;
   }
   
   /**
    * XML printable String of a Favorite object
    * @return the xml string
    */
   public String toXmlString()
   {
      return ElementableUtils.toString(this, ELEMENT_NAME, true, true);
   }
   
   /**
    * Debug purposes string of a Favorite object
    */
   public String toString()
   {
      return ElementableUtils.toString(this, ELEMENT_NAME, true, false);
   }
   
   public boolean equals(Object other)
   {
      if (other instanceof Favorite)
      {
         Favorite fav = (Favorite) other;
         // The label is ignored, so favorites with the same vpath are equal even when labelled
         // differently.
         return this.getVPath().equals(fav.getVPath());
      }
      return false;
   }
   
   public int hashCode()
   {
      // Must agree with equals; both use only the vpath.
      return this.getVPath().hashCode();
   }
   
   public int compareTo(Object obj)
   {
      // Throws ClassCastException when obj is not a Favorite.
      Favorite otherFav = (Favorite) obj;
      
      // sort on path
      CSVPath vpath = this.getVPath();
      return (vpath == null)? -1 : vpath.compareTo(otherFav.getVPath());
   }
   
   /**
    * Finds CSNode from vpath. If node is not found by vpath, then returns 
    * a PhantomNode. This is used for looking up nodes corresponding to vpaths
    * in Favorites or Bookmarks.
    */
   public static CSNode lookupNodeForFavorite(String vpath, CSClient client) throws CSException
   {
      return lookupNodeForFavorite(new CSVPath(vpath), client);
   }
   
   public static CSNode lookupNodeForFavorite(CSVPath vpath, CSClient client) throws CSException
   {
      CSNode node = null;
      try
      {
         // An invalid or missing vpath is not an error here. Either exception, or a null result,
         // falls through to a PhantomNode; any other CSException propagates.
         node = client.getRoot().lookupByVPath(vpath);
      }
      catch (CSInvalidVPathException invalidVpathEx)
      {
         // node stays null, a PhantomNode is built below
      }
      catch (CSObjectNotFoundException objNotFoundEx)
      {
         // node stays null, a PhantomNode is built below
      }
      
      if (node == null)
      {
         if (LOGGER.isDebugEnabled())
            LOGGER.debug("lookupNodeForFavorite vpath [" + vpath + "] returns null, constructing PhantomNode...");
         node = new PhantomNode(vpath);
      }
      // Never returns null.
      return node;
   }
   
   // @see com.melvaza.cssdk.filesys.CSNode
   public int getKind() throws CSException
   {
      // This and the delegating methods below pass straight to the wrapped node; on a PhantomNode
      // they behave however PhantomNode does.
      return node.getKind();
   }
   
   // @see com.melvaza.cssdk.filesys.CSNode
   public CSNode[] getChildren() throws CSException
   {
      return node.getChildren();
   }
   
   // @see com.melvaza.cssdk.filesys.CSNode
   public CSNode getParent() throws CSException
   {
      return node.getParent();
   }
   
   // @see com.melvaza.cssdk.filesys.CSNode
   public CSVPath getVPath()
   {
      return node.getVPath();
   }
   
   // @see com.melvaza.cssdk.access.CSObtainable
   public CSUser getOwner() throws CSException
   {
      return node.getOwner();
   }
   
   // @see com.melvaza.cssdk.access.CSObtainable
   public CSGroup getGroup() throws CSException
   {
      return node.getGroup();
   }
   
   // @see com.melvaza.cssdk.access.CSObtainable
   public void setOwner(CSUser owner) throws CSException
   {
      // Setters act on the wrapped node itself, so a change made through a Favorite reaches the
      // node it was built with.
      node.setOwner(owner);
   }
   
   // @see com.melvaza.cssdk.access.CSObtainable
   public void setGroup(CSGroup group) throws CSException
   {
      node.setGroup(group);
   }
   
   // @see com.melvaza.cssdk.access.CSObtainable
   public boolean isReadable() throws CSException
   {
      return node.isReadable();
   }

   // @see com.melvaza.cssdk.access.CSObtainable
   public CSPermissionInfo[] getPermissionInfo(boolean includeOwners, boolean includeInherited) throws CSException
   {
      return node.getPermissionInfo(includeOwners, includeInherited);
   }

   // @see com.melvaza.cssdk.access.CSObtainable
   public boolean isPrivate() throws CSException
   {
      return node.isPrivate();
   }

   // @see com.melvaza.cssdk.access.CSObtainable
   public boolean isPermissionsInherited() throws CSException
   {
      return node.isPermissionsInherited();
   }

   // @see com.melvaza.cssdk.access.CSObtainable
   public boolean isPermitted(CSOperation operation) throws CSException
   {
      return node.isPermitted(operation);
   }
   
   // @see com.melvaza.cssdk.access.CSObtainable
   public boolean isPermittedOnTask(CSOperation operation, int taskId) throws CSException
   {
      return node.isPermittedOnTask(operation, taskId);
   }
      
   // @see com.melvaza.cssdk.access.CSObtainable
   public CSRole[] getRoles(CSUser user) throws CSException
   {
      return node.getRoles(user);
   }
   
   // @see com.melvaza.cssdk.access.CSObtainable
   public CSRole[] getDelegableRoles(CSUser user) throws CSException
   {
      return node.getDelegableRoles(user);
   }
   
   // @see com.melvaza.cssdk.access.CSObtainable
   public void removePermissionEntry(CSPermissionEntry pe) throws CSException
   {
      node.removePermissionEntry(pe);
   }
   
   // @see com.melvaza.cssdk.access.CSObtainable
   public void addPermissionEntry(CSPermissionEntry pe) throws CSException
   {
      node.addPermissionEntry(pe);
   }
   
   // @see com.melvaza.cssdk.access.CSObtainable
   public void addPermissionEntry(CSRole role, CSPrincipal pricipal, int kind) throws CSException
   {
      node.addPermissionEntry(role, pricipal, kind);
   }
   
   // @see com.melvaza.cssdk.access.CSObtainable
   public void setPrivate(boolean inPrivate) throws CSException
   {
      node.setPrivate(inPrivate);
   }
   
   // @see com.melvaza.cssdk.access.CSObtainable
   public void setPermissionsInherited(boolean inherited) throws CSException
   {
      node.setPermissionsInherited(inherited);
   }
   
   // @see com.melvaza.cssdk.access.CSObtainable
   public boolean isValid()
   {
      return node.isValid();
   }

   // @see com.melvaza.cssdk.access.CSObtainable
   public CSUser[] getUsersWithAnyRoles(String[] roles) throws CSException
   {
      return node.getUsersWithAnyRoles(roles);
   }

   // @see com.melvaza.cssdk.filesys.CSAssociatable
   public String getUAI() throws CSException
   {
      return node.getUAI();
   }

   // @see com.melvaza.cssdk.filesys.CSAssociatable
   public CSAssociation[] getChildAssociations(String type, boolean recurse, boolean versionSpecific)
         throws CSException
   {
      return node.getChildAssociations(type, recurse, versionSpecific);
   }
   
   // @see com.melvaza.cssdk.filesys.CSAssociatable
   public CSAssociation[] getParentAssociations(String type) throws CSException
   {
      return node.getParentAssociations(type);
   }
   
   // @see com.melvaza.cssdk.filesys.CSAssociatable
   public CSAssociation[] queryAssociations(String query) throws CSException
   {
      return node.queryAssociations(query);
   }
   
   // @see com.melvaza.cssdk.filesys.CSAssociatable
   public CSAssociation[] createChildAssociations(CSAssociatable[] childAssets, String type, boolean versionSpecific)
         throws CSException
   {
      return node.createChildAssociations(childAssets, type, versionSpecific);
   }
   
   // @see com.melvaza.cssdk.filesys.CSAssociatable
   public CSAssociation[] createParentAssociations(CSAssociatable[] parentAssets, String type, boolean versionSpecific)
         throws CSException
   {
      return node.createParentAssociations(parentAssets, type, versionSpecific);
   }
   
   // @see com.melvaza.cssdk.filesys.CSAssociatable
   public void deleteChildAssociations(String type, boolean versionSpecific) throws CSException
   {
      node.deleteChildAssociations(type, versionSpecific);
   }
   
   // @see com.melvaza.cssdk.filesys.CSAssociatable
   public void deleteParentAssociations(String type) throws CSException
   {
      node.deleteParentAssociations(type);
   }

   // @see com.melvaza.cssdk.filesys.CSAssociatable
   public boolean isExternal()
   {
      return node.isExternal();
   }
}
