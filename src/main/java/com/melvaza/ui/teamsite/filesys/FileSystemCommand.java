package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.impl.context.ContextSetPrivate;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentFileContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileContext;
import com.melvaza.ui.teamsite.filesys.context.FileNameContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;
import com.melvaza.ui.teamsite.workflow.task.TaskContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for file system related commands.  Contains several handy helper methods
 * to determine if a command is allowed on a node or to test various aspects of that node.
 */
public abstract class FileSystemCommand extends AbstractCommand
{
	//==========================================================================
	
   /** Encapsulates results of an is-permitted check for a set of nodes 
    */
   public static class IsPermittedCheckResults
   {
      private CSNode[] authNodes = null;
      private CSNode[] unauthNodes = null;
      private CSNode[] allNodes = null;
      private CommandForward result = null;
      
      /**
       * Leaves all three arrays and the result null until the setters are called.
       */
      IsPermittedCheckResults()
      {}
      
      /**
       * The arrays are stored by reference, and the getters return those same arrays.
       */
      IsPermittedCheckResults(CSNode[] allNodes, CSNode[] authNodes,
                              CSNode[] unauthNodes, CommandForward result)
      {
         setAllNodes(allNodes);
         setAuthorizedNodes(authNodes);
         setUnauthorizedNodes(unauthNodes);
         setResult(result);
      }
      
      void setAuthorizedNodes(CSNode[] nodes)         {authNodes = nodes;}
      void setUnauthorizedNodes(CSNode[] nodes)       {unauthNodes = nodes;}
      void setAllNodes(CSNode[] nodes)                {allNodes = nodes;}
      
      public CSNode[] getAuthorizedNodes()                      {return authNodes;}
      public CSNode[] getUnauthorizedNodes()                    {return unauthNodes;}
      public CSNode[] getAllNodes()                             {return allNodes;}
      
      void setResult(CommandForward result)                     {this.result = result;}
      
      public CommandForward getResult()                         {return result;}
      
      /** Return String describing the nodes passed in.
       */
      public static String nodesToString(CSNode[] nodes)
      {
         // A null array gives an empty string.
         if (nodes == null)
         {return "";}
         
         StringBuffer sb = new StringBuffer();
         // Each vpath is followed by a newline, the last one included, so two nodes give two lines
         // each ending in a newline.
         for (int i = 0; i < nodes.length; i++)
         {
            sb.append(nodes[i].getVPath().toString());
            sb.append("\n");
         }
         return sb.toString();
      }
   }      
    
	protected FileSystemCommand()	{}
	
	//----------------------------------------
	// Constants
	//----------------------------------------
	
   private static final Log LOGGER = LogFactory.getLog(FileSystemCommand.class);
	
   /** Mask for the integer assigned to area kinds (as opposed to file kinds or XML file kinds)
	 */
	public static final int AREA_KIND_MASK = 0x1C00;
	
	/** Mask for the integer assigned to file kinds.
	 */
	public static final int FILE_KIND_MASK = 0x001E;

	/** Mask for the integer assigned to XML file kinds.
	 */
	public static final int TEAMXML_KIND_MASK = 0x00E0;
	
	//----------------------------------------
	// Forwards
	//----------------------------------------
	
	/** Typically forward from doValidNameCheck to signal name is invalid
	 */
	public static final CommandForward PROMPT_FOR_NAME = new CommandForward("prompt_for_name");
	
	/** Forward from doIsPermittedCheck signalling <b>some</b> nodes didn't pass
	 */
	public static final CommandForward NOT_PERMITTED_ON_SOME = new CommandForward("not_permitted_on_some");
	
	/** Forward from doIsPermittedCheck signalling <b>no</b> nodes passed
	 */
	public static final CommandForward NOT_PERMITTED_ON_ANY = new CommandForward("not_permitted_on_any");
		
	//----------------------------------------
	// Task checks
	//----------------------------------------
	
	/** Determine whether this command is allowable on the given Task.
	 */
	protected boolean isAllowedOnTask(ContextSet contextSet)
	{
	   TaskContext taskCtx = (TaskContext)contextSet.findContext(TaskContext.class);
	   // The task rule applies only when a TaskContext exists and is valid; otherwise the command
	   // is allowed.
	   if ((taskCtx != null) && taskCtx.isValid())
	   {return isAllowedOnTask(taskCtx.getTask());}
	   
	   // If no task, always allow
	   return true;
	}
	
