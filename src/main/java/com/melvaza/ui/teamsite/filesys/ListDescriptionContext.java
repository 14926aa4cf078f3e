/*
 * Keeps a bit mask of which node kinds a list may show, built from node classes. A static table
 * maps each class either to member classes, expanded recursively, or to bit positions; setKinds,
 * addKinds and removeKinds set or clear those bits, and containsKind tests whether any bit
 * reachable from a class is set. A separate flag records whether the list is on the compare
 * screen. A new instance has an empty mask, so containsKind returns false until kinds are added.
 */
package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSSymlink;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.filesys.CSXMLCategory;
import com.melvaza.cssdk.filesys.CSXMLComponent;
import com.melvaza.cssdk.filesys.CSXMLDocument;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import java.util.HashMap;

/**
 * Provides context with the classes supported by the list command.
 *
 */
public class ListDescriptionContext extends AbstractContext
{
     /** description of node kinds*/
    private int contentsKindMask = 0;

    /** list is compare screen*/
    private boolean listIsConfusingCompareScreen = false;

    /** {@inheritDoc} */
    public boolean doBeanInitialize()
    {
        return false;
    }

    /**
     * Each value is either a Class[] group, expanded into its members, or an int[] of bit
     * positions in contentsKindMask; addKinds and removeKinds reject a class with no entry.
     */
    private static final HashMap classToKind = new HashMap();
    
    static
    {
    	// CSNode expands to every top-level group, so addKinds on CSNode sets every bit listed in
    	// this table.
    	classToKind.put(CSNode.class, new Class[] {
                CSFile.class, 
                CSArea.class,
                CSRoot.class,
                CSStore.class,
                CSBranch.class,
                CSPlaceHolder.class
            });
    	classToKind.put(CSFile.class, new Class[] {
                CSSimpleFile.class, 
                CSSymlink.class,
                CSHole.class,
                CSDir.class
            });
    	// HashMap.put keeps only the last value per key, so the int[] put for CSSimpleFile further
    	// down replaces this entry and lookups of CSSimpleFile yield bits 1, 5, 6 and 7.
    	classToKind.put(CSSimpleFile.class, new Class[] {
                CSXMLCategory.class, 
                CSXMLComponent.class,
                CSXMLDocument.class
            });
    	classToKind.put(CSArea.class , new Class[] {
                CSWorkarea.class,
                CSEdition.class,
                CSStaging.class
            });
         //kinds of nodes, as bit positions in the kind mask
    	classToKind.put(CSRoot.class , new int[] {13});
        classToKind.put(CSStore.class ,new int[] {8});
        classToKind.put(CSBranch.class ,new int[] {9});
        classToKind.put(CSWorkarea.class ,new int[] {10});
        classToKind.put(CSEdition.class ,new int[] {11});
        classToKind.put(CSStaging.class ,new int[] {12});
        classToKind.put(CSDir.class ,new int[] {2});
        // Includes the XML kinds' bits 5, 6 and 7, so adding CSSimpleFile also admits XML
        // documents, components and categories.
        classToKind.put(CSSimpleFile.class ,new int[] {1, 5, 6, 7});
        classToKind.put(CSHole.class ,new int[] {3});
        classToKind.put(CSSymlink.class ,new int[] {4});
        classToKind.put(CSXMLDocument.class ,new int[] {5});
        classToKind.put(CSXMLComponent.class ,new int[] {6});
        classToKind.put(CSXMLCategory.class ,new int[] {7});
        classToKind.put(CSPlaceHolder.class ,new int[] {14,
                                                          16});
    }


