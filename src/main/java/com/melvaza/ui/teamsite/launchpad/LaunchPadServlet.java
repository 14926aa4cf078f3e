package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.CSWindowsACE;
import com.melvaza.cssdk.access.CSWindowsACL;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSCompositeOperationContext;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSNameSizePair;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileAlreadyLockedException;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPathCommentPair;
import com.melvaza.cssdk.filesys.CSPathStatus;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.launchpad100.TLPStatus;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.sharedutils100.codec.URLUTF8Codec;
import com.melvaza.ui.base.config.ConfigUtils;
import com.melvaza.ui.base.context.ContextNotFoundException;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ContextUtils;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.impl.command.CommandServlet;
import com.melvaza.ui.base.impl.context.ContextSetImpl;
import com.melvaza.ui.teamsite.access.WhichUIContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.util.RoleUtil;
import com.melvaza.ui.teamsite.util.message.TeamSiteMessagePublisher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet handling Launch Pad communication.
 */
public class LaunchPadServlet extends HttpServlet {
    private static final Log LOGGER = LogFactory.getLog(LaunchPadServlet.class);

    /**
     * Header prefix for the extra parameters.
     */
    public static final String HEADER_PREFIX = "x-iw-ts-";

    /**
     * Event name published when a file upload completes.
     */
    public static final String FILE_UPLOAD_EVENT = "FileUpload";

    /**
     * Constant identifying the operation to use when uploading a file via the
     * edit link.
     */
    private static final String OPERATION_EDIT = "Edit";

    /**
     * Constant identifying the operation to use when uploading a file via the
     * Save from Merge link.
     */
    private static final String OPERATION_MERGESAVE = "MergeFile";

    /**
     * Constant identifying the operation to use when uploading a file via the
     * Import button on the file manager.
     */
    private static final String OPERATION_IMPORT = "Import";

    /**
     * Helper method to write a key-value pair to the response object.
     * @param response the servlet response
     * @param args map of key-value pairs to write
     */
    private void writeKeyValues(final HttpServletResponse response, final Hashtable args) {
        Iterator i = args.keySet().iterator();
        while (i.hasNext()) {
            String key = (String)i.next();
            response.setHeader(HEADER_PREFIX + URLUTF8Codec.encodeString(key),
                                 URLUTF8Codec.encodeString((String)args.get(key)));
        }
    }

    /**
     * Helper method to send a useful error object to the servlet response.
     * <p>
     * @see #sendError(String,HttpServletResponse)
     * @param errorCtx The error context to send.
     * @param request the servlet request.
     * @param response the servlet response.
     * @throws java.io.IOException if a read or write error occurs on the servlet streams.
     */
    protected void sendError(final ErrorContext errorCtx, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        final LocaleContext localeCtx = getLocaleContext(request, response);
        if (errorCtx.isError()) {
            final ErrorContext.Error[] errors = errorCtx.getErrors();
            assert errors.length == 1 : errorCtx;
            sendError(errors[0].getMessage(localeCtx.getLocale()), response);
        }
        else {
            // isMessage()
            final ErrorContext.Message[] messages = errorCtx.getMessages();
            assert messages.length == 1 : errorCtx;
            sendError(messages[0].getMessage(localeCtx.getLocale()), response);
        }
    }

