/*
 * Holds a bookmark as a vpath and a display label that can be serialized. The vpath is transient,
 * so its string form is what gets serialized, and readObject rebuilds the vpath from it. Two
 * bookmarks are equal when vpath, label and type all match.
 */
package com.melvaza.ui.teamsite.filesys.bookmark;

import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.sharedutils100.debug.TDebug;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class  Bookmark implements Serializable
{
    protected transient CSVPath vpath;
    private final String vpathStr;
    /**
     * Always -1 for this class, so it never separates two Bookmark instances in equals.
     */
    protected final transient int type = -1;
    protected final String label;

    public Bookmark(CSVPath vpath) 
    {
        // The label falls back to the area-relative path text when one exists and to the full
        // vpath string otherwise.
        this(vpath, vpath.getAreaRelativePath() != null? vpath.getAreaRelativePath().toString() : vpath.toString());
    }

    public Bookmark(CSNode node) 
    {
        this(node.getVPath());
    }

    public Bookmark(CSVPath vpath, String label)
    {
        this.vpath = vpath;
        this.vpathStr = vpath.toString();
        this.label = label;
        TDebug.ASSERT(this.label != null);
    }
        
    // rebuilds the transient vpath from its serialized string form
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Restores the vpath after defaultReadObject has filled vpathStr.
        this.vpath = new CSVPath(this.vpathStr);
    }
    
    public CSVPath getVPath() {return this.vpath;}
    public int getType() {return this.type;} 
    public String getLabel() {return this.label;}

    @Override
    public boolean equals(Object other) 
    {
        if (!(other instanceof Bookmark))
            return false;
        Bookmark bm = (Bookmark) other;

        if (!getVPath().equals( bm.getVPath() ))
            return false;

        if (!getLabel().equals( bm.getLabel() ))
            return false;

        if (getType() != bm.getType())
            return false;

        return true;
    }

    @Override
    public int hashCode() 
    {
        // Combines the same three fields that equals compares, so equal bookmarks get equal
        // hashes.
        return getVPath().hashCode() ^ getLabel().hashCode() ^ getType();
    }
}