    /** {@inheritDoc} */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[0];
    }

    /** {@inheritDoc} */
    public void create(String theId, Context.ScopeAccess theScope) throws ContextValidationException
    {
    }

    /**
     * Set the allowed kinds to the kinds in the array
     */
    public void setKinds(Class[] theClazzes)
    {
        // Clears first so the mask holds only the given kinds; if addKinds throws on an unknown
        // class, bits added before it stay set.
        contentsKindMask = 0;
        addKinds(theClazzes);
    }

    /**
     * Adds an array of kinds to the list currently allowed
     */
    public void addKinds(Class[] theClazzes)
    {
        int i;
        for (i = 0; i < theClazzes.length; ++i)
        {
            // Example: CSFile expands to four members; CSSimpleFile gives bits 1, 5, 6, 7,
            // CSSymlink 4, CSHole 3 and CSDir 2, leaving bits 1 to 7 set, a mask of 254.
            Object o = classToKind.get(theClazzes[i]);
            if (o instanceof Class[])
            {
                addKinds((Class[])o);
            }
            else if (o instanceof int[])
            {
                addContentKinds((int[])o);
            }
            else
            {
            	throw new IllegalArgumentException("unknown kind " + theClazzes[i]);
            }
        }
    }     

    /**
     * Removes an array of kinds from the list currently allowed
     */
    public void removeKinds(Class[] theClazzes)
    {
        int i;
        for (i = 0; i < theClazzes.length; ++i)
        {
            Object o = classToKind.get(theClazzes[i]);
            if (o instanceof Class[])
            {
                // Removing a group clears its members' bits, e.g. CSArea clears bits 10, 11 and 12
                // (1024, 2048, 4096).
                removeKinds((Class[])o);
            }
            else if (o instanceof int[])
            {
                removeContentKinds((int[])o);
            }
            else
            {
                throw new IllegalArgumentException("unknown kind " + theClazzes[i]);
            }
        }
    }     
    
    /**
     * Set the allowed physical kinds of nodes by the kind ID
     */
    protected void addContentKinds(int[] theKinds)
    {
        int i;
        for (i = 0; i < theKinds.length; ++i)
        {
            contentsKindMask |= (1 << theKinds[i]);
        }
    }     

    /**
     * Remove the allowed physical kinds of nodes by the kind ID
     */
    protected void removeContentKinds(int[] theKinds)
    {
        int i;
        for (i = 0; i < theKinds.length; ++i)
        {
            // A bit shared by two classes, such as 5, is cleared for both of them.
            contentsKindMask &= ~(1 << theKinds[i]);
        }
    }     
    
    /**
     * Is this kind of node allowed in the current context.
     */
    public boolean containsKind(Class theClass)
    {
        // A group counts as contained when any member is; after setKinds({CSWorkarea}) the mask is
        // 1024, so containsKind(CSArea) is true and containsKind(CSStaging) false.
        Object o = classToKind.get(theClass);
        if (o instanceof Class[])
        {
            int i;
            for (i = 0; i < ((Class[])o).length; ++i)
            {
                if (containsKind(((Class[])o)[i]))
                    return true;
            }
            return false;
        }
        if (o instanceof int[])
        {
            int i;
            for (i = 0; i < ((int[])o).length; ++i)
            {
                // One set bit suffices, e.g. CSPlaceHolder is contained when bit 14 or bit 16 is
                // set.
                if ((contentsKindMask & (1 << ((int[])o)[i])) != 0)
                    return true;
            }
            return false;
        }
        // Unlike addKinds, an unmapped class is not thrown on here; it goes through TDebug.ASSERT
        // and counts as not contained.
        TDebug.ASSERT(false, "unknown type " + theClass);
        return false;
    }     

    /**
     * @param theClazzes  (Class[]) the node kinds
     * @return boolean contains the kind
     */
    public boolean containsKind(Class[] theClazzes)
    {
        int i;
        for (i = 0; i < theClazzes.length; ++i)
        {
            // True as soon as any listed class is contained; an empty array gives false.
            if (containsKind(theClazzes[i]))
                return true;
        }
        return false;
    } 
    
    /**
     * Sets whether the list is shown on the compare screen.
     * 
     * @param theListIsConfusingCompareScreen  the new flag value
     */
    public void setListIsConfusingCompareScreen(boolean theListIsConfusingCompareScreen)
    {
        this.listIsConfusingCompareScreen = theListIsConfusingCompareScreen;
    }

    /**
     * Whether the list is shown on the compare screen.
     * 
     * @return boolean
     */
    public boolean listIsConfusingCompareScreen()
    {
        return listIsConfusingCompareScreen;
    }

}
