package com.melvaza.ui.teamsite.launchpad;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.context.ParamProperty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A little bean used to report on file import attempts.
 */
public class ImportFile
{
    private static final Log LOGGER = LogFactory.getLog(ImportFile.class);

    /**
     * A number of constants used to describe the overwrite flag.
     */
    public static final int NEVER_OVERWRITE = -1;
    /**
     * Values returned by getOverwriteType. doImport accepts 0 and 1 outright and 2 only with the
     * overwrite flag; it never accepts -1 or 3.
     */
    public static final int NO_CONFLICT_OVERWRITE = 0;
    public static final int ALWAYS_OVERWRITE = 1;
    public static final int CONFIRM_OVERWRITE = 2;
    public static final int NOT_WRITABLE = 3;

    // Some more parameter descriptions.
    public static final String BASE_PATH_PARAM = "base_path";
    public static final String PARTIAL_PATH_PARAM = "partial_path";
    public static final String FILE_TYPE_PARAM = "file_type";
    public static final String OVERWRITE_PARAM = "overwrite";

    /**
     * Some definitions that describe the file type parameter.
     */
    public static final String FILE_TYPE_FILE = "file";
    public static final String FILE_TYPE_DIR = "dir";
    
    // Some class variables.
    private String basePath;
    private String partialPath;
    private CSVPath vpath;
    private CSFile file;
    private String fileType;
    private boolean overwrite;

    /**
     * Gets the properties needed to be passed as a parameter to this
     * bean.  The properties associate the basePath, partialPath, 
     * fileType, and overwrite properties to parameters that can be
     * set by a command.
     */
    public static ParamProperty[] getNeededProperties() {
        // Maps bean property names to request parameter names; each first string must match a
        // setter here, e.g. basePath to setBasePath.
        return new ParamProperty[] {
            new ParamProperty("basePath", BASE_PATH_PARAM),
            new ParamProperty("partialPath", PARTIAL_PATH_PARAM),
            new ParamProperty("fileType", FILE_TYPE_PARAM),
            new ParamProperty("overwrite", OVERWRITE_PARAM)
        };
    }

    /**
     * Sets the basePath, or the fully qualified physical path on the
     * disk.
     */
    public void setBasePath(String path) {
        basePath = path;
    }
    
    /**
     * Gets the basePath, or the fully qualified physical path to the 
     * file or directory.
     */
    public String getBasePath() {
        return basePath;
    }
    
    /**
     * Sets the partial path - the vpath added the basePath.  This
     * combination should be a fully qualified path to the disk.
     */
    public void setPartialPath(String path) {
        partialPath = path;
    }
    
    /**
     * Gets the partialPath, or the vpath to the file or directory
     * with respect to the basePath.
     */
    public String getPartialPath() {
        return partialPath;
    }
    
    /**
     * <p>Gets the full physical path to the file or object 
     *  imported.  This is the <code>getBasePath() + getPartialPath()</code>.</p>
     */
    public String getSourcePath() {
        // Plain concatenation with no separator added. "/tmp/in" + "/a.html" gives
        // "/tmp/in/a.html", but "/tmp/in" + "a.html" gives "/tmp/ina.html". A null part becomes
        // the text "null".
        return getBasePath() + getPartialPath();
    }

    /**
     * Sets the vpath of the object on the server.
     */
    public void setCSVPath(CSVPath vpath) {
        this.vpath = vpath;
    }
    
    /**
     * Gets the vpath of the object on the server.
     */
    public CSVPath getCSVPath() {
        return vpath;
    }
    
    /**
     * Sets the CSFile associated with the object on the server.
     */
    public void setCSFile(CSFile file) {
        this.file = file;
    }
    
    /**
     * Gets the CSFile associated with the object on the server.
     */
    public CSFile getCSFile() {
        return file;
    }

    /**
     * Sets the fileType associated with the object.
     */
    public void setFileType(String type) {
        fileType = type;
    }
    
    /**
     * Gets the fileType associated with the object.
     */
    public String getFileType() {
        return fileType;
    }

    /**
     * Sets the overwrite flag on the object.
     */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
    
    /**
     * Gets the overwrite flag on the object.
     */
    public boolean isOverwrite() {
        return overwrite;
    }
    
    /**
     * Gets a flag indicating whether to import this file or not.  This
     * method extracts the fileType, overwrite flag, and overwrite type
     * of the file to determine whether to import the file.
     *
     * The overwrite type:
     *   -1: item is not a simple file, or an error occurred
     *    0: file does not exist
     *    1: item of kind 3 exists and can be overwritten
     *    2: file exists and user has write permission.  overwrite can be used.
     *    3: file exists and user has no write permission.
     */
    public boolean doImport() {
        // A null file type and directories are never imported; any other type string is treated as
        // a file.
        if (fileType == null || fileType.equals(FILE_TYPE_DIR)) {
            return false;
        }

        int owtype = getOverwriteType();

        // CONFIRM_OVERWRITE also needs the overwrite flag; NEVER_OVERWRITE and NOT_WRITABLE always
        // refuse.
        return (owtype == NO_CONFLICT_OVERWRITE
                || owtype == ALWAYS_OVERWRITE
                || (owtype == CONFIRM_OVERWRITE && isOverwrite()));
    }
    
    /**
     * Gets the overwrite type for this object as defined by the server.
     * This will be on of the following:
     * <ul>
     *  <li><code>-1</code>: Indicates that the object on the server is not a
     *        simple file, or there was an error finding the object
     *        on the server.</li>
     *  <li><code>0</code>: Indicates that the file does not exist, and can be written
     *        without error.</li>
     *  <li><code>1</code>: Indicates the item on the server is of kind 3.
     *        It can be written to.</li>
     *  <li><code>2</code>: Indicates that the file exists, and the user has write 
     *        permission.  The file can be imported with the overwrite flag.</li>
     *  <li><code>3</code>: The file exists and the user does not have write permission.
     */
    public int getOverwriteType() {
        try {
            // The order matters. A missing server file means nothing to overwrite. Kind 3 is
            // tested before the kind 1 check, so it is accepted although it is not a simple file.
            if (file == null) {
                return NO_CONFLICT_OVERWRITE; // file does not exist
            }
            
            if (file.getKind() == 3) {
                return ALWAYS_OVERWRITE; // kind 3 item, overwritable
            }
            
            if (file.getKind() != 1) {
                return NEVER_OVERWRITE; // cannot overwrite a non-file
            }
       
            return file.isWritable() ? CONFIRM_OVERWRITE : NOT_WRITABLE;
        } catch (CSException cse) {
            // A server error blocks the import instead of propagating.
            LOGGER.warn(cse);
            return NEVER_OVERWRITE; // error; do not import
        }
    }
}
