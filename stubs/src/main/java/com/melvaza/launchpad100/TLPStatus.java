/*
 * Stands in for the maker's desktop-launch library (launchpad100): the status of a desktop upload,
 * which the desktop client posts as a Java-serialised stream.
 */
package com.melvaza.launchpad100;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * An upload of local files into a target directory: the selected files, whether existing files may
 * be overwritten, the import status of each file and the errors found.
 */
public class TLPStatus implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String importDir;
    private final boolean overwrite;
    private final String localRoot;
    private final Hashtable files = new Hashtable();
    private final Hashtable importStatus = new Hashtable();
    private final Hashtable errors = new Hashtable();

    /**
     * @param importDir the target directory vpath, without a leading "/"
     * @param overwrite whether existing files may be overwritten
     * @param localRoot the local folder the selected paths are relative to
     */
    public TLPStatus(String importDir, boolean overwrite, String localRoot)
    {
        this.importDir = importDir;
        this.overwrite = overwrite;
        this.localRoot = localRoot;
    }

    /**
     * @return whether existing files may be overwritten
     */
    public boolean getOverwrite()
    {
        return overwrite;
    }

    /**
     * @return the target directory vpath, without a leading "/"
     */
    public String getImportDir()
    {
        return importDir;
    }

    /**
     * @return the selected files: local full path to Boolean (is a directory); the live table
     */
    public Hashtable getFiles()
    {
        return files;
    }

    /**
     * @param fullPath a selected local full path
     * @return the path relative to the local root, or the full path if it is not under the root
     */
    public String getPartialPath(String fullPath)
    {
        if (localRoot != null && fullPath.startsWith(localRoot))
        {
            String partial = fullPath.substring(localRoot.length());
            while (partial.startsWith("/") || partial.startsWith("\\"))
            {
                partial = partial.substring(1);
            }
            return partial;
        }
        return fullPath;
    }

    /**
     * @param fullPath a selected local full path
     * @param status its import status, e.g. "exist"
     */
    public void setImportStatus(String fullPath, String status)
    {
        importStatus.put(fullPath, status);
    }

    /**
     * @param code the error code
     * @param message what went wrong
     */
    public void addError(Integer code, String message)
    {
        errors.put(code, message);
    }

    @Override
    public String toString()
    {
        return "TLPStatus[importDir=" + importDir + ", overwrite=" + overwrite + ", localRoot=" + localRoot
            + ", files=" + files + ", importStatus=" + importStatus + ", errors=" + errors + "]";
    }
}
