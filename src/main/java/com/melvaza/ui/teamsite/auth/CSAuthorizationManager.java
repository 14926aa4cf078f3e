package com.melvaza.ui.teamsite.auth;

import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSRoleManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSCacheableObject;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSCompositeOperationContext;
import com.melvaza.cssdk.common.CSContext;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSUnsupportedOpException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSReadOnlyFileSystemException;
import com.melvaza.cssdk.workflow.CSFieldNotInQueryException;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.UnknownCommandIDException;
import com.melvaza.ui.base.command.config.CommandDescriptor;
import com.melvaza.ui.base.command.config.CommandDescriptorSet;
import com.melvaza.ui.base.command.config.Forward;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextNotFoundException;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.impl.command.CommandHandler;
import com.melvaza.ui.base.impl.context.ContextSetPrivate;
import com.melvaza.ui.teamsite.access.AllowedOperationsOnNodesContext;
import com.melvaza.ui.teamsite.util.TemplatingDataTypeWrapperIfc;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSAuthorizationManager extends AuthorizationManager {
	public boolean isMaster(ContextSet contextSet) {
		boolean retval = false;
		CSClientContext csUserCtx = (CSClientContext) contextSet.getContext(CSClientContext.class, null);
		CSClient client = csUserCtx.getCSClient();
		CSUser user = client.getCurrentUser();
		try {
			if (user.isMaster()) {
				retval = true;
			}
		} catch (CSException e) {
			LOGGER.error("CS Exception seeing if the user is a master: " + e);
		}
		return retval;
	}

	private static final Log LOGGER = LogFactory.getLog(CSAuthorizationManager.class);
	private static HashMap alloperationsMap = new HashMap();

	/**
	 * Given a ContextSet and an Object, it checks if the current user, in the provided context, is
	 * permitted to execute the command on the given object. This supports hasPermission checks at
	 * the command level, where the commands exposed in the UI can have multiple underlying
	 * operations.
	 * 
	 * <pre>
	 * Consider the authorization scheme for this logic. After call canHandleCommand(commandID),
	 * which will set the hint command descriptor attribute for the working command
	 * think of it as assigning the operations for the command to the variable theOperations.
	 * the command hint descriptor maps calling objects to operations. anything not in the map uses the default operation.
	 * The default operation is the operation tag for the command (in the event of a composite, it is the default_op)
	 * there is an operation listed in the command descriptor for any simple command.
	 * 
	 * With this, we get to the logic of this code.
	 *  if operation tags, or is a simple command, then
	 *   1 - the Operation is set from the calling object along with doPermissionCheckOnExecute flag
	 *   	-> if that flag is true, run isPermitted with the Operation, 
	 *   	 else we assume permitted
	 *   2 - else use the default operation (for simple commads, this the op tag)
	 *   3 - if no default operation, use if isPermittedSomewhere (not hinted/no proxy/mapper).
	 *  else is a composite
	 *   No Operation in the command descriptor operation map in the calling object
	 *   use if isPermittedSomewhere (not hinted/no proxy/mapper).
	 *   (note default still runs isPermitted as if a simple command)
	 * </pre>
	 * 
	 * @param operationID
	 *            ID of the command or forward being checked.
	 * @param contextSet
	 *            The current context set.
	 * @param currentObject
	 *            Object being checked, in many cases this determines what methods are used to
	 *            determine permissions.
	 * @return An enumerated integer value relating to the authorization of the specified command.
	 */
	public int isPermitted(String operationID, ContextSet contextSet, Object currentObject) {
		return isPermittedForComposite(operationID, contextSet, currentObject, false);
	}

	protected int isPermittedForComposite(String commandID, ContextSet contextSet, Object currentObject,
			boolean isExecuteCommand) {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("isPermittedForComposite: The command is " + commandID);

		if (contextSet instanceof ContextSetPrivate) {
			ContextSetPrivate csPrivate = (ContextSetPrivate) contextSet;
			csPrivate.setCurrentObject(currentObject);
		}
		CommandDescriptor cd = null; // command descriptor
		boolean checkForOperationID = false;
		try {
			cd = getCommandDescriptorForID(commandID, contextSet);
		} catch (UnknownCommandIDException e) {
			checkForOperationID = true;
		}

		if (checkForOperationID) {
			// maybe it's a global operation, check it
			CSOperation op = lookupOperation(commandID, contextSet);

			if (op == null)
				return logCommand(AuthorizationManager.IS_NEVER_ALLOWED,
						"Is not a valid command or operation");

			try {
				if ((op.getTypesMask() ^ 1) != 0) {
					// not a purely global operation
					return logCommand(doIsPermitted(contextSet.getCurrentObject(), null, op), "Operation check completed");
				}

				if (getOperationByName(contextSet, commandID) != null)
					return logCommand(AuthorizationManager.IS_ALLOWED,
							"Found a matching global operation");

			} catch (CSException csE) {
				return logCommand(AuthorizationManager.IS_NEVER_ALLOWED,
						"CSOperation.getTypesMask() failed: " + csE.getMessage());
			} catch (UnknownObjectTypeException e) {
				return logCommand(AuthorizationManager.IS_NEVER_ALLOWED,
						"UnknownObjectTypeException from doIsPermitted " + e.getMessage());
			}
			return logCommand(AuthorizationManager.IS_NEVER_ALLOWED,
					"Cannot find a matching global operation");

		}

		if (cd == null) {
			return logCommand(AuthorizationManager.IS_ALLOWED,
					"command descriptor is null");
		}
		Map operations = cd.getOperations();
		if (operations == null || operations.size() == 0) {
			if (cd.isResetHigherLevelOp()) {
				setImplicitOperation(contextSet, null);
			}
			return logCommand(AuthorizationManager.IS_ALLOWED, "command " + cd.getId()
					+ " has no operations.");
		}

		Object currentObjRawType = contextSet.getCurrentObject();
		Class primaryClass = (currentObjRawType != null) ? currentObjRawType.getClass() : null;

		/*
		 * a proxy/mapper might set currentObject to be something else, but we need
		 * om.getOperationType(context) to give us the true type. om.getOperationType(context) can
		 * throw an exception, so lets be lazy and call av.getOperationType(context) only when
		 * primaryClass could really be null.
		 */
		Command sharedInstance = cd.getSharedInstance();
		AbstractCommand command = (sharedInstance instanceof AbstractCommand) ? (AbstractCommand) sharedInstance
				: null;

		/*
		 * The only place we will look om.getOperationType(context) is when we're creating an
		 * implicit operation (from executeCommand).
		 */
		Object permissionObject = null;
		if ((currentObject == null) && (command != null) && isExecuteCommand) {
			try {
				permissionObject = command.getOperationType(contextSet);
				if (permissionObject != null) {
					primaryClass = permissionObject.getClass();
				}
			} catch (Exception e) {
				return logCommand(AuthorizationManager.IS_NEVER_ALLOWED,
						"Error in getOperationType for " + cd.getId() + e.getMessage());
			}
		}

		/*
		 * If the primaryClass is still null, just use isPermittedSomewhere.
		 */
		if (primaryClass == null) {
			if (isPermittedSomewhere(cd, contextSet)) {

				// a single-operation command executed without a known object type
				// gets its default operation as the implicit operation
				if ((isExecuteCommand) && (operations.size() == 1)
						&& (cd.getDefaultOperation() != null)) {
					setImplicitOperation(contextSet, cd.getDefaultOperation());
				}
				return logCommand(AuthorizationManager.IS_ALLOWED, "isPermittedSomewhere true; cd="
						+ cd.getId() + ";using default operation " + cd.getDefaultOperation());
			}

			return logCommand(AuthorizationManager.IS_NEVER_ALLOWED,
					"isPermittedSomewhere false; cd=" + cd.getId()
							+ ";primaryClass is not known");
		}

		String operation = getOperationForClass(primaryClass, cd);
		if (operation == null) {
			return logCommand(AuthorizationManager.IS_NOT_ALLOWED,
					"Operation is null; cd=" + cd.getId());
		}
		
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("isPermittedForComposite: cd=" + cd.getId() + ";operation= "
					+ operation + "; primaryClass=" + primaryClass);

		String implicitOperation = getImplicitOperation(contextSet);
		if (implicitOperation != null && isExecuteCommand && !cd.isResetHigherLevelOp()) {
			return logCommand(AuthorizationManager.IS_ALLOWED,
					"composite operation and permission check is already done");
		}

		CSOperation op = getOperationByName(contextSet, operation);

		if (op == null) {
			return logCommand(AuthorizationManager.IS_NEVER_ALLOWED,
					"getOperationByName failed.");
		}

		int isPermitted = AuthorizationManager.IS_ALLOWED;

		try {
			Object primaryObject = currentObjRawType;
			boolean doIsPermitted = true;

			/*
			 * For perm checks on execute without a current object, we use what we retrieved from
			 * the author's AbstractCommand's 'permission object' method implementation. This will
			 * also give us the correct operation (from the permission objects type).
			 */
			if ((primaryObject == null) && isExecuteCommand && (command != null)) {
				doIsPermitted = command.doPermissionCheckOnExecute(contextSet);
				primaryObject = permissionObject;
			}

			/*
			 * An array holds the primary object first and optionally a task or job second.
			 */
			Object taskOrJob = null;

			if ((primaryClass != null) && primaryClass.isArray()) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("isPermittedForComposite: primaryObject is an array.");

				Object[] objArray = (Object[]) primaryObject;
				if (objArray.length > 0) {

					primaryObject = objArray[0];
				}
				if (objArray.length > 1) {
					taskOrJob = objArray[1];
				}
			}

			if ((primaryObject != null) && doIsPermitted) {
				try {
					// global operation
					if ((op.getTypesMask() & 1) != 0) {
						return isPermittedSomewhere(cd, contextSet) ? logCommand(
								AuthorizationManager.IS_ALLOWED, "global op.") : logCommand(
								AuthorizationManager.IS_NEVER_ALLOWED, "global op.");

					// task operation on a node without a task
					} else if ((op.getTypesMask() & 0x1000) != 0
							&& (primaryObject instanceof CSNode)
							&& (!(taskOrJob != null && (taskOrJob instanceof CSTask)))) {
						return isPermittedSomewhere(cd, contextSet) ? logCommand(
								AuthorizationManager.IS_ALLOWED, "task isPermittedSomewhere.")
								: logCommand(AuthorizationManager.IS_NEVER_ALLOWED,
										"task not isPermittedSomewhere.");
					}

				} catch (CSException csE) {
					return logCommand(AuthorizationManager.IS_NEVER_ALLOWED,
							"CSOperation.getTypesMask() failed: " + csE.getMessage());
				}
				isPermitted = doIsPermitted(primaryObject, taskOrJob, op);
			}

		} catch (UnknownObjectTypeException e) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("isPermittedForComposite: UnknownObjectTypeException from doIsPermitted call: ",
						e);
			isPermitted = isPermittedSomewhere(cd, contextSet) ? AuthorizationManager.IS_ALLOWED
					: AuthorizationManager.IS_NEVER_ALLOWED;
		}

		if (isExecuteCommand && isPermitted == AuthorizationManager.IS_ALLOWED
				&& (getImplicitOperation(contextSet) == null || cd.isResetHigherLevelOp())) {

			setImplicitOperation(contextSet, operation);
		}

		return logCommand(isPermitted, "returning.");
	}

	/**
	 * This is here so I can make isPermittedForComposite's code cleaner.
	 */
	private int logCommand(int ret, String message) {
		if (LOGGER.isDebugEnabled()) {
			String status = null;
			switch (ret) {
				case AuthorizationManager.IS_ALLOWED:
					status = "IS_ALLOWED";
					break;
				case AuthorizationManager.IS_NOT_ALLOWED:
					status = "IS_NOT_ALLOWED";
					break;
				case AuthorizationManager.IS_NEVER_ALLOWED:
					status = "IS_NEVER_ALLOWED";
					break;
				default:
					status = "UNKNOWN";
					break;
			}
			LOGGER.debug("isPermittedForComposite: " + status + " - " + message);
		}
		return ret;
	}

	public void setImplicitOperation(ContextSet contextSet, String operation) {
		if (contextSet instanceof ContextSetPrivate) {
			ContextSetPrivate csPrivate = (ContextSetPrivate) contextSet;
			csPrivate.setImplicitOperation(operation);
		}
	}

	private String getImplicitOperation(ContextSet contextSet) {
		if (contextSet instanceof ContextSetPrivate) {
			ContextSetPrivate csPrivate = (ContextSetPrivate) contextSet;
			return csPrivate.getImplicitOperation();
		}
		return null;
	}

	private static int doIsPermitted(Object primaryObject, Object secondaryObject, CSOperation op) throws UnknownObjectTypeException {
		return doIsPermitted(primaryObject, secondaryObject, op, false);
	}

	private static int doIsPermitted(Object primaryObject, Object secondaryObject, CSOperation op, boolean ignoreCSFieldException)
			throws UnknownObjectTypeException {
		boolean isGlobalOp = false;
		try {
			if (primaryObject instanceof TemplatingDataTypeWrapperIfc) {
				primaryObject = ((TemplatingDataTypeWrapperIfc) primaryObject).getArea();
			}
			if (primaryObject instanceof CSNode) {
				CSNode node = (CSNode) primaryObject;

				if (LOGGER.isDebugEnabled())
					LOGGER.debug("doIsPermitted: Checking isPermitted for userop "
							+ op.getName() + ", vpath=" + node.getVPath());

				/*
				 * A user requires *global* permissions to perform operations on placeholders. The
				 * reason for this is that a placeholder can be in many branches with the same path
				 * in each branch. If you have permission to delete a placeholder at vpath
				 * B/S/path/containing/ph, you can actually delete 2 placeholders if you have
				 * branches B and S.
				 * 
				 * We will therefore use the parent with primaryObject (seeing as the placeholder
				 * does not exist in the real life web site, the user should not have permissions to
				 * delete it or rename it)
				 */
				if (node instanceof CSPlaceHolder) {
					node = node.getParent();
				}

				if (secondaryObject != null && (secondaryObject instanceof CSTask)) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("doIsPermitted: secondary object is a CSTask, calling CSNode.isPermittedOnTask()");
					}
					boolean isPermitted = true;
					// task operation
					if ((op.getTypesMask() & 0x1000) != 0) {
						CSTask task = (CSTask) secondaryObject;
						isPermitted = task.isPermitted(op);
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("doIsPermitted: CSTask.isPermitted() returned: " + isPermitted);
						}
						return isPermitted ? IS_ALLOWED : IS_NOT_ALLOWED;
					} else {
						isPermitted = node.isPermittedOnTask(op, ((CSTask) secondaryObject).getId());
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("doIsPermitted: CSNode.isPermittedOnTask() returned: " + isPermitted);
						}
						return isPermitted ? IS_ALLOWED : IS_NOT_ALLOWED;
					}
				} else {
					boolean isPermitted = node.isPermitted(op);
					if (LOGGER.isDebugEnabled())
						LOGGER.debug("doIsPermitted: CSNode.isPermitted(" + op.getName() + ") returned: " + isPermitted);
					return isPermitted ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
				}
			} else if (primaryObject instanceof CSWorkflow) {
				CSWorkflow job = (CSWorkflow) primaryObject;
				boolean isPermitted = job.isPermitted(op);
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("doIsPermitted: CSWorkflow.isPermitted() returned: " + isPermitted);
				return isPermitted ? IS_ALLOWED : IS_NOT_ALLOWED;
			}

			else if (primaryObject instanceof CSTask) {
				CSTask task = (CSTask) primaryObject;
				boolean isPermitted = task.isPermitted(op);
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("doIsPermitted: Primary object is CSTask, CSTask.isPermitted() returned: " + isPermitted);
				return isPermitted ? IS_ALLOWED : IS_NOT_ALLOWED;
			} else {
				if (LOGGER.isDebugEnabled())
					LOGGER.warn("doIsPermitted: primary object is an unknown type.");
				isGlobalOp = true;
			}
		} catch (CSUnsupportedOpException e) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("doIsPermitted: CSUnsupportedOpException when doing is permitted check: ", e);
			return IS_NOT_ALLOWED;
		} catch (CSReadOnlyFileSystemException e) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("doIsPermitted: CSReadOnlyFileSystemException when doing is permitted check: ", e);
			return IS_NOT_ALLOWED;
		} catch (CSFieldNotInQueryException e) {
			if (ignoreCSFieldException) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("doIsPermitted: CSFieldNotInQueryException caught again in the second try:", e);
			} else {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("doIsPermitted: CSFieldNotInQueryException caught, try again once after invalidating the caches.");
			}
			int returnVal = IS_NOT_ALLOWED;

			if (!ignoreCSFieldException) {
				try {
					if ((primaryObject != null) && (primaryObject instanceof CSCacheableObject)) {
						if (LOGGER.isDebugEnabled())
							LOGGER.debug("doIsPermitted: invalidating cache on primaryObject");
						((CSCacheableObject) primaryObject).invalidateCache();
					}
					if ((secondaryObject != null) && (secondaryObject instanceof CSCacheableObject)) {
						if (LOGGER.isDebugEnabled())
							LOGGER.debug("doIsPermitted: invalidating cache on secondaryObject");
						((CSCacheableObject) secondaryObject).invalidateCache();
					}
					returnVal = doIsPermitted(primaryObject, secondaryObject, op, true);
				} catch (Exception e2) {
					LOGGER.error("doIsPermitted: Failed retry after CSFieldNotInQueryException:", e2);
					returnVal = IS_NOT_ALLOWED;
				}
			}
			return returnVal;
		} catch (CSException e) {
			LOGGER.error("doIsPermitted: An CSException occurred when checking isPermitted on " + primaryObject, e);
			return IS_NOT_ALLOWED;
		} catch (Exception e) {
			LOGGER.error("doIsPermitted: An exception occurred when checking isPermitted on " + primaryObject, e);
			return IS_NOT_ALLOWED;
		}

		/*
		 * If the primary object is not recognized, the caller has to decide by the operation
		 * alone.
		 */
		if (isGlobalOp) {
			throw new com.melvaza.ui.teamsite.auth.CSAuthorizationManager.UnknownObjectTypeException(
					primaryObject);
		}

		LOGGER.error("doIsPermitted: caught unexpected fall through, returning not allowed anyway.");
		return AuthorizationManager.IS_NOT_ALLOWED;
	}

	/**
	 * Applies the implicit operation stored in the context set as the composite operation context
	 * of the CS client. Does nothing when no implicit operation is set.
	 */

	public void setImplicitOperation(ContextSet contextSet) {
		assert (contextSet instanceof ContextSetPrivate);
		ContextSetPrivate csPrivate = (ContextSetPrivate) contextSet;
		String userop = csPrivate.getImplicitOperation();
		if (userop == null) {
			return;
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("setImplicitOperation composite is " + userop);

		CSOperation op = getOperationByName(contextSet, userop);
		CSClientContext csClientContext = (CSClientContext) contextSet
				.getContext(CSClientContext.class);
		CSClient csClient = csClientContext.getCSClient();
		CSContext csContext = csClient.getContext();
		CSCompositeOperationContext composite = new CSCompositeOperationContext(op);
		csContext.setCompositeOperationContext(composite);
	}

	/**
	 * Clears the composite operation context of the CS client.
	 */
	public void resetImplicitOperation(ContextSet contextSet) {

		try {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("resetImplicitOperation - resetting composite");
			CSClientContext csClientContext = (CSClientContext) contextSet
					.getContext(CSClientContext.class);
			CSClient csClient = csClientContext.getCSClient();
			if (csClient == null) {
				return;
			}
			CSContext csContext = csClient.getContext();
			csContext.setCompositeOperationContext(null);
		} catch (ContextNotFoundException cnf) {
			return; // contextSet not found, which is fine, just go on our way.
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Attempt to find out what operation is mapped to the current object. Note this
	 * implementation assumes a method exists in the command descriptor that can look up an
	 * operation by it's object type name.
	 * 
	 * Besides the class itself, this function looks up the interface list.
	 */
	public static String getOperationForClass(Class currentObjectClass, CommandDescriptor cd) {
		String objType = currentObjectClass.getName();
		String userop = cd.findOperationByType(objType, false);
		Class[] klasses = currentObjectClass.getInterfaces();
		int i = 0;
		while (userop == null && i < klasses.length) {
			String className = klasses[i].getName();
			userop = cd.findOperationByType(className);
			i++;
		}

		// If we didn't map either the class or one of the interfaces,
		// use the default.
		if (userop == null) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("getOperationForClass: operation lookup by type returned null, calling cd.getDefaultOperation.");

			userop = cd.getDefaultOperation();
		}

		return userop;
	}

	private static boolean isPermittedSomewhere(CommandDescriptor cd, ContextSet contextSet) {
		Map allowedOps = getAllowedOperations(contextSet);
		if (allowedOps == null || allowedOps.isEmpty()) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("isPermittedSomewhere: allowedOps is null/empty in this contextSet, returning false");
			return false;
		}
		Map commandOps = cd.getOperations();
		Collection commandOpValues = commandOps.values();
		Iterator iter = commandOpValues.iterator();
		while (iter.hasNext()) {
			String op = (String) iter.next();
			// if allowedOps has this operation anywhere, then say that it's permitted
			// somewhere.
			if (allowedOps.get(op) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This checks to see if the given CS operation is permitted anywhere
	 */
	public static boolean isPermittedSomewhere(CSOperation operation, ContextSet contextSet)
			throws CSException {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("isPermittedSomewhere(csop): enter.");

		Map allowedOps = getAllowedOperations(contextSet);
		if (allowedOps == null || allowedOps.isEmpty()) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("isPermittedSomewhere: allowedOps is null/empty in this contextSet, returning false");
			return false;
		}
		if (allowedOps.get(operation.getName()) != null) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("isPermittedSomewhere: operation " + operation.getName()
						+ " is allowed, returning true");
			return true;
		} else {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("isPermittedSomewhere: the operation " + operation.getName()
						+ " is not allowed, returning false");
		}
		return false;
	}

	/**
	 * Returns the operation that corresponds to the given name. All operations and their names can
	 * be found in {@link CSOperation}.
	 * 
	 * @param contextSet
	 *            The context set whose allowed operations are searched.
	 * @param operationName
	 *            The unique name of the operation to be returned. See {@link CSOperation} for
	 *            operation strings.
	 * @return {@link CSOperation} Returns a CSOperation or null if the operation with the
	 *         requested name cannot be found
	 */
	private static CSOperation getOperationByName(ContextSet contextSet, String operationName) {
		if (operationName == null) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("getOperationByName: operationName is null, returning null");
			return null;
		}
		Map opsMap = getAllowedOperations(contextSet);
		if (opsMap == null || opsMap.isEmpty()) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("getOperationByName: opsMap is null/empty, returning null");
			return null;
		}
		return (CSOperation) opsMap.get(operationName);
	}

	public int isPermittedOnContainer(String operationID, ContextSet contextSet, Object currentObject) {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("isPermittedOnContainer: calling with operationID " + operationID);

		/*
		 * Special case: without an operation ID we don't know what the command will check, so
		 * just return ALLOWED.
		 */
		if (operationID == null) {
			return AuthorizationManager.IS_ALLOWED;
		}

		Map opsSomewhere = getAllowedOperations(contextSet);
		if (opsSomewhere == null || opsSomewhere.isEmpty()) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("isPermittedOnContainer: allowed operations are null or empty, returning never allowed");
			// there are no operations at all anywhere in the repository
			return IS_NEVER_ALLOWED;
		}

		CSNode node;
		boolean isPermittedSomewhere = false;

		if (!(currentObject instanceof CSNode)) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("isPermittedOnContainer: current object is not a CSNode, defaults to allowed");
			return IS_ALLOWED;
		} else {
			node = (CSNode) currentObject;
		}

		String[] opsToCheck = null;
		try {
			opsToCheck = getOperationNamesForID(operationID, contextSet);
		} catch (UnknownCommandIDException e) {

			/* Not a known command, try it as an operation name. */
			CSOperation op = getOperationByName(contextSet, operationID);

			if (op == null) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("isPermittedOnContainer: An UnknownCommandIDException occured while checking for "
							+ operationID);
				return AuthorizationManager.IS_NEVER_ALLOWED;
			}

			try {
				String opToCheck = op.getName();

				/*
				 * A file that is not a directory is no container: the operation is at most shown
				 * readonly.
				 */
				if ((node instanceof CSFile) && (node.getKind() != 2)) {
					if (LOGGER.isDebugEnabled())
						LOGGER.debug("isPermittedOnContainer: current node is a CSFile but not a CSDir, returning not allowed");
					if (opsSomewhere.get(opToCheck) != null) {
						if (LOGGER.isDebugEnabled())
							LOGGER.debug("isPermittedOnContainer: op " + opToCheck
									+ " is allowed somewhere.");
						return AuthorizationManager.IS_NOT_ALLOWED;

					} else {
						return AuthorizationManager.IS_NEVER_ALLOWED;
					}
				}

				// climb past directories, areas and placeholders
				while ((node.getKind() == 2) || (node instanceof CSArea) || (node instanceof CSPlaceHolder)) {
					node = node.getParent();
				}

				Map opsOnContainer = getAllowedOperationsOnContainer(contextSet, node);


				/*
				 * Some operations are a bit special in that they are checked against the current
				 * object or area, but once we get to a branch... incidently, we want to show the
				 * op, 'readonly', if this is the condition (i.e. the op is allowed somewhere, just
				 * not here)
				 */

				// for delete branch, there are 2 commands - deletebranch and deletearea. we send
				// in the node as the area/ph
				if (currentObject instanceof CSBranch
						&& ("DeleteBranch".equals(opToCheck) || "RenameBranch".equals(opToCheck))) {
					if (opsSomewhere.get(opToCheck) != null) {
						if (LOGGER.isDebugEnabled())
							LOGGER.debug("isPermittedOnContainer: Current container is a Branch, op "
									+ opToCheck + " is allowed somewhere.");

						return AuthorizationManager.IS_ALLOWED;
					}
				}

				/*
				 * Global, task and workflow operations are not bound to a container.
				 */
				if (op != null
						&& (op.getTypesMask() & 0x1801) != 0) {
					if (LOGGER.isDebugEnabled())
						LOGGER.debug("isPermittedOnContainer: Current container is a global/task/workflow, op "
								+ opToCheck + " is allowed somewhere.");
					return (opsSomewhere.get(opToCheck) != null) ? AuthorizationManager.IS_ALLOWED
							: AuthorizationManager.IS_NEVER_ALLOWED;
				}

				if (opsOnContainer.get(opToCheck) != null) {
					if (LOGGER.isDebugEnabled())
						LOGGER.debug("isPermittedOnContainer: op " + opToCheck
								+ " is allowed on container, returning allowed.");
					return AuthorizationManager.IS_ALLOWED;
				}

				if (opsSomewhere.get(opToCheck) != null) {
					if (LOGGER.isDebugEnabled())
						LOGGER.debug("isPermittedOnContainer: op " + opToCheck
								+ " is allowed somewhere, will show readonly operation.");
					isPermittedSomewhere = true;
				}
				return (isPermittedSomewhere) ? AuthorizationManager.IS_NOT_ALLOWED
						: AuthorizationManager.IS_NEVER_ALLOWED;

			} catch (Exception err) {
				err.printStackTrace();
				return AuthorizationManager.IS_NOT_ALLOWED;
			}
		}

		try {
			if (opsToCheck == null || opsToCheck.length == 0) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("isPermittedOnContainer: opsToCheck is null or empty, defaults to allowed");
				return IS_ALLOWED;
			}

			/*
			 * A file that is not a directory is no container: the operations are at most shown
			 * readonly.
			 */
			if ((node instanceof CSFile) && (node.getKind() != 2)) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("isPermittedOnContainer: current node is a CSFile but not a CSDir, returning not allowed");
				for (int i = 0; i < opsToCheck.length; i++) {
					if (opsSomewhere.get(opsToCheck[i]) != null) {
						if (LOGGER.isDebugEnabled())
							LOGGER.debug("isPermittedOnContainer: op " + opsToCheck[i]
									+ " is allowed somewhere.");
						return AuthorizationManager.IS_NOT_ALLOWED;
					}
				}
				return AuthorizationManager.IS_NEVER_ALLOWED;
			}

			// climb past directories, areas and placeholders
			while ((node.getKind() == 2) || (node instanceof CSArea) || (node instanceof CSPlaceHolder)) {
				node = node.getParent();
			}

			Map opsOnContainer = getAllowedOperationsOnContainer(contextSet, node);

			for (int i = 0; i < opsToCheck.length; i++) {
				/*
				 * Some operations are a bit special in that they are checked against the current
				 * object or area, but once we get to a branch... incidently, we want to show the
				 * op, 'readonly', if this is the condition (i.e. the op is allowed somewhere, just
				 * not here)
				 */

				// for delete branch, there are 2 commands - deletebranch and deletearea. we send
				// in the node as the area/ph
				if (currentObject instanceof CSBranch
						&& ("DeleteBranch".equals(opsToCheck[i]) || "RenameBranch".equals(opsToCheck[i]))) {
					if (opsSomewhere.get(opsToCheck[i]) != null) {
						if (LOGGER.isDebugEnabled())
							LOGGER.debug("isPermittedOnContainer: Current container is a Branch, op "
									+ opsToCheck[i] + " is allowed somewhere.");
						return AuthorizationManager.IS_ALLOWED;
					}
				} // delete/rename branch

				else {
					/* Global, task and workflow operations are not bound to a container. */
					CSOperation op = getOperationByName(contextSet, opsToCheck[i]);
					if (op != null
							&& (op.getTypesMask() & 0x1801) != 0) {
						return (opsSomewhere.get(opsToCheck[i]) != null) ? AuthorizationManager.IS_ALLOWED
								: AuthorizationManager.IS_NEVER_ALLOWED;
					} else if (opsOnContainer.get(opsToCheck[i]) != null) {
						if (LOGGER.isDebugEnabled())
							LOGGER.debug("isPermittedOnContainer: op " + opsToCheck[i]
									+ " is allowed on container, returning allowed.");
						return AuthorizationManager.IS_ALLOWED;
					} else if (opsSomewhere.get(opsToCheck[i]) != null) {
						if (LOGGER.isDebugEnabled())
							LOGGER.debug("isPermittedOnContainer: op " + opsToCheck[i]
									+ " is allowed somewhere, will show readonly operation.");
						isPermittedSomewhere = true;
					}
				}
			}
		} catch (CSException e) {
			LOGGER.error("isPermittedOnContainer: A CSException occured while checking for "
					+ operationID, e);
			return AuthorizationManager.IS_NOT_ALLOWED;
		}

		return (isPermittedSomewhere) ? AuthorizationManager.IS_NOT_ALLOWED
				: AuthorizationManager.IS_NEVER_ALLOWED;
	}

	public CSOperation lookupOperation(String operationName, ContextSet contextSet) {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("lookupOperation: looking up " + operationName);

		assert alloperationsMap != null;
		CSOperation op;
		synchronized (alloperationsMap) {
			if (alloperationsMap.isEmpty()) {
				// go get it and cache it.
				updateOperationsMap(contextSet);
			}

			op = (CSOperation) alloperationsMap.get(operationName);
		}
		if (op == null) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("lookupOperation: operation " + operationName + "was not found");
		}
		return op;
	}

	/**
	 * Clears the cached map of all operations.
	 */
	public void invalidateCachedOperations() {
		synchronized (alloperationsMap) {
			alloperationsMap.clear();
		}
	}

	/**
	 * Returns the operations allowed on the given container node, as a Map keyed by name with the
	 * values as the CSOperation.
	 */
	private static Map getAllowedOperationsOnContainer(ContextSet contextSet, CSNode node) throws CSException {
		AllowedOperationsOnNodesContext opsCtx = null;
		try {
			opsCtx = (AllowedOperationsOnNodesContext) contextSet.getContext(
					AllowedOperationsOnNodesContext.class, "", true);
		} catch (ContextValidationException ex) {
			LOGGER.error("ContextValidationException when creating AllowedOperationsOnNodesContext", ex);
		}
		return (opsCtx == null) ? new HashMap() : opsCtx.getAllowedOperationsMap(node);
	}

	/**
	 * Fetches all operations from the role manager and caches them keyed by operation name.
	 */
	private void updateOperationsMap(ContextSet contextSet) {
		// callers hold the lock on alloperationsMap
		CSClientContext clientCtx = (CSClientContext) contextSet.findContext(CSClientContext.class);
		try {
			CSRoleManager roleMgr = clientCtx.getCSClient().getRoleManager();
			CSOperation[] allops = roleMgr.getAllOperations();
			alloperationsMap.clear();
			for (int i = 0; i < allops.length; i++) {
				alloperationsMap.put(allops[i].getName(), allops[i]);
			}
		} catch (CSException e) {
			LOGGER.error("An exception occurred while fetching all operations from CS:", e);
		}
	}

	/**
	 * Based on an operation ID, find the first command descriptor whose command handler can handle
	 * this command.
	 * 
	 * TODO: This could be cached under the command controller object fairly easy (since there &
	 * there is only one command controller) and the lifetime of the application object will be the
	 * same for the lifetime of the command descriptors.
	 */
	protected static CommandDescriptor getCommandDescriptorForID(String operationID,
			ContextSet contextSet) throws UnknownCommandIDException {
		CommandDescriptorSet cds = (CommandDescriptorSet) ConfigManager.instance().getConfig(
				CommandDescriptorSet.class);
		CommandDescriptor cd = null;

		Iterator iter = cds.getForwardIterator(operationID, contextSet);

		if (iter != null) {
			if (!iter.hasNext()) {
				throw new UnknownCommandIDException(operationID);
			}

			do {
				Forward fwd = (Forward) iter.next();
				CommandDescriptor cmdDesc = cds.getCommandDescriptor(fwd.getCommandID());
				CommandForward cmdFwd = CommandHandler.canHandleCommand(cmdDesc, contextSet);
				if (!Command.CANTHANDLE.equals(cmdFwd)) {
					cd = cmdDesc;
					break;
				}
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("getCommandDescriptorForID: command " + fwd.getCommandID()
							+ " returned CANTHANDLE");
			} while (iter.hasNext());

			if (cd == null) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("getCommandDescriptorForID: command " + operationID
							+ " returned CANTHANDLE");
			}

		} else {
			cd = cds.getCommandDescriptor(operationID);
			if (cd == null) {
				throw new UnknownCommandIDException(operationID);
			}

		}
		return cd;
	}

	/**
	 * Based on an operation ID, get it's distinct list of operations that generate a command with
	 * the given operation ID. Resolving operation names in this way can return many operation names
	 * since the same command can be handled by multiple handlers by using forwards.
	 * 
	 * @return An array of operation names that will result in the current command being executed,
	 *         or null if there are none.
	 */
	protected static String[] getOperationNamesForID(String operationID, ContextSet contextSet)
			throws UnknownCommandIDException {
		Map operations = new HashMap();
		CommandDescriptorSet cds = (CommandDescriptorSet) ConfigManager.instance().getConfig(
				CommandDescriptorSet.class);

		Iterator iter = cds.getForwardIterator(operationID, contextSet);
		CommandDescriptor cd = null;

		if (iter != null) {
			if (!iter.hasNext()) {
				throw new UnknownCommandIDException(operationID);
			}

			do {
				Forward fwd = (Forward) iter.next();
				CommandDescriptor cmdDesc = cds.getCommandDescriptor(fwd.getCommandID());
				Map cmdOpMap = cmdDesc.getOperations();

				if (cmdOpMap != null) {
					Iterator keyIt = cmdOpMap.keySet().iterator();
					while (keyIt.hasNext()) {
						String opName = (String) cmdOpMap.get(keyIt.next());
						operations.put(opName, opName);
					}
				}
			} while (iter.hasNext());
		} else {
			cd = cds.getCommandDescriptor(operationID);
			if (cd == null) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("getOperationNamesForID: command descriptor with operation id "
							+ operationID + " not found!");
				throw new UnknownCommandIDException(operationID);
			}

			Map cmdOpMap = cd.getOperations();
			if (cmdOpMap != null) {
				Iterator keyIt = cmdOpMap.keySet().iterator();
				while (keyIt.hasNext()) {
					String opName = (String) cmdOpMap.get(keyIt.next());
					operations.put(opName, opName);
				}
			}
		}

		if (operations.keySet() == null || operations.keySet().size() == 0) {
			return null;
		}

		return (String[]) operations.keySet().toArray(new String[0]);
	} // end of getOperationNamesForID

	/**
	 * Returns the allowed operations as a Map keyed by name with the values as the CSOperation.
	 * The Map is computed once and then stored in the context set.
	 */
	protected static Map getAllowedOperations(ContextSet contextSet) {
		if (contextSet.getAllowedOperations() != null) {
			return contextSet.getAllowedOperations();
		}
		Map map = new HashMap();
		CSClientContext clientCtx = (CSClientContext) contextSet.findContext(CSClientContext.class);
		CSOperation[] ops = null;
		try {
			ops = clientCtx.getCSClient().getRoot().getPermittedOperations(
					clientCtx.getCSClient().getCurrentUser());
		} catch (CSException e) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("An exception occurred in getAllowedOperations", e);
			LOGGER.error("Exception occurred in getAllowedOperations, turn on debugging to see full stack");
			return null;
		}
		if (ops != null) {
			for (int i = 0; i < ops.length; i++) {
				map.put(ops[i].getName(), ops[i]);
			}
		}

		ContextSetPrivate contextSetPriv = null;
		if (contextSet instanceof ContextSetPrivate) {
			contextSetPriv = (ContextSetPrivate) contextSet;
			contextSetPriv.setAllowedOperations(map);
		}
		return map;

	}

	public String[] getOperationIds() {
		return new String[0];
	}

	public String[] getRoles() {
		return new String[0];
	}

	public static class UnknownObjectTypeException extends Exception {
		private Object obj;

		public UnknownObjectTypeException(Object obj) {
			super("Cannot check permissions on object: "
					+ (obj != null ? obj.getClass().getName() : "null"));
			this.obj = obj;
		}

		public Object getObject() {
			return this.obj;
		}
	}

	/**
	 * This method checks to see if the user can lock the file represented by objectToCheck.
	 */
	public static boolean canLock(ContextSet contextSet, Object objectToCheck) {
		if (!(objectToCheck instanceof CSFile)) {
			return true;
		}
		CSClientContext clientCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
		CSUser user = clientCtx.getCSClient().getCurrentUser();
		CSFile file = (CSFile) objectToCheck;
		try {
			CSUser lockOwner = file.getLockOwner();
			return lockOwner == null
					|| (user.equals(lockOwner) && file.getLockArea().equals(file.getArea()));
		} catch (CSException e) {
			return true;
		}
	} // end: canLock()
}
