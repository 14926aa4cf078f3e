/*
 * Keeps a sorted set of unique Favorite objects and converts it to and from XML. The XML
 * constructor parses the text with dom4j, turns each direct Favorite child of the root into a
 * Favorite bound to the given client, and passes it through add. Because add goes to a TreeSet,
 * duplicates in the XML collapse to one entry. toArray and toElement both read the set in its
 * sorted order.
 */
package com.melvaza.ui.teamsite.filesys.favorite;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.xml.Elementable;
import com.melvaza.cssdk.common.xml.ElementableUtils;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * A set of unique Favorites.
 *
 */
public class FavoriteSet
    implements Elementable
{

    //////////////////////////
    // INSTANCE VARIABLES
    //////////////////////////

    /**
     * @associates Favorite
     * @supplierCardinality 0..n 
     */
    private Set favorites = null;


    //////////////////////////
    // CONSTRUCTOR
    //////////////////////////

    public FavoriteSet()
    {
        // With no comparator, the set relies on Favorite's natural ordering for both the sort
        // order and duplicate detection, rather than on equals.
        this.favorites = new TreeSet();

    }

    public FavoriteSet(String xml, CSClient client)
        throws CSException, DocumentException
    {
        this.favorites = new TreeSet();

        // Null, empty or whitespace-only XML yields an empty set instead of a parse error.
        if (StringUtils.isBlank(xml))
            return;

        SAXReader reader = new SAXReader();
        // external entities are never resolved
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new StringReader(""));
            }
        });
        // Malformed XML throws DocumentException here, before any Favorite is built.
        Element root = reader.read(new StringReader(xml))
                             .getRootElement();
    
        // Only direct children of the root named Favorite are read. The root's own name is not
        // checked, and other children are ignored.
        List elements = root.elements("Favorite");
        Iterator iter = elements.iterator();
        while (iter.hasNext()) {

            Element ele = (Element)iter.next();

            // The false result that add gives for a duplicate is ignored, so repeated entries
            // collapse to one.
            this.add(new Favorite(ele, client));
        }

    } // +++++++++++++++++++++++++++++++++++++


    //////////////////////////
    // INSTANCE METHODS
    //////////////////////////

    /**
     * Attempts to add 'fav' to this FavoriteSet.
     * @return true if 'fav' was added
     *         false otherwise (i.e. 'fav' already exists
     *         in this FavoriteSet)
     */
    public boolean add(Favorite fav)
    {
        return this.favorites.add(fav);
    } // +++++++++++++++++++++++++++++++++++++


    public int size()
    {
        return this.favorites.size();
    } // +++++++++++++++++++++++++++++++++++++

    public Favorite[] toArray()
    {
        // Passing a presized array makes toArray fill and return that new array. Callers get a
        // fresh array in set order that they can sort without touching the set.
        return (Favorite[])this.favorites.toArray(new Favorite[this.favorites.size()]);
    } // +++++++++++++++++++++++++++++++++++++


    public boolean remove(Favorite fav)
    {
        return this.favorites.remove(fav);
    } // +++++++++++++++++++++++++++++++++++++


    public boolean contains(Favorite fav)
    {
        return this.favorites.contains(fav);
    } // +++++++++++++++++++++++++++++++++++++



    public Element toElement()
    {
        return this.toElement("Favorite", null);

    } // +++++++++++++++++++++++++++++++++++++

    public Element toElement(String elementName)
    {
        return this.toElement(elementName, null);

    } // +++++++++++++++++++++++++++++++++++++

    public Element toElement(String elementName, Map options)
    {
        // Wraps the entries, in set order, under the fixed element names Favorites and Favorite.
        return ElementableUtils.toElement("Favorites", favorites.iterator(),
                                          "Favorite");
    }

    public String toXmlString()
    {
        // Differs from toString only in the last boolean passed to ElementableUtils.
        return ElementableUtils.toString(this, "FavoriteSet", true, true);
    }

    public String toString()
    {
        return ElementableUtils.toString(this, "FavoriteSet", true, false);
    }


} // end class FavoriteSet
