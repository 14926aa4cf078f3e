/*
 * Orders CSModule objects by visible name, ignoring case, so Reports sorts before site; any other
 * argument type fails the cast.
 */
package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.common.CSModule;

import java.util.Comparator;

public class ModuleNameComparator implements Comparator
{
    private Comparator compare = null;

    public int compare(Object o1, Object o2)
    {
        CSModule m1 = (CSModule)o1;
        CSModule m2 = (CSModule)o2;

        return m1.getVisibleName().compareToIgnoreCase(m2.getVisibleName());
    }

    public boolean equals(Object obj)
    {
        if ( obj instanceof ModuleNameComparator )
        {
            ModuleNameComparator objSort = (ModuleNameComparator) obj;
            // The compare field is never assigned and stays null, so any two instances count as
            // equal.
            return objSort.compare == compare;
        }
        else
        {
            return false;
        }
    }

}