	/** Determine whether this command is allowable on the given Task.
	 */
	protected boolean isAllowedOnTask(CSTask task)
	{
      // External tasks are refused before the modifiable check is made.
      if (task instanceof CSExternalTask)
      {return false;}
      
	   if (!TaskContext.isModifiableTask(task))
	   {return false;}
	   
	   return true;
	}
	
	//----------------------------------------
	// isAllowed methods
	//----------------------------------------
	
	/** Determine whether this command is allowable on the given node.
	 *  @see com.melvaza.ui.teamsite.filesys.context.CSNodeContext#isType(CSNode, int)
	 */
	protected abstract int isAllowed(ContextSet contextSet, CSNode node)
   throws CSException;
	
	/** Determine whether this command is allowable on the node returned by getOperationType(contextSet)
	 *  and by getNodeForIsAllowed(contextSet).
	 *  @see #getOperationType(ContextSet)
	 */
	public int isAllowed(ContextSet contextSet, Object objectForEntry)
	{
	   CSNode node = getNodeForIsAllowed(contextSet, objectForEntry);
	   if (node == null)
      {
         if (LOGGER.isDebugEnabled())
         {LOGGER.debug("no node found for isAllowed in " + getClass().getName());}
         // With no node, 1 is returned without calling the subclass check.
         return AuthorizationManager.IS_ALLOWED;
      }
      
      // Phantom nodes get 2 before any subclass check runs, so isAllowed(ContextSet, CSNode) never
      // sees them. isAllowedOnContainer has no such case.
      if (node instanceof PhantomNode)
      {
         // special case for phantom nodes
         return AuthorizationManager.IS_NOT_ALLOWED;
      }
      
      try
      {
         if (LOGGER.isDebugEnabled())
         {LOGGER.debug("checking isAllowed for " + getClass().getName() + " on node " + node);}
         return isAllowed(contextSet, node);
      }
      catch (CSException ignore)
      {
         if (LOGGER.isDebugEnabled())
         {LOGGER.debug("exception in isAllowed for " + getClass().getName(), ignore);}
         // Any CSException is logged only at debug level and gives the same 1 as a missing node,
         // so a failing subclass check is indistinguishable from no node.
         return AuthorizationManager.IS_ALLOWED;
      }	      
	}
	
	/** Determine whether this command is allowable when the node is a container.
	 *  @see com.melvaza.ui.teamsite.filesys.context.CSNodeContext#isType(CSNode, int)
	 */
	protected abstract int isAllowedOnContainer(ContextSet contextSet, CSNode node)
	throws CSException;
	
	/** Determine whether this command is allowable when the node is a container.
	 *  By default calls #isAllowedOnContainer(ContextSet, CSNode)
	 *  @see #isAllowedOnContainer(ContextSet, CSNode)
	 *  @see com.melvaza.ui.teamsite.filesys.context.CSNodeContext#isType(CSNode, int)
	 */
	protected int isAllowedOnContainer(ContextSet contextSet, CSNode node, ListDescriptionContext listDescCtx)
	throws CSException
	{
	   return isAllowedOnContainer(contextSet, node);
	}
	
	/** Determine whether this command is allowable on the node returned by getOperationType(contextSet)
	 *  and by getNodeForIsAllowed(contextSet).
	 *  @see #getOperationType(ContextSet)
	 */
	public int isAllowedOnContainer(ContextSet contextSet, Object objectForEntry)
	{
	   CSNode node = getNodeForIsAllowed(contextSet, objectForEntry);
	   if (node == null)
      {
         if (LOGGER.isDebugEnabled())
         {LOGGER.debug("no node found for isAllowedOnContainer in " + getClass().getName());}
         return AuthorizationManager.IS_ALLOWED;
      }
      
      ListDescriptionContext listDescCtx = (ListDescriptionContext)contextSet.findContext(ListDescriptionContext.class);
      
      try
      {
         if (LOGGER.isDebugEnabled())
         {LOGGER.debug("checking isAllowedOnContainer for " + getClass().getName() + " on node " + node);}
         // The three-argument overload runs only when a ListDescriptionContext is present. By
         // default it falls back to the two-argument form, so overriding only that form covers
         // both paths.
         return ((listDescCtx == null) ? isAllowedOnContainer(contextSet, node)
                                       : isAllowedOnContainer(contextSet, node, listDescCtx));
      }
      catch (CSException ignore)
      {
         // if we can't tell, report the command as allowed
         if (LOGGER.isDebugEnabled())
         {LOGGER.debug("exception in isAllowedOnContainer for " + getClass().getName(), ignore);}
         return AuthorizationManager.IS_ALLOWED;
      }	      
	}
	