    /**
     * Helper method to send a useful error object to the servlet response.
     * <p>
     * @param e the exception.
     * @param response the servlet response.
     * @throws java.io.IOException if a read or write error occurs on the servlet streams.
     */
    protected void sendError(final Exception e, final HttpServletResponse response) throws IOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(e);
        }
        sendError(e.getMessage(), response);
    }

    /**
     * Helper method to send a useful error object to the servlet response.
     * <p>
     * @param message error message to send.
     * @param response the servlet response.
     * @throws java.io.IOException if a read or write error occurs on the servlet streams.
     */
    protected void sendError(final String message, final HttpServletResponse response) throws IOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("sending error back: " + message);
        }
        final Hashtable results = new Hashtable();
        results.put("error", message);
        writeKeyValues(response, results);
    }

    public boolean tryLock(final CSSimpleFile file,
                           final CSUser currentUser,
                           final LocaleContext localeCtx,
                           final ErrorContext errorCtx,
                           final String operationType) throws CSException {
        return tryLock((CSWorkarea)file.getArea(), file.getVPath().getAreaRelativePath(), currentUser,
                        localeCtx, errorCtx, operationType);
    }

    /**
     * Locks the specified file.
     * <p>
     * @param workarea         the workarea.
     * @param relPath          node to lock.
     * @param currentUser      user to lock on behalf of.
     * @param localeCtx        the context
     * @param errorCtx         the context
     * @param operationType    "edit" or another value for import, selects the lock comment.
     * @return true if the node was locked or its existing lock is acceptable;<br>false otherwise.
     * @throws com.melvaza.cssdk.common.CSException if a server error occurs.
     */
    public boolean tryLock(final CSWorkarea workarea,
                           final CSAreaRelativePath relPath,
                           final CSUser currentUser,
                           final LocaleContext localeCtx,
                           final ErrorContext errorCtx,
                           final String operationType) throws CSException {
        try {
            String lockMessageKey;
            if (operationType.equals("edit")) {
                lockMessageKey = "edit.locked_by.msg";
            }
            else {
                lockMessageKey = "import.locked_by.msg";
            }

            String lockComment = TUserMessage.LocalizeMessage(localeCtx.getLocale(), lockMessageKey,
                                                 "com.melvaza.ui.teamsite.filesys");

            final CSPathStatus[] status = workarea.lockFiles(
                    new CSPathCommentPair[]{new CSPathCommentPair(relPath, lockComment)});
            for (int i = 0; i < status.length; i++) {
                if (status[i].getPrimaryStatusCode() == 7) {
                    final CSFile lockedFile = workarea.getBranch().getLockedFile(relPath);
                    int iLockingModel = lockedFile.getArea().getBranch().getBranchLockModel();
                    assert lockedFile != null;
                    if (lockedFile.getLockOwner().equals(currentUser) && lockedFile.getLockArea().equals(workarea)) {
                        //the file is already locked by the current user in that area
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("file " + relPath + " already locked by " + currentUser.getName());
                        }

                        return true;
                    }
                    else {
                        if ((iLockingModel == 0) &&
                            lockedFile.getLockOwner().equals(currentUser) &&
                            (!lockedFile.getLockArea().equals(workarea))) {

                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("file " + relPath + " already locked by " + currentUser.getName());
                            }

                            return true;
                        }
                        else if ((iLockingModel == 0) &&
                                 (!lockedFile.getLockOwner().equals(currentUser)) &&
                                 (!lockedFile.getLockArea().equals(workarea))) {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("file " + relPath + " already locked by " + lockedFile.getLockOwner().getName());
                            }
                            return true;
                        }
                        else {
                            //file locked by some one else OR
                            //locked in another area by current user.
                            if (!lockedFile.getLockOwner().equals(currentUser)) {
                                //file locked by another user
                                if (LOGGER.isDebugEnabled()) {
                                    LOGGER.debug("file " + relPath + " locked by " + lockedFile.getLockOwner().getName());
                                }

                                errorCtx.addErrorMessage("lock.already_locked_by_other.error.msg",
                                        "com.melvaza.ui.teamsite.filesys",
                                        new Object[]{
                                            lockedFile.getName(),
                                            lockedFile.getLockOwner().getName(),
                                            lockedFile.getLockArea().getName()
                                        });
                                return false;
                            }
                            else {
                                //file locked in another area by current user
                                if (LOGGER.isDebugEnabled()) {
                                    LOGGER.debug("file " + relPath + " locked in " + lockedFile.getLockArea().getVPath());
                                }

                                assert !lockedFile.getLockArea().equals(workarea);
                                errorCtx.addErrorMessage("lock.already_locked_in_other_area.error.msg",
                                        "com.melvaza.ui.teamsite.filesys",
                                        new Object[]{
                                            lockedFile.getName(),
                                            lockedFile.getLockArea().getName()
                                        });
                                return false;
                            }
                        }
                    }
                }
                if (status[i].getPrimaryStatusCode() == 3) {
                    return false;
                }
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("successfully locked " + relPath);
            }
            return true;
        }
        catch (final CSFileAlreadyLockedException alreadyLocked) {
            //file locked by some one else OR
            //locked in another area by current user.
            final CSFile lockedFile = workarea.getBranch().getLockedFile(relPath);
            assert lockedFile != null;
            if (lockedFile.getLockOwner().equals(currentUser) && lockedFile.getLockArea().equals(workarea)) {
                //the file is already locked by the current user in that area
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("file " + relPath + " already locked by " + currentUser.getName());
                }
                return true;
            }
            else if (!lockedFile.getLockOwner().equals(currentUser)) {
                //file locked by another user
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("file " + relPath + " locked by " + lockedFile.getLockOwner().getName());
                }
                errorCtx.addError("lock.already_locked_by_other.error.msg",
                                   "com.melvaza.ui.teamsite.filesys",
                                   new Object[]{
                                           lockedFile.getName(),
                                           lockedFile.getLockOwner().getName(),
                                           lockedFile.getLockArea().getName()
                                   },
                                   alreadyLocked);
            }
            else {
                //file locked in another area by current user
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("file " + relPath + " locked in " + lockedFile.getLockArea().getVPath());
                }
                assert !lockedFile.getLockArea().equals(workarea);
                errorCtx.addError("lock.already_locked_in_other_area.error.msg",
                                   "com.melvaza.ui.teamsite.filesys",
                                   new Object[]{
                                           lockedFile.getName(),
                                           lockedFile.getLockArea().getName()
                                   },
                                   alreadyLocked);
            }
            return false;
        }
    }

    /**
     * Try to unlock the specified file.
     * <p>
     * @param file Specified file 
     * @param client client to use
     * @param localeCtx the context
     * @param errorCtx the context
     * @return true or false
     * @throws com.melvaza.cssdk.common.CSException if a server error occurs.
     */
    public boolean tryUnLock(final CSSimpleFile file, final CSClient client,
                             final LocaleContext localeCtx,
                             final ErrorContext errorCtx) throws CSException {
        return tryUnLock(
            (CSWorkarea)client.getRoot().lookupByVPath(file.getVPath().getArea()),
            file.getVPath().getAreaRelativePath(), client.getCurrentUser(),
            localeCtx, errorCtx);
    }

    /**
     * Try to unlock the specified node.
     * <p>
     * @param workarea      the workarea.
     * @param relPath       node to unlock.
     * @param currentUser   user to unlock on behalf of.
     * @param localeCtx     the context
     * @param errorCtx      the context
     * @return true or false
     * @throws com.melvaza.cssdk.common.CSException if a server error occurs.
     */
    public boolean tryUnLock(final CSWorkarea workarea,
                             final CSAreaRelativePath relPath,
                             final CSUser currentUser,
                             final LocaleContext localeCtx,
                             final ErrorContext errorCtx) throws CSException {
        final CSPathStatus[] result =
            workarea.unlockFiles(new CSAreaRelativePath[]{relPath});
        boolean status = false;
        for (int i = 0; i < result.length; i++) {

            //log the result/error
            final CSAreaRelativePath arp = result[i].getAreaRelativePath();
            switch (result[i].getPrimaryStatusCode()) {
                case 0 :
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(currentUser.getName() + " successfully unlocked " + arp);
                    }

                    status = true;
                    break;
                case 10 :
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug(arp + " was not locked");
                    }
                    status = false;
                    break;
                default :
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("unhandled error: status for " + arp
                                        + " is primary: " + result[i].getPrimaryStatusCode()
                                        + " secondary: " + result[i].getSecondaryStatusCode()
                                        + " comment " + result[i].getStatusMessage());
                    }
                    status = false;
                    errorCtx.addError(result[i].getStatusMessage(), null);
            }
        }
        return status;
    }

    private void setComposite(final CSClient client, final String operation) throws CSException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Setting composite operation to " + operation);
        }

        final CSOperation op = client.getOperation(operation, false);
        final CSCompositeOperationContext composite = new CSCompositeOperationContext(op);

        // Set it in the CSClient.
        client.getContext().setCompositeOperationContext(composite);
    }

    private void resetComposite(final CSClient client) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Resetting composite operation");
        }
        client.getContext().setCompositeOperationContext(null);
    }

    protected boolean doUploadFile(final CSSimpleFile file, final HttpServletRequest request,
        final HttpServletResponse response) throws IOException, CSException {
        boolean result = false;
        final CSClient client = getCSClient(request, response);
        try {
            setComposite(client, OPERATION_EDIT);
            result = uploadFile(file.getVPath().getAreaRelativePath(), (CSWorkarea)file.getArea(), request, response);
        } finally {
            resetComposite(client);
        }
        return result;
    }

    /**
     * Upload a file to the server.
     * <p>
     * @param relPath   name and area-relative path to upload the file as.
     * @param workarea  workarea to upload into.
     * @param request the servlet request.
     * @param response the servlet response.
     * @return true if the upload is done and the file is ready to be overwritten by the temp file.  
     *          false is returned if there are more files chunks to be uploaded.
     * @throws java.io.IOException if the request input stream could not be accessed
     * @throws com.melvaza.cssdk.common.CSException if any exception is thrown by the CSDK
     */
    protected boolean uploadFile(final CSAreaRelativePath relPath,
    		final CSWorkarea workarea,final HttpServletRequest request, final HttpServletResponse response) 
    throws IOException, CSException {
    	final long fileLength = Long.parseLong(getParameter("file_length", request));
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("uploading " + relPath + " length " + fileLength + " into workarea " + workarea.getVPath());
        }

        final long byteOffset = Long.parseLong(getParameter("offset", request));
        final long chunkSize = Long.parseLong(getParameter("chunk_size", request));
        return uploadFile(relPath, workarea, byteOffset, fileLength, chunkSize, request, response);
    }

    protected CSVPath getTempVPath(final CSVPath workareaVPath, final CSAreaRelativePath relPath) {
        CSVPath tempVPath = workareaVPath;
        String s = relPath.toString().replace('/', '_');
        tempVPath = tempVPath.concat("zz_lfm_" + s);
        return tempVPath;
    }

    /**
     * Upload a file to the server.
     * <p>
     * @param relPath the relative path of the file.
     * @param workarea workarea to upload into.
     * @param byteOffset the byte offset.
     * @param fileLength the length of the file
     * @param chunkSize the size of the chunk to be uploaded
     * @param request the servlet request.
     * @param response the servlet response.
     * @return true if the upload is done and the file is ready to be overwritten by the temp file.  
     *          false is returned if there are more files chunks to be uploaded.
     * @throws java.io.IOException if the request input stream could not be accessed
     * @throws com.melvaza.cssdk.common.CSException if any exception is thrown by the CSDK
     */
    protected boolean uploadFile(final CSAreaRelativePath relPath,
    		final CSWorkarea workarea, final long byteOffset, final long fileLength,
            final long chunkSize, final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, CSException {

        if (LOGGER.isDebugEnabled()) {
        	LOGGER.debug("byte offset " + byteOffset + " chunk_size " + chunkSize);
        }
        //the chunk must not extend beyond the original size of the file.
        assert byteOffset + chunkSize <= fileLength : "sum incorrect: " + byteOffset + " + " + chunkSize + " > "
                    +
                fileLength;

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("begin uploading " + relPath + " into " + workarea.getVPath());
        }

        // create a temporary vpath where the file will be built up on the server
        // as the chunks are uploaded
        final CSClient client = getCSClient(request, response);
        final CSVPath tempVPath = getTempVPath(workarea.getVPath(), relPath);
        CSNode n = workarea.getFile(tempVPath.getAreaRelativePath());
        if (n instanceof CSHole) {
            n = null;
        }

        CSSimpleFile tempFile;
        if (n instanceof CSSimpleFile) {
            // subsequent (not first) upload of several sequentially
            // if this is not the first upload on a large file,
            // the tempfile should already be there
            tempFile = (CSSimpleFile)n;
        }
        else if (n != null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("found unexpected node " + n.getVPath() + " at " + tempVPath);
            }
            //not sure how this could happen. lets fail and see what happens
            throw new RuntimeException("unhandled error case: found " + n + " when attempting to create a temp file " + tempVPath);
        }
        else {
            //this is the first upload, so create a new tempfile
            assert byteOffset == 0 : "temp file " + tempVPath + " expected";

            tempFile = workarea.createSimpleFile(tempVPath.getAreaRelativePath());

            if (tempFile == null ||
                    (!tempFile.isPermitted(client.getOperation("MarkPrivate", false))) ||
                    (!tempFile.isPermitted(client.getOperation("UnmarkPrivate", false)))) {

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("not setting temp file private to workarea: " + tempVPath);
                }
            }
            else {
                tempFile.setPrivateToWorkarea(true);
            }
        }

        final Hashtable args = new Hashtable();
        args.put("multi_temp", tempVPath.toString());

        final int contentLength = request.getContentLength();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("content length is "+contentLength);
        }

        // read the chunk from the servlet request, then write it to the temp file
        InputStream in = null;
        try {
            byte[] buf = new byte[4096];
            in = new BufferedInputStream(request.getInputStream());
            final ByteArrayOutputStream out = new ByteArrayOutputStream(contentLength);
            int bytesRead;

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("begin read " + byteOffset + " expecting " + contentLength + " bytes");
            }

            while (true) {
                bytesRead = in.read(buf);
                if (bytesRead == -1) {
                    break;
                }
                out.write(buf, 0, bytesRead);
            }
            out.close();
            buf = out.toByteArray();

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("end read " + byteOffset + ", read " + buf.length + " bytes");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("begin write at offset " + byteOffset + ", " + buf.length + " bytes");
            }

            tempFile.write(buf, byteOffset, buf.length, (byteOffset==0));

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("end write " + byteOffset);
            }

        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (final IOException ioe) {
                // ignore
            }
        }

        writeKeyValues(response, args);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("done uploading file " + relPath + " into workarea " + workarea.getVPath());
        }

        final boolean uploadComplete = byteOffset + contentLength >= fileLength;
        if (uploadComplete) {

            //check first to see if the file on the server does not already exist
            CSNode fileOnServer = workarea.getFile(relPath);

            boolean wasPrivate = false;
            CSUser owner = null;
            CSGroup group = null;
            CSWindowsACL originalACL = null;
            int unixPerm = 0;
            if (fileOnServer == null && workarea.getBranch().getStaging().getFile(relPath) != null) {
                //the file is in staging, so do a get-latest to pull it into the workarea
                //before it is overwritten by the temp file

                workarea.update(new CSAreaRelativePath[]{relPath}, null, 0);
                fileOnServer = workarea.getFile(relPath);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("getting deferred get-latest since there was no version in workarea before.");
                }
            }
            boolean isLockedOnServer = false;
            if (fileOnServer != null) {
                //since we are overwriting the file, record the attributes that we need to reset on the
                //new file.
                wasPrivate = ((CSFile) fileOnServer).isPrivateToWorkarea();

                owner = fileOnServer.getOwner();
                group = fileOnServer.getGroup();

                if (fileOnServer instanceof CSSimpleFile) {                    
                    if (InstalledLocations.isWindows()) {
                        originalACL = ((CSFile)fileOnServer).getWindowsACL();
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("orignial ACL of the file on server: "+originalACL);
                        }
                    }
                    else {
                        unixPerm = ((CSFile) fileOnServer).getUnixPermissionMode();
                    }
                    //record if we need to unlock the file after the move
                    isLockedOnServer = ((CSSimpleFile)fileOnServer).isLocked();
                }
            }

            //promote the temp file to the original
            //then reset the attributes to those of the original

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("moving " + tempVPath + " to " + relPath);
            }

            //move ensures that any existing target is replaced with the source
            if (!wasPrivate
                    && tempFile != null
                    && tempFile.isPermitted(client.getOperation("UnmarkPrivate", false))) {
                tempFile.setPrivateToWorkarea(false);
            }
            else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("not unsetting new file private to workarea: "
                                    + ((tempFile != null) ? tempFile.getVPath().toString() : "null"));
                }
            }
            tempFile.move(relPath, true);

            final CSSimpleFile file = (CSSimpleFile)workarea.getFile(relPath);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("setting old permissions on the file " + relPath);
            }

            if (fileOnServer != null) {
                if (InstalledLocations.isWindows()) {
                    if (originalACL != null) {
                        final CSWindowsACE[] originalACE = originalACL.getACEs();

                        //set only the ACEs that were not inherited by the old file.
                        List addACEs = new ArrayList();
                        LOGGER.debug("adding original file ACEs to a list to set to the new file:");
                        for (int i = 0; i < originalACE.length; i++) {
                            if (!originalACE[i].isInherited()) {
                                if (LOGGER.isDebugEnabled()) {
                                    LOGGER.debug(originalACE[i].toString());
                                }
                                addACEs.add(originalACE[i]);
                            }
                        }
                        if (!addACEs.isEmpty()) {
                            file.setWindowsACEs((CSWindowsACE[])addACEs.toArray(new CSWindowsACE[addACEs.size()]));
                        }

                        //restore the inheritance setting of the original file.
                        if (originalACL.isInheritanceEnabled()) {
                            file.enableWindowsACLInheritance();
                        }
                        else {
                            file.disableWindowsACLInheritance(false);
                        }
                    }
                }
                else {
                    if (unixPerm != 0) {
                        file.setUnixPermissionMode(unixPerm);    
                    }
                }

                file.setOwner(owner);
                file.setGroup(group);
            }

            //---send to the java push!
            TeamSiteMessagePublisher tsmp = TeamSiteMessagePublisher.getInstance();
            String opName = (getCommand(request).equalsIgnoreCase("Upload") ? OPERATION_EDIT : OPERATION_IMPORT);
            String roleName = RoleUtil.getFirstRoleNameMatchForOperation(client, workarea.getBranch(), opName);
            tsmp.publishFileSystemEvent(FILE_UPLOAD_EVENT, client.getCurrentUser().getName(), roleName, file.getVPath());
            //---send to the java push!

            //special code to handle unlocking the file on upload.
            final String strUnLockFile = getParameter("UnLockFiles", request);
            if (strUnLockFile != null) {
                if (isLockedOnServer) {
                    return tryUnLock(file, client, getLocaleContext(request, response), getErrorContext(request, response));    
                }               
            }
        }
        else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("not cleaning " + tempVPath+",expecting another chunk");
            }

            //the temp file left on the server will be reused in future calls to
            //this method, since they will find it with the if statement above
        }

        return uploadComplete;
    }

    /**
     * Attempts to load a file for the specified root from the specified request.
     * If the file does not exists, create it.
     * If the vpath corresponds to a non-file or directory node, return null and
     *      set an error message in the error context.
     * @param root the root
     * @param request the servlet request.
     * @param response the servlet response.
     * @return the file
     * @throws com.melvaza.cssdk.common.CSException if a server error is encountered.
     */
    protected CSSimpleFile getNodeForUpload(final CSRoot root, final HttpServletRequest request,
            final HttpServletResponse response) throws CSException {
        final CSVPath fileVPath = new CSVPath(getParameter("vpath", request));
        final CSNode node = root.lookupByVPath(fileVPath);
        if (node instanceof CSSimpleFile) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("loaded node " + ((node != null) ? node.getVPath().toString() : "null") + " for upload");
            }
            return (CSSimpleFile)node;
        }

        final ErrorContext errorCtx = getErrorContext(request, response);

        if (node != null && !(node instanceof CSHole)) {
            errorCtx.addErrorMessage("create_dir_file.already_exists.error.msg",
                                "com.melvaza.ui.teamsite.filesys",
                                new Object[]{fileVPath});
            return null;
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("attempting to create simple file " + fileVPath);
        }
        CSNode parent = root.lookupByVPath(fileVPath.getParentPath());
        if (parent instanceof CSArea) {
            parent = ((CSArea)parent).getRootDir();
        }

        if (parent instanceof CSDir) {
            return ((CSDir)parent).createChildSimpleFile(fileVPath.getName());
        }

        // create file may fail for a number of reasons
        if (root.lookupByVPath(fileVPath.getArea()) == null) {
            errorCtx.addErrorMessage("common.area_not_found.error.msg",
                        "com.melvaza.ui.teamsite.filesys",
                        new Object[]{fileVPath.getArea()});
        }
        else {
            if (parent == null) {
                errorCtx.addErrorMessage("common.directory_not_found.error.msg",
                        "com.melvaza.ui.teamsite.filesys",
                        new Object[]{fileVPath.getParentPath()});
            }
            else {
                errorCtx.addErrorMessage("common.not_dir.error.msg",
                        "com.melvaza.ui.teamsite.filesys",
                        new Object[]{fileVPath.getParentPath(), parent.getClass().getName()});
            }
        }
        
        return null;
    }

    /**
     * Loads or creates the file to upload to, checks permissions and locking,
     * then uploads the content of the request into it.
     * <p>
     * @param client CS client to use.
     * @param request the servlet request.
     * @param response the servlet response.
     * @return false if an error was recorded in the error context, true otherwise.
     * @throws java.io.IOException if the request input stream could not be accessed
     * @throws com.melvaza.cssdk.common.CSException if any exception is thrown by the CSDK
     */
    protected boolean doUpload(final CSClient client, final HttpServletRequest request,
            final HttpServletResponse response) throws IOException, CSException {
        final CSSimpleFile file = getNodeForUpload(client.getRoot(), request, response);

        if (file == null) {
            return false;
        }

        final ErrorContext errorCtx = getErrorContext(request, response);

        final boolean forPreview =
            Boolean.parseBoolean(getParameter("upload_for_preview", request));

        if (!(file instanceof CSHole)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("file on server is" +file.getVPath());
            }

            //NOTE: here we check the cached value. this means in theory that we cannot catch
            //permissions change that happened after the file got loaded.
            if (!file.isPermitted(client.getOperation("Edit", false))) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("No permissions to edit file " + file.getVPath());
                }
                 // Abort if preview mode.
                if (forPreview) {
                  return handlePreviewWithNoUpload(file, response);
                }
                // abort with error message
                errorCtx.addErrorMessage("common.no_permission.error.msg",
                                    "com.melvaza.ui.teamsite.filesys",
                                    new Object[]{file.getVPath().getAreaRelativePath()});
                return false;
            }

            final String strUnLockFile = getParameter("UnLockFiles", request);

            if (file.isLocked()) {
                //check if the file may be unlocked after the upload
                if (strUnLockFile != null)
                {
                    if (!client.getCurrentUser().equals(file.getLockOwner()) ||
                        !file.isPermitted(client.getOperation("UnlockFile", false))) {
                        errorCtx.addErrorMessage("common.no_permission.unlock.error.msg",
                                            "com.melvaza.ui.teamsite.filesys",
                                            new Object[]{file.getVPath().getAreaRelativePath()});
                        return false;
                    }
                }
            }

        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("loaded file " + file.getVPath());
        }
        /*
         * Default value of LOCK_ON_MODIFICATION is true for all workarea lock modes.
         */
        boolean boolLockOnModification = getConfigParameter("iw.common.edit.lock_on_modification",
                true, request, response);

        boolean doLock = lockOnEditCheck(file, request, response);

        if (boolLockOnModification == true && file.isLocked() == false)
            doLock = false;

        if (doLock) {
            final boolean locked = tryLock(file, client.getCurrentUser(),
                            getLocaleContext(request,response), getErrorContext(request, response),"import");

            if (!locked) {
                // Abort if preview mode.
                if (forPreview) {
                  return handlePreviewWithNoUpload(file, response);
                }

                return false;
            }

        }

        doUploadFile(file, request, response);
        return true;
    }

    /**
     * Attempts to load the destination directory for an import operation.
     * An area is resolved to its root directory.
     * @param root the CSRoot
     * @param request the servlet request.
     * @param response the servlet response.
     * @return the destination directory
     * @throws com.melvaza.cssdk.common.CSException if a server error occurs.
     */
    protected CSDir getImportDirectory(final CSRoot root, final HttpServletRequest request,
            final HttpServletResponse response) throws CSException {
        final CSVPath importDirectoryVPath = new CSVPath(getParameter("import_directory_vpath", request));

        CSNode n = root.lookupByVPath(importDirectoryVPath);
        if (n instanceof CSArea) {
            n = ((CSArea)n).getRootDir();
        }
        if (n instanceof CSDir) {
            return (CSDir)n;
        }

        final ErrorContext errorCtx = getErrorContext(request, response);
        if (n == null) {
            errorCtx.addErrorMessage("common.directory_not_found.error.msg",
                                "com.melvaza.ui.teamsite.filesys",
                                new Object[]{importDirectoryVPath});
        } else {
            errorCtx.addErrorMessage("common.not_dir.error.msg",
                        "com.melvaza.ui.teamsite.filesys",
                        new Object[]{importDirectoryVPath, n.getClass().getName()});
        }
        return null;
    }

    protected boolean doImportCheckForOverwrite(final CSClient client, final HttpServletRequest request,
            final HttpServletResponse response) throws IOException, CSException {
        boolean result = false;
        try {
            setComposite(client, OPERATION_IMPORT);
            result = importCheckForOverwrite(client, request, response);
        } finally {
            resetComposite(client);
        }
        return result;
    }

    /**
     * Checks whether importing the requested file would overwrite an existing file,
     * and sends the result and any foreign lock information back in the response headers.
     * <p>
     * @param client  CS client to use.
     * @param request the servlet request.
     * @param response the servlet response.
     * @return true of false
     * @throws java.io.IOException if the request input stream could not be accessed
     * @throws com.melvaza.cssdk.common.CSException if any exception is thrown by the CSDK
     */
    protected boolean importCheckForOverwrite(final CSClient client,final HttpServletRequest request,
            final HttpServletResponse response) throws IOException, CSException {

        final CSVPath importDirectoryVPath = new CSVPath(getParameter("import_directory_vpath", request));
        final String fileName = getParameter("partial_path", request);
        final CSVPath fileVPath = importDirectoryVPath.concat(fileName);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("doing import check for " + fileVPath);
        }

        final CSWorkarea workarea = (CSWorkarea)(client.getRoot().lookupByVPath(fileVPath.getArea()));
        CSFile file = workarea.getFile(fileVPath.getAreaRelativePath());

        // kind 3 is a hole
        boolean isCSHole = file != null && file.getKind() == 3;
        boolean requiresOverwrite = (file != null && (!isCSHole || file.isModified()));

        if (file != null) {
            //get-latest first, to get the latest metadata from staging
            workarea.update(new CSAreaRelativePath[]{fileVPath.getAreaRelativePath()}, null, 0);
            file = workarea.getFile(fileVPath.getAreaRelativePath());

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("loaded file " + ((file != null) ? file.getVPath().toString() : "null"));
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("requires-overwrite = " + requiresOverwrite);
        }

        if (file != null && !isCSHole && (!file.isPermitted(client.getOperation("Edit", false))
                || !file.isWritable())) {
            final ErrorContext errorCtx = getErrorContext(request, response);
            errorCtx.addErrorMessage("common.no_permission.error.msg",
                                "com.melvaza.ui.teamsite.filesys",
                                new Object[]{file.getVPath().getAreaRelativePath()});
            return false;
        }

        final Hashtable results = new Hashtable();

        if (file != null && file.getLockOwner() != null)
        {
            if (!file.getLockArea().equals(workarea) || !file.getLockOwner().equals(client.getCurrentUser()))
            {
                results.put("lock_owner", file.getLockOwner().getName());
                results.put("lock_workarea", file.getLockArea().getName());
            }
        }

        results.put("requires-overwrite", String.valueOf(requiresOverwrite));
        writeKeyValues(response, results);
        return true;
    }

    protected boolean doImportFiles(final CSClient client, final HttpServletRequest request,
            final HttpServletResponse response) throws IOException, CSException {
        boolean result = false;
        try {
            setComposite(client, OPERATION_IMPORT);
            result = importFiles(client, request, response);
        } finally {
            resetComposite(client);
        }
        return result;
    }

    /**
     * Imports the files into the workarea.
     * <p>
     * @param client client to use.
     * @param request the servlet request.
     * @param response the servlet response.
     * @return true of false
     * @throws java.io.IOException if the request input stream could not be accessed
     * @throws com.melvaza.cssdk.common.CSException if any exception is thrown by the CSDK
     */
    protected boolean importFiles(final CSClient client, final HttpServletRequest request,
        final HttpServletResponse response) throws IOException, CSException {

        final CSRoot root = client.getRoot();
        final CSDir importDirectory = getImportDirectory(root, request, response);
        if (importDirectory == null) {
            return false;
        }

        final CSWorkarea workarea = (CSWorkarea)importDirectory.getArea();
        final String fileName = getParameter("partial_path", request);
        final CSVPath fileVPath = importDirectory.getVPath().concat(fileName);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("importing " + fileName + " into " + importDirectory.getVPath());
        }

        if (!tryLock(workarea, fileVPath.getAreaRelativePath(),  client.getCurrentUser(),
                getLocaleContext(request,response), getErrorContext(request, response),"import"))
        {
            return false;
        }

        // upload file content
        if (uploadFile(fileVPath.getAreaRelativePath(), workarea, request, response)) {
            // this was the last block; lock the file after import
            // file must exist at this point.
            final CSSimpleFile file = (CSSimpleFile)root.lookupByVPath(fileVPath);

            boolean boolInheritExtendedAttributes = getConfigParameter(
                    "iw.common.import.inherit_extended_attributes", false, request, response);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("inherit_extended_attributes is " + String.valueOf(boolInheritExtendedAttributes));
            }

            if (!boolInheritExtendedAttributes) {
                // remove all extended attributes from the imported file so that
                // none are carried over between versions.

                if (file != null &&
                    file.isPermitted(client.getOperation("ModifyFileExtendedAttributes", false))) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("scrubbing eas on " + file.getVPath());
                    }

                    final CSNameSizePair[] eas = file.getExtendedAttributeNames(null);
                    final String[] eaNames = new String[eas.length];
                    for (int i = 0; i < eas.length; ++i) {
                        eaNames[i] = eas[i].getName();
                    }
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("deleting " + eaNames.length + " eas");
                    }
                    file.deleteExtendedAttributes(eaNames);
                }
                else {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("not deleting extended attributes: "
                                        + ((file != null) ? file.getVPath().toString() : "null"));
                    }
                }
            }

            boolean locked = tryLock(file, client.getCurrentUser(), getLocaleContext(request,response),
                                    getErrorContext(request, response),"import");

            if (!locked) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("error locking "+ file.getVPath());
                }
                return false;
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("successfully locked " + file.getVPath() + ", import complete");
            }
        }
        return true;
    }

    protected boolean doImportDirectory(final CSClient client, final HttpServletRequest request,
            final HttpServletResponse response) throws IOException, CSException {
        boolean result = false;
        try {
            setComposite(client, OPERATION_IMPORT);
            result = ImportDirectory(client, request, response);
        } finally {
            resetComposite(client);
        }
        return result;
    }

    /**
     * Import Directory (create Directory etc) into workarea.
     * <p>
     * @param client Client to use.
     * @param request the servlet request.
     * @param response the servlet response.
     * @return true of false
     * @throws java.io.IOException if the request input stream could not be accessed
     * @throws com.melvaza.cssdk.common.CSException if any exception is thrown by the CSDK
     */
    protected boolean ImportDirectory(final CSClient client,final HttpServletRequest request,
            final HttpServletResponse response) throws IOException, CSException {
        final CSVPath importDirectoryVPath = new CSVPath(getParameter("import_directory_vpath", request));
        final String dirSubPath = getParameter("partial_path", request);
        final CSVPath dirVPath = importDirectoryVPath.concat(dirSubPath);

        final CSRoot root = client.getRoot();
        CSNode node = root.lookupByVPath(dirVPath);
        if (node == null) {
            //the expected node is not present on the server
            node = root.lookupByVPath(importDirectoryVPath);
            if (node == null) {
                final ErrorContext errorCtx = getErrorContext(request, response);
                errorCtx.addErrorMessage("common.directory_not_found.error.msg",
                                    "com.melvaza.ui.teamsite.filesys",
                                    new Object[]{importDirectoryVPath});
                return false;
            }
            if (node instanceof CSArea) {
                node = ((CSArea)node).getRootDir();
            }
            // kind 2 is a directory
            if (node.getKind() != 2) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("unexpected node " + node.getVPath());
                }
                final ErrorContext errorCtx = getErrorContext(request, response);
                errorCtx.addErrorMessage("create_dir_file.not_a_dir.error.msg",
                                    "com.melvaza.ui.teamsite.filesys",
                                    new Object[]{importDirectoryVPath});
                return false;
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("creating directory " + dirVPath);
            }
            ((CSDir)node).createChildDirectory(dirSubPath);
        }

        if (node instanceof CSHole) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("node is a hole - recreating it- using vpath " + dirSubPath);
            }
            ((CSHole)node).getArea().getRootDir().createChildDirectory(dirVPath.getAreaRelativePath().toString());
        }

        return true;
    }

    /**
     * Downloads a file.
     * <p>
     * @param client the client to use
     * @param request the servlet request.
     * @param response the servlet response.
     * @return true or false
     * @throws java.io.IOException if the request input stream could not be accessed
     * @throws com.melvaza.cssdk.common.CSException if any exception is thrown by the CSDK
     */
    protected boolean doDownload(final CSClient client, final HttpServletRequest request,
            final HttpServletResponse response) throws IOException, CSException {
        final CSVPath fileVPath = new CSVPath(getParameter("vpath", request));
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("loading vpath " + fileVPath);
        }

        final CSNode node = client.getRoot().lookupByVPath(fileVPath);
        if (!(node instanceof CSSimpleFile)) {
            final ErrorContext errorCtx = getErrorContext(request, response);
            errorCtx.addErrorMessage("download.not_a_file.error.msg",
                                "com.melvaza.ui.teamsite.filesys",
                                new Object[]{fileVPath});
            return false;
        }

        final CSSimpleFile file = (CSSimpleFile)node;
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("loaded file " + ((file != null) ? file.getVPath().toString() : "null"));
        }

        final long size = file.getSize();
        response.setContentLength((int)size);

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(file.getInputStream(true));
            out = new BufferedOutputStream(response.getOutputStream());
            final byte[] buf = new byte[1024];
            while (true) {
                final int r = in.read(buf);
                if (r == -1) {
                    break;
                }
                out.write(buf, 0, r);
            }
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (final IOException ioe) {
                // ignore
            }
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (final IOException ioe) {
                // ignore
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("done downloading file " + fileVPath);
        }
        return true;
    }

    /**
     * Merge-save a file.
     * <p>
     * @param client the client
     * @param request the servlet request.
     * @param response the servlet response.
     * @return true or false
     * @throws IOException if the request input stream could not be accessed or the response output stream could not be written to
     * @throws com.melvaza.cssdk.common.CSException if any exception is thrown by the CSDK
     */
    protected boolean doMergeSave(final CSClient client, final HttpServletRequest request,
            final HttpServletResponse response) throws CSException, IOException {
        boolean result = false;
        try {
            setComposite(client, OPERATION_MERGESAVE);
            result = mergeSave(client, request, response);
        } finally {
            resetComposite(client);
        }
        return result;
    }

    protected boolean mergeSave(final CSClient client, final HttpServletRequest request,
            final HttpServletResponse response) throws CSException, IOException {
        final CSVPath fileVPath = new CSVPath(getParameter("vpath", request));
        final CSVPath otherFileVPath = new CSVPath(getParameter(ContextUtils.prefixContextID("other", "vpath"), request));
        final CSRoot root = client.getRoot();
        final CSSimpleFile file = (CSSimpleFile)root.lookupByVPath(fileVPath);
        final CSSimpleFile otherFile = (CSSimpleFile)root.lookupByVPath(otherFileVPath);

        final CSVPath backupFileVPath = new CSVPath(file.getVPath().toString().concat(".original"));
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("creating backup " + backupFileVPath);
        }
        file.copy(backupFileVPath.getAreaRelativePath(), true);

        final CSSimpleFile backupFile = (CSSimpleFile)root.lookupByVPath(backupFileVPath);
        backupFile.setPrivateToWorkarea(true);

        final CSWorkarea workarea = (CSWorkarea)file.getArea();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("overwriting " + fileVPath.getAreaRelativePath() + " in "
                        + workarea.getVPath() + " with corresponding file from "
                        + otherFile.getArea().getVPath());
        }
        workarea.update(new CSAreaRelativePath[]{fileVPath.getAreaRelativePath()},
                        otherFile.getArea(), 3);

        uploadFile(fileVPath.getAreaRelativePath(), workarea, 0, -1, -1, request, response);
        return true;
    }

    private String getCommand(final HttpServletRequest request) {
        final String s = request.getPathInfo();
        if (s == null) {
            return null;
        }
        assert s.charAt(0) == '/';
        return s.substring(1);
    }

    private String getParameter(final String key, final HttpServletRequest request) {
        return URLUTF8Codec.decodeString(request.getHeader(HEADER_PREFIX + key));
    }

    /**
     * Get CSSDK client.
     * @param request the servlet request
     * @param response he servlet response
     * @return CSSDK client
     */
    protected CSClient getCSClient(final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final ContextSetImpl contextSet = (ContextSetImpl)CommandServlet.getOrCreateContextSet(request, response, getServletContext());
            final CSClientContext clientCtx = (CSClientContext)contextSet.getContext(CSClientContext.class, true);
            return clientCtx.getCSClient();
        }
        catch (final ContextValidationException cve) {
            LOGGER.warn(cve);
            return null;
        }
    }

    /**
     * Get a configuration parameter.
     * @param name name of the parameter
     * @param defaultValue default value
     * @param request the servlet request
     * @param response the servlet response
     * @return the value
     */
    protected boolean getConfigParameter(final String name, final boolean defaultValue, final HttpServletRequest request,
            final HttpServletResponse response) {
        try {
            final ContextSetImpl contextSet = (ContextSetImpl)CommandServlet.getOrCreateContextSet(request, response, getServletContext());
            final WhichUIContext wuiCtx = (WhichUIContext)contextSet.getContext(WhichUIContext.class, true);
            String result = wuiCtx.getApplicationParameter(name);
            return ConfigUtils.getAsBoolean(result, defaultValue);
        }
        catch (final ContextValidationException cve) {
            assert false : cve;
            return defaultValue;
        }
    }

    /**
     * Get the locale context.
     * @param request the servlet request
     * @param response the servlet response
     * @return the locale context
     */
    protected LocaleContext getLocaleContext(final HttpServletRequest  request,final HttpServletResponse response) {
        try {
            final ContextSetImpl contextSet = (ContextSetImpl)CommandServlet.getOrCreateContextSet(request, response, getServletContext());
            return (LocaleContext)contextSet.getContext(LocaleContext.class, true);
        }
        catch (final ContextValidationException cve) {
            assert false : cve;
            return null;
        }
    }

    /**
     * Get the error context.
     * @param request the servlet request
     * @param response the servlet response
     * @return the error context
     */
    protected ErrorContext getErrorContext(final HttpServletRequest request,final HttpServletResponse response) {
        try {
            final ContextSet contextSet = CommandServlet.getOrCreateContextSet(request, response, getServletContext());
            return (ErrorContext)contextSet.getContext(ErrorContext.class);
        }
        catch (final ContextNotFoundException cnfe) {
            assert false : cnfe;
            return null;
        }
    }

    public void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException, ServletException {
        response.setContentType("application/x-binary");

        final CSClient client = getCSClient(request, response);
        final CSRoot root = client.getRoot();

        final String command = getCommand(request);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("handling " + command);
        }

        try {
            if ("import_check_for_overwrite".equals(command)) {
                if (!doImportCheckForOverwrite(client, request, response)) {
                    sendError(getErrorContext(request, response), request, response);
                }
            }
            else if ("import".equals(command)) {
                if (!doImportFiles(client, request, response)) {
                    sendError(getErrorContext(request, response), request, response);
                }
            }
            else if ("import_directory".equals(command)) {
                if (!doImportDirectory(client, request, response)) {
                    sendError(getErrorContext(request, response), request, response);
                }
            }
            else if ("upload".equals(command)) {
                if (!doUpload(client, request, response)) {
                    sendError(getErrorContext(request, response), request, response);
                }
            }
            else if ("download".equals(command)) {
                if (!doDownload(client, request, response)) {
                    sendError(getErrorContext(request, response), request, response);
                }
            }
            else if ("FILE_LOCK_CHECK".equals(command)) {
                checkFileListLockStatus(client, request, response);
            }
            else if ("version_check".equals(command)) {
                checkFileVersions(client, request, response);
            }
            else if ("LOCK_FILE".equals(command)) {
                doFileLock(client, request, response);
            }
            else if ("merge_save".equals(command)) {
                doMergeSave(client, request, response);
            }
            else if ("transfer_lpstatus".equals(command)) {
                final HttpSession httpSession = request.getSession();
                try {
                    final ObjectInputStream inputFromApplet = new ObjectInputStream(request.getInputStream());
                    final TLPStatus status = (TLPStatus) inputFromApplet.readObject();

                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("status is: " + status);
                    }

                    //store it in the session for later retrieval
                    httpSession.setAttribute("fromApplet", status);

                    inputFromApplet.close();

                    //check if file exists
                    final boolean b;
                    if (status != null && status.getOverwrite() && checkForOverWrite(status, root)) {
                        status.addError(new Integer(3), "Files already exist");
                        b = true;
                    }
                    else {
                        b = false;
                    }
                    final Hashtable results = new Hashtable();
                    results.put("files_exist", String.valueOf(b));
                    writeKeyValues(response, results);
                }
                catch (final Exception e) {
                    httpSession.setAttribute("fromApplet", null);
                    e.printStackTrace();
                }

            }
            else {
                assert false : "unknown command " + command;
                throw new UnsupportedOperationException(command);
            }

            if (!"download".equals(command)) {
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            }
        }
        catch (final Exception e) {
            sendError(e, response);
        }
    }

    public void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException, ServletException {
        doGet(request, response);
    }

    /*
     * This method will determine whether a file exists on the server. If it exists the corresponding
     * entry of the status is marked as existing.
     */
    private boolean checkForOverWrite(final TLPStatus status, final CSRoot root)
            throws CSException {
        final String importDir = status.getImportDir();

        final Hashtable fileAndDir = status.getFiles();
        boolean doExist = false;

        for (Enumeration e = fileAndDir.keys(); e.hasMoreElements();) {
            final String fileFullPath = (String)e.nextElement();
            String filePartialPath = status.getPartialPath(fileFullPath);

            //if the path passed is windows path; the back slashes must be replaced with front slashes
            filePartialPath = filePartialPath.replace('\\','/');

            String tempStr = importDir.concat("/" + filePartialPath);
            final CSVPath cVPath = new CSVPath("/"+tempStr);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("CSVPath is"+((cVPath != null) ? cVPath.toString() : "null"));
            }
            final CSNode node = root.lookupByVPath(cVPath);

            if (node != null) {
                //Files exists
                status.setImportStatus(fileFullPath, "exist");
                doExist = true;
            }
        }
        return doExist;
    }

    /*
     *  This method checks teh lock status of the files in the request, and sends an Object as
     *   a response to the applet. The response object has the proper status of each file.
     */
    public void checkFileListLockStatus(final CSClient client, final HttpServletRequest request, final HttpServletResponse response)
            throws CSException {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("checkFileListLockStatus:");
        }

        CSFile file = null;
        CSVPath fileVPath = null;
        final CSUser user = client.getCurrentUser();
        CSUser lockOwner = null;
        String strLockOwnerDetails;

        final Hashtable results = new Hashtable();

        CSWorkarea lockArea = null;
        String decodedValue = "";
        try {
            final ObjectInputStream appletInput = new ObjectInputStream(new BufferedInputStream(request.getInputStream()));
            final Object obj = appletInput.readObject();
            if (obj instanceof Hashtable) {
                final Hashtable table = (Hashtable)obj;

                for (final Enumeration e = table.keys(); e.hasMoreElements();) {
                    final String key = (String)e.nextElement();
                    final String value = (String)table.get(key);

                    if (value != null) {
                        decodedValue = URLUTF8Codec.decodeString(value);
                        fileVPath = new CSVPath(decodedValue);
                        file = client.getFile(fileVPath);
                    }
                    if (file != null) {
                        lockOwner = file.getLockOwner();
                        if (lockOwner != null) {
                            lockArea = (CSWorkarea)file.getLockArea();
                        }

                        final CSWorkarea workarea = (CSWorkarea)file.getArea();
                        strLockOwnerDetails = (file.getLockOwner() != null ? file.getLockOwner().getName() : "");

                        if (user.equals(lockOwner) && file.isLocked()) {
                            // a file locked by the user is reported with the locked area information,
                            // so that a file locked in the current area can be uploaded directly.
                            if (workarea.equals(lockArea)) {
                                //file locked in current area by the user
                                results.put(URLUTF8Codec.encodeString(decodedValue), String.valueOf(2) + "*" + strLockOwnerDetails);
                            }
                            else {
                                // file locked in different area by user.
                                results.put(URLUTF8Codec.encodeString(decodedValue), String.valueOf(4) + "*" + strLockOwnerDetails);
                            }
                        }
                        else if (!user.equals(lockOwner) && file.isLocked()) {
                            // file locked  by other user
                            // in both the above cases the information about the owner is sent to the client..
                            results.put(URLUTF8Codec.encodeString(decodedValue), String.valueOf(4) + "*" + strLockOwnerDetails);
                        }
                        else {
                            //file not locked
                            results.put(URLUTF8Codec.encodeString(decodedValue), String.valueOf(0) + "*" + "*");
                        }
                    }
                }
            }
        }
        catch (final ClassNotFoundException e) {
            LOGGER.error("ClassNotFound exception occured during reading request Stream from applet.", e);
        }
        catch (final IOException e) {
            LOGGER.error("IOException exception occured during reading request Stream from applet.", e);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("results containg the lock status is:" + results);
        }

        try {
            final OutputStream out = new ObjectOutputStream(new BufferedOutputStream(response.getOutputStream()));
            final ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
            final ObjectOutputStream fileLockCheckResponseToApplet = new ObjectOutputStream(tempStream);
            fileLockCheckResponseToApplet.writeObject(results);

            fileLockCheckResponseToApplet.close();
            final byte[] buf = tempStream.toByteArray();
            response.setContentLength(buf.length);
            fileLockCheckResponseToApplet.close();

            ((ObjectOutputStream) out).writeObject(results);

            out.flush();
            out.close();
        }
        catch (Exception e) {
            LOGGER.error("exceptin occured during writing responce to applet.", e);
        }
    }

    /**
     *  This method checks time stamp of the files in the request, and sends an response object back to the applet.
     *  The response object has the proper time stamp of each file along with name of the last modifier and the time
     *  zone in use by the TeamSite server. In case if the queried file does not exist then for that file no value
     *  returned, except the time_zone, which returned for all files.
     */
    private void checkFileVersions(final CSClient client, final HttpServletRequest request, final HttpServletResponse response)
            throws CSException {
        if (LOGGER.isDebugEnabled()){
            LOGGER.debug("checkFileVersions:");
        }

        CSFile file = null;
        CSVPath fileVPath = null;

        final Hashtable results = new Hashtable();
        try {
            final ObjectInputStream appletInput = new ObjectInputStream(new BufferedInputStream(request.getInputStream()));
            final Object obj = appletInput.readObject();
            String key;
            String value;
            String decodedValue;
            if (obj instanceof Hashtable) {
                final Hashtable table = (Hashtable)obj;

                for (final Enumeration e = table.keys(); e.hasMoreElements();) {
                   key = (String)e.nextElement();
                   value = (String)table.get(key);

                    if (value != null) {
                        decodedValue = URLUTF8Codec.decodeString(value);
                        fileVPath = new CSVPath(decodedValue);
                        file = client.getFile(fileVPath);
                        if (file == null) {
                            continue;
                        }
                        String fileModDate = String.valueOf(file.getContentModificationDate().getTime());
                        results.put(URLUTF8Codec.encodeString(decodedValue),fileModDate + "*"
                                                            + file.getLastModifier().getName());
                    }
                }
              }
            }
        catch (final ClassNotFoundException e) {
            LOGGER.error("ClassNotFound exception occured during reading request Stream from applet.", e);
        }
        catch (final IOException e) {
            LOGGER.error("IOException exception occured during reading request Stream from applet.", e);
        }

        try {
            final OutputStream out = new ObjectOutputStream(new BufferedOutputStream(response.getOutputStream()));
            results.put("Time_Zone",  TimeZone.getDefault().getID());
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("results containg the file version status is:" + results);
            }

            final ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
            final ObjectOutputStream fileVersionCheckResponseToApplet = new ObjectOutputStream(tempStream);
            fileVersionCheckResponseToApplet.writeObject(results);

            fileVersionCheckResponseToApplet.close();
            final byte[] buf = tempStream.toByteArray();
            response.setContentLength(buf.length);
            tempStream.close();
            ((ObjectOutputStream) out).writeObject(results);

            out.flush();
            out.close();
        }
        catch (Exception e) {
            LOGGER.error("exceptin occured during writing responce to applet.",e);
        }
    }

    /**
     * This method does the file locking , and returns the status to javascript side
     * @param client client to use
     * @param request request from the JS side
     * @param response the servlet response
     * @return true if the file was locked
     */
    private boolean doFileLock(final CSClient client, final HttpServletRequest request,final HttpServletResponse response) throws CSException {
        final String strFileVPath = getParameter("vpath", request);
        final CSVPath fileVPath = new CSVPath(strFileVPath);
        final CSFile file = client.getFile(fileVPath);
        final ErrorContext errorCtx = getErrorContext(request, response);
        final Hashtable results = new Hashtable();

        boolean lockStatus = false;

        if (file != null && file.isPermitted(client.getOperation("Edit", false))) {
            try {
                boolean doLock = lockOnEditCheck(file, request, response);
                lockStatus = doLock && tryLock((CSWorkarea)file.getArea(), file.getVPath().getAreaRelativePath(), client.getCurrentUser(),
                        getLocaleContext(request, response), errorCtx, "edit");

                results.put("LOCK_STATUS", (lockStatus ? "SUCCESS" : "FAILED"));
            }
            finally {
                writeKeyValues(response, results);
            }
        }
        else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("No permissions to edit file " + ((file != null) ? file.getVPath().toString() : fileVPath.toString()));
            }
            results.put("LOCK_STATUS", "FAILED");
            writeKeyValues(response, results);
        }

        return lockStatus;
    }

    /* Check if the file needs to be locked on edit operation depending on workarea lock mode
     * and config settings for that lock mode.
     */
    private boolean lockOnEditCheck(CSFile file, HttpServletRequest request, HttpServletResponse response)
            throws CSException
    {
        CSBranch b = file.getArea().getBranch();
        boolean doLock = true;
        switch (b.getBranchLockModel())
        {
            case 0 :
            {
                String key = "iw.common.edit.submit_lock_model.lock_on_edit";
                //default value of key is true
                doLock = getConfigParameter("iw.common.edit.submit_lock_model.lock_on_edit",
                        true, request, response);
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug(key+" = "+doLock);
                break;
            }
            case 1 :
            {
                String key = "iw.common.edit.optional_write_lock_model.lock_on_edit";
                //default value of key is true
                doLock = getConfigParameter("iw.common.edit.optional_write_lock_model.lock_on_edit",
                        true, request, response);
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug(key+" = "+doLock);
                break;
            }
            case 2 :
            {
                doLock = true;
                break;
            }
            default :
            {
                assert false : "unknown lock model "+b.getBranchLockModel();
            }
        }

        return doLock;
    }
    /**
     * TLP Upload-for-preview needs to get the VPath of a file in the workspace
     * when not uploading it from workstation to upload it to staging.
     * 
     * @param file TS File object
     * @param response servlet response.
     * @return true
     * @throws CSException in the case of an SDK exception.
     */
    private boolean handlePreviewWithNoUpload(final CSSimpleFile file, final HttpServletResponse response) throws CSException {

        final Hashtable results = new Hashtable();
        // "no upload" here means no upload of workstation to workspace.
        results.put("preview_with_no_upload", "true");
        // Return workspace.
        results.put("preview_file", file.getVPath().getAreaRelativePath().toString());  

        // return temp file path too.
        final CSVPath tempVPath = getTempVPath(file.getArea().getVPath(), file.getVPath().getAreaRelativePath());

        results.put("multi_temp", tempVPath.toString());

        writeKeyValues(response, results);
        return true;
    }
}
