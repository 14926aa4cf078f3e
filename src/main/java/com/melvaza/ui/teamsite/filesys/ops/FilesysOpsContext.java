/*
 * Carries the state of one file operation: source and destination paths, an operation code, a
 * completed flag and the node kind. A command fills it in while it runs; the delete command, for
 * example, sets DELETE_OP, records the source path and its parent as the destination when there is
 * exactly one target, and marks it completed only when no error was recorded. getNeededProperties
 * pairs the string-typed bean properties with request parameter names, which lets the paths travel
 * as strings.
 */
package com.melvaza.ui.teamsite.filesys.ops;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

/**
 * Context to support file operations.
 */
public class FilesysOpsContext extends AbstractContext 
{
    /**
     * These parameter names are paired with bean property names in getNeededProperties and
     * labelled by toString.
     */
    public static final String SRC_VPATH_PARAM = "src_vpath";
    public static final String DEST_VPATH_PARAM = "dest_vpath";
    public static final String OPERATION_PARAM = "operation";
    public static final String COMPLETED_PARAM = "completed";
    public static final String SRC_KIND_PARAM  = "src_kind";
    /**
     * Operation codes stored in the operation field; getOperationName turns them into words, and
     * NO_OP is the value until a command sets one.
     */
    public static final int NO_OP = -1;
    public static final int MOVE_OP = 0;
    public static final int COPY_OP = 1;
    public static final int RENAME_OP = 2;
    public static final int DELETE_OP = 3;
    public static final int UNDO_OP = 4;
    private CSVPath srcvpath = null;
    private CSVPath destvpath = null;
    private int operation = NO_OP;
    private boolean completed = false;
    /**
     * Stays -1 until a command calls setKind; the delete command sets it only for a single target
     * whose kind could be read.
     */
    private int kind = -1;
    
    public boolean doBeanInitialize() {
        return true;
    }
    
    /**
     * @see com.melvaza.ui.base.context.Context#getNeededProperties()
     */
    public ParamProperty[] getNeededProperties()
    {
        // The property names match the String getters and setters below, so the two paths are
        // exchanged in their string form while operation, completed and kind use their own
        // accessors.
        return new ParamProperty[] {
            new ParamProperty("sourceVPathString", SRC_VPATH_PARAM),
            new ParamProperty("destVPathString", DEST_VPATH_PARAM),
            new ParamProperty("operation", OPERATION_PARAM),
            new ParamProperty("completed", COMPLETED_PARAM),
            new ParamProperty("kind", SRC_KIND_PARAM)
        };
    }
    
    /**
     * @see Context#create(String,Context.ScopeAccess)
     */
    public void create(String referenceKey, Context.ScopeAccess scopeAccess)
        throws ContextValidationException
    {
    }
    
    public CSVPath getSourceVPath()
    {
        return srcvpath;
    }
    
    public String getSourceVPathString()
    {
        // An unset path yields null rather than the text "null", so no parameter value is produced
        // for it.
        return (srcvpath != null)?(srcvpath.toString()):(null);
    }
    
    public CSVPath getDestVPath()
    {
        return destvpath;
    }
    
    public String getDestVPathString()
    {
        return (destvpath != null)?(destvpath.toString()):(null);
    }
    
    public int getOperation()
    {
        return operation;
    }
    
    public boolean isCompleted()
    {
        return completed;
    }
    
    public int getKind()
    {
        return kind;
    }
    
    public void setSourceVPath(CSVPath source)
    {
        this.srcvpath = source;
    }
    
    public void setSourceVPathString(String source)
    {
        // Builds a fresh CSVPath from the text, replacing any path set earlier through
        // setSourceVPath.
        this.srcvpath = new CSVPath(source);
    }
    
    public void setDestVPath(CSVPath dest)
    {
        this.destvpath = dest;
    }
    
    public void setDestVPathString(String dest)
    {
        this.destvpath = new CSVPath(dest);
    }
    
    public void setOperation(int operation)
    {
        this.operation = operation;
     
    }
    
    public void setCompleted(boolean completed)
    {
        this.completed = completed;
    }
    
    public void setKind(int kind)
    {
        this.kind = kind;
    }
    
    private String getOperationName()
    {
        // For example, DELETE_OP (3) gives "delete", and any code outside -1..4 gives "unknown".
        switch (operation)
        {
            case NO_OP:
                return "none";
            case MOVE_OP:
                return "move";
            case COPY_OP:
                return "copy";
            case RENAME_OP:
                return "rename";
            case DELETE_OP:
                return "delete";
            case UNDO_OP:
                return "undo";
            default:
                return "unknown";
        }
    }
    
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("FilesysOpsContext\n");
        // The paths are appended as objects, so an unset path prints as "null".
        sb.append("  ").append(SRC_VPATH_PARAM).append(": ").append(srcvpath).append("\n");
        sb.append("  ").append(DEST_VPATH_PARAM).append(": ").append(destvpath).append("\n");
        sb.append("  ").append(OPERATION_PARAM).append(": ").append(getOperationName()).append("\n");
        sb.append("  ").append(COMPLETED_PARAM).append(": ").append(completed).append("\n");
        sb.append("  ").append(SRC_KIND_PARAM).append(": ").append(kind).append("\n");
        return sb.toString();
    }
}