	/** Return the node to check in isAllowed.
	 *  <p>This implementation returns the node returned by
	 *  CurrentNodeContext.getCurrentNode()
	 *  or the objectForEntry if it is a CSNode.
	 */
	protected CSNode getNodeForIsAllowed(ContextSet contextSet, Object objectForEntry)
	{
	   // The current node is consulted only when objectForEntry is null. A non-null object that is
	   // not a CSNode yields null, even if a CurrentNodeContext exists.
	   if (objectForEntry != null)
	   {
	      if (objectForEntry instanceof CSNode)
	      {return (CSNode)objectForEntry;}
	   }
	   else
	   {
   	   CurrentNodeContext cnCtx = (CurrentNodeContext)contextSet.findContext(CurrentNodeContext.class);
   	   if (cnCtx != null)
   	   {return cnCtx.getCurrentNode();}
	   }
	   
	   return null;
	}
	
	//----------------------------------------
	// "Is" methods
	//----------------------------------------
	
	/** return whether node is an instance of one of the classes specified.
	 *  @param node	the CSNode to compare
	 *  @param types array of classes, e.g. CSDir.class or CSArea.class
	 */
	protected boolean isNodeOfType(CSNode node, Class[] types)
	{
		// An empty types array returns false. isAssignableFrom makes subclasses match, so
		// CSFile.class also accepts any CSFile subtype.
		for(int i = 0; i < types.length; ++i)
		{
			if (types[i].isAssignableFrom(node.getClass()))
			{return true;}
		}
		
		return false;
	}
	
	/** Determine whether user can write the node.  Only files and areas
	 *  can be writable.
	 */
	protected boolean isWritable(CSNode node) throws CSException
	{
		// Directories and any node that is neither a CSFile nor a CSArea are never writable here.
		if (node instanceof CSFile)
		{return ((CSFile)node).isWritable();}
		else if (node instanceof CSArea)
		{return ((CSArea)node).isWritable();}
		else
		{return false;}
	}
	
	//----------------------------------------
	// Utilities
	//----------------------------------------
	
	/** A utility method to check the validity of a name.
	 *  Intended for use by a command forward method (e.g. doValidNameCheck).
	 */
	protected boolean isValidName(FileNameContext nameCtx, ErrorContext errorCtx)
	{
		// Whatever the FileNameContext reports is returned unchanged; no further checks are added
		// here.
		return nameCtx.isValid(errorCtx);
	}
	
	//----------------------------------------
	// Command forward methods
	//----------------------------------------
	
	/** Validate the name held in nameCtx.
	 *  Returns CommandForward.SUCCESS if it is valid, PROMPT_FOR_NAME otherwise.
	 */
	public CommandForward doValidNameCheck(FileNameContext nameCtx, ErrorContext errorCtx)
	{
		return (isValidName(nameCtx, errorCtx) ? CommandForward.SUCCESS : PROMPT_FOR_NAME);
	}
	
