package com.melvaza.ui.teamsite.filesys.favorite;

import java.util.Comparator;

/**
 * Comparator for Favorites, compares favorite labels... Used for sorting
 * favorites when displaying the 'favorites' view.
 */
public class LabelComparator
    implements Comparator 
{
    //////////////////////////
    // STATIC VARIABLES
    //////////////////////////

    public static final LabelComparator singleton = new LabelComparator();

    //////////////////////////
    // CONSTRUCTOR
    //////////////////////////

    private LabelComparator() { }

    public static LabelComparator getInstance()
    {
        return singleton;

    } // ++++++++++++++++++++++++++++++++++++++++++


    //////////////////////////
    // INSTANCE METHODS
    //////////////////////////

    public int compare(Object o1, Object o2)
    {
        Favorite fav1 = (Favorite)o1;
        Favorite fav2 = (Favorite)o2;

        // Ordering is by UTF-16 code units, so it is case-sensitive: "Zeta" sorts before "alpha".
        // A null label or a non-Favorite argument throws.
        return fav1.getLabel().compareTo(fav2.getLabel());

    } // ++++++++++++++++++++++++++++++++++++++++++


    public boolean equals(Object Obj)
    {
        // The comparator holds no state, so any two instances order alike and compare equal.
        return (Obj instanceof LabelComparator);

    } // ++++++++++++++++++++++++++++++++++++++++++


} // end class LabelComparator
