/*
 * Holds the names of nested groups in order, outermost first, and renders them joined by " > ".
 * toString keeps the joined string in a cache and rebuilds it only after a mutator has set the
 * dirty flag. The copy constructor clones the name list, so the copy can change without affecting
 * the source.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSGroup;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Object representing the path of nested group. e.g. ROOTGROUP->CHILDGROUP2->CHILDGROUP3 etc
 */
public class GroupPath
{

    private static final Log LOGGER = LogFactory.getLog(GroupPath.class);

    /**
     * This is a mutable static. Changing it does not mark existing paths dirty, so their cached
     * strings keep the old separator until their next mutation.
     */
    public static String pathSeparator = " > ";

    private ArrayList groups = new ArrayList();

    private String fullPath = "";

    /**
     * Starts true so that the first toString builds the string. A copied path also starts dirty,
     * with an empty fullPath.
     */
    private boolean dirty = true;

    public GroupPath()
    {
    }

    public GroupPath(GroupPath gpath)
    {
        groups = (ArrayList) gpath.groups.clone();
    }

    public String[] getGPaths()
    {
        return (String[]) groups.toArray(new String[groups.size()]);
    }

    public String getGPath(int index)
    {
        return (String) groups.get(index);
    }

    public void setGPath(int index, String group)
    {
        // Pads any gap with empty strings. For example, setGPath(3, "X") on an empty path gives
        // ["", "", "", "X"].
        if (index >= groups.size()) {
            for (int n = groups.size(); n <= index; n++) {
                groups.add("");
            }
        }
        groups.set(index, group);
        dirty = true;
    }

    public void addGPath(String group)
    {
        // Only a name equal to the current last name is skipped. Adding "A" then "A" gives ["A"],
        // while "A", "B", "A" is kept as is.
        if (groups.size()==0 || !groups.get(groups.size()-1).equals(group)) {
          groups.add(group);
        }
        dirty = true;
    }

    /**
     * this method will add CSGroup object's name to the path.
     * @param group
     */
    public void addGPath(CSGroup group)
    {
        addGPath(group.getName());
    }

    public String getLastGroup()
    {
        // Returns "" for an empty path, so callers such as GroupMemberInfo never get an index
        // error.
        if (groups.size() == 0) return "";
        return getGPath(groups.size() - 1);
    }

    public String toString()
    {
        if (dirty) rebuildFullPath();
        return fullPath;
    }

    private void rebuildFullPath()
    {
        StringBuffer path = new StringBuffer();
        for (Iterator iter = groups.iterator(); iter.hasNext();) {
            path.append(iter.next());
            // The separator goes only between names. For example, ["Root", "Child"] becomes "Root
            // > Child" with no trailing separator.
            if (iter.hasNext()) path.append(pathSeparator);
        }
        fullPath = path.toString();
        dirty = false;
    }
}