	/** Execute an isPermitted check for each CSNode in nodeCtx for the given operationID.
	 *  <p>Returns the results which includes lists of authorized and unauthorized nodes
	 *  and a forward. The forward is Command.SUCCESS if all nodes are authorized, forward.NOT_PERMITTED_ON_SOME
	 *  if some, forward.NOT_PERMITTED_ON_ANY if none.
	 *  Intended to be used by a command forward method (e.g. doIsPermittedCheck).
	 *  @see com.melvaza.ui.base.auth.AuthorizationManager#isPermitted(String, ContextSet, CSObject)
	 *  @see #doIsPermittedCheck(ContextSet, String, CurrentNodeContext, ErrorContext)
	 */
	public IsPermittedCheckResults doIsPermittedCheck(ContextSet contextSet,
                                                     String operationID, CSNodeContext nodeCtx)
   {
      CSNode[] nodes = nodeCtx.getNodes();
      
      // create these at optimal size
      List authNodes = new ArrayList(nodes.length);
      List unauthNodes = new ArrayList(nodes.length);
      AuthorizationManager authMgr = AuthorizationManager.instance();
      String op = null;
      if(contextSet instanceof ContextSetPrivate)
      {
         ContextSetPrivate csPrivate = (ContextSetPrivate)contextSet; 
         op = csPrivate.getImplicitOperation();
      }
      
      // An implicit operation on a ContextSetPrivate overrides operationID for every node.
      // operationID is used only when none is set.
      op = (op == null) ? operationID : op;
      for (int i = 0; i < nodes.length; ++i)
      {
         // Null entries are skipped. They stay in allNodes but appear in neither the authorized
         // nor the unauthorized array, so those two lengths may sum to less than allNodes.length.
         if (nodes[i] != null)
         {
            int result = authMgr.isPermitted(op, contextSet, nodes[i]);
            // Only a result of exactly 1 counts as authorized. Every other value puts the node in
            // the unauthorized list.
            if (result != AuthorizationManager.IS_ALLOWED)
            {unauthNodes.add(nodes[i]);}
            else
            {authNodes.add(nodes[i]);}
         }
      }
      
      // allNodes is the array taken from nodeCtx as is, nulls included.
      IsPermittedCheckResults res =
         new IsPermittedCheckResults(nodes,
                                    (CSNode[])authNodes.toArray(new CSNode[authNodes.size()]),
                                    (CSNode[])unauthNodes.toArray(new CSNode[unauthNodes.size()]), 
                                    Command.SUCCESS);
      // The result stays SUCCESS when nothing was denied, including for an empty or all-null
      // array. With 3 nodes and 1 denied it is NOT_PERMITTED_ON_SOME; with all 3 denied it is
      // NOT_PERMITTED_ON_ANY.
      if (unauthNodes.size() > 0)
      {res.setResult(authNodes.size() == 0 ? NOT_PERMITTED_ON_ANY : NOT_PERMITTED_ON_SOME);}
      
      return res;
   }
	
	/** Execute an isPermitted check for the current node in nodeCtx for the given operationID.
	 *  <p>Returns Command.SUCCESS if the check succeeds,
	 *  NOT_PERMITTED_ON_ANY otherwise.
	 *  Intended to be used by a command forward method (e.g. doIsPermittedCheck).
	 *  @see com.melvaza.ui.base.auth.AuthorizationManager#isPermitted(String, ContextSet, CSObject)
	 *  @see #doIsPermittedCheck(ContextSet, String, CSNode, ErrorContext)
	 */
	public CommandForward doIsPermittedCheck(ContextSet contextSet, String operationID,
                                            CurrentNodeContext nodeCtx, ErrorContext errorCtx)
	{
	   CSNode node = nodeCtx.getCurrentNode();
		
      return doIsPermittedCheck(contextSet, operationID, node, errorCtx);
	}
	
	/** Execute an isPermitted check for the node for the given operationID.
	 *  <p>Returns Command.SUCCESS if the check succeeds,
	 *  NOT_PERMITTED_ON_ANY otherwise.
	 *  Intended to be used by a command forward method (e.g. doIsPermittedCheck).
	 *  @see com.melvaza.ui.base.auth.AuthorizationManager#isPermitted(String, ContextSet, CSObject)
	 */
	public CommandForward doIsPermittedCheck(ContextSet contextSet, String operationID,
                                            CSNode node, ErrorContext errorCtx)
	{
		AuthorizationManager authMgr = AuthorizationManager.instance();
      // Unlike the array version, no implicit operation is looked up; operationID is used as
      // given.
      int result = authMgr.isPermitted(operationID, contextSet, node);
      // Only 1 is success, and a single denied node always maps to NOT_PERMITTED_ON_ANY, never
      // NOT_PERMITTED_ON_SOME.
      return (result == AuthorizationManager.IS_ALLOWED ? Command.SUCCESS : NOT_PERMITTED_ON_ANY);
	}
	
	
	/** Return the node to be used in authorization check.
	 *  @param klass always one of CSNodeContext.class, CurrentNodeContext.class,
	 *  CurrentFileContext.class, or VPathContext.class
	 */
	protected Object getOperationType(Class klass, ContextSet contextSet)
	{
		if (klass == CSNodeContext.class)
		{
		   CSNodeContext csnodeCtx = (CSNodeContext)contextSet.findContext(CSNodeContext.class);
		   if (csnodeCtx == null)
			{
				LOGGER.debug("FileSystemCommand: getOperationType cannot find a CSNodeContext.");
				return null;
			}
			
			CSNode[] nodes = csnodeCtx.getNodes();
			// Only the first node is used. A null or empty array gives null.
			return ((nodes != null) && (nodes.length >= 1) ? (Object)nodes[0] : null);
		}
		else if (klass == CurrentNodeContext.class)
		{
			CurrentNodeContext currentNodeCtx = (CurrentNodeContext)contextSet.findContext(CurrentNodeContext.class);
			if (currentNodeCtx == null)
			{
				LOGGER.debug("FileSystemCommand: getOperationType cannot find a CurrentNodeContext.");
				return null;
			}
			
			return currentNodeCtx.getCurrentNode();
		}
		else if (klass == CurrentFileContext.class)
		{
			CurrentFileContext currentFileCtx = (CurrentFileContext)contextSet.findContext(CurrentFileContext.class);
			if (currentFileCtx == null)
			{
				LOGGER.debug("FileSystemCommand: getOperationType cannot find a CurrentFileContext.");
				return null;
			}
			
			return currentFileCtx.getCurrentFile();
		}
		else if (klass == VPathContext.class)
		{
			VPathContext vpathCtx = (VPathContext)contextSet.findContext(VPathContext.class);
			if (vpathCtx == null)
			{
				LOGGER.debug("FileSystemCommand: getOperationType cannot find a VPathContext.");
				return null;
			}
			
			FileContext fileCtx = null;
			try
			{fileCtx = (FileContext)contextSet.getContext(FileContext.class, true);}
			catch (ContextValidationException e)
			{
				LOGGER.warn("Error creating csnode from vpath", e);
				return null;
			}
			// The vpaths from the VPathContext are handed to the FileContext, whose nodes are then
			// read; only the first is returned.
			fileCtx.setVPaths(vpathCtx.getVPaths());
			CSNode[] nodes = fileCtx.getNodes();
			return ((nodes != null) && (nodes.length >= 1) ? (Object)nodes[0] : null);
		}
		else
		{
			// With assertions disabled, an unrecognized class returns null without any log entry.
			assert false: "unknown class " + klass.getName();
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.melvaza.ui.base.command.AbstractCommand#getOperationType()
	 */
	public abstract Object getOperationType(ContextSet contextSet);
	
	/** check if any of the nodes has child associations (dependencies).
	 *  @param cSClient, the client from which you can get the information 
	 *  @param nodes, nodes to check 
	 *  @return true, if some of the nodes have dependencies, otherwise, false	 
	 */
	protected boolean hasDependency(CSClient cSClient, CSNode[] nodes)
	{
		boolean hasDep = false;
		// A null or empty array means no dependencies.
		if (nodes == null || nodes.length < 1)
		{
			return hasDep;
		}           
		else
		{
			int i=0;            	
			// Not reset on each pass. This holds because a non-empty result ends the loop, so a
			// node that is neither a simple file nor a directory only ever sees null or an empty
			// array.
			CSAssociation[] dependencys = null;            	
			try
			{
				// Stops at the first node that has child associations; later nodes are not
				// queried.
				do
				{	   
					if(!hasDep)
					{
						if (nodes[i] instanceof CSSimpleFile)
						{
							// Simple files and directories pass different flags as the second
							// argument, so the two kinds are queried differently.
							dependencys= ((CSSimpleFile)nodes[i]).getChildAssociations(null, false, true);					
						}
						else if(nodes[i] instanceof CSDir)
						{
							dependencys= ((CSDir)nodes[i]).getChildAssociations(null, true, true);						
						}
				    
						if(dependencys!=null && dependencys.length>0)
						{
							hasDep = true;				
						}
					}			
					i++;
				} 
				while(!hasDep && i<nodes.length);
			}			
			catch (CSException csE) 
			{
				FileSystemConstants.LOGGER.error("Getting the association error: " + csE); 
			}			
			return hasDep;
		}		
	}
}
