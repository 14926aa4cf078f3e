package com.melvaza.ui.teamsite.filesys;

import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.widget.ListviewTag;
import com.melvaza.ui.base.widget.ViewcolumnTag;

import java.util.Iterator;

/**
 * GetPagedListColumn
 *
 * This class has couple of static methods that will look up the type of the
 * column after parsing the custom XYZ( name ) variable if any.
 */
public class GetPagedListColumn 
{

    /**
     * This is a utility class, no need to instantiate.
     */
    private GetPagedListColumn() 
    {
    }


    /*
     * pass in a string custom extendedAttribute(YYY).ZZZ . outcome is YYY;
     * without extendedAttribute( the part before the first '.' is returned
     */
    public static String getCustomVariableName(String custom) 
    {
        // Example: "extendedAttribute(title).value" gives "title", "name.size" gives "name", and
        // "name" comes back unchanged. A null argument throws NullPointerException.
        int l_index = custom.indexOf("extendedAttribute(");
        int l_index2 = custom.indexOf('.');

        if ( l_index != -1 ) 
        {
            if ( l_index2 != -1 ) 
            {
                // The end index l_index2 - 1 drops the character just before the first '.', which
                // is expected to be the closing ')'.
                custom = custom.substring(l_index + "extendedAttribute(".length(), l_index2 - 1);
            } 
            else 
            {
                // With no '.', the last character is dropped, on the assumption that the string
                // ends in ')'.
                custom = custom.substring(l_index + "extendedAttribute(".length(), custom.length() - 1);
            }
        } 
        else 
        {
            if ( l_index2 == -1 )
            {
                return custom;
            }
            custom = custom.substring(0, l_index2);
        }

        return custom;

    }
    
    /**
     * @param sortBy     the property name to look for
     * @param contextSet the context set used to iterate the columns
     * @param cfg        the list view configuration
     * @return the type of the matching column, or null if none matches
     */
    public static String getColumnType(String sortBy, ContextSet contextSet, ListviewTag cfg) 
    {
        // A null configuration yields null, the same as a configuration with no matching column.
        if (cfg != null) 
        {
            Iterator columns = cfg.iterator(contextSet);
            String custom = null;
            ViewcolumnTag column = null;

            while (columns.hasNext()) 
            {
                column = (ViewcolumnTag) columns.next();
                custom = column.getProperty();

                // Columns without a property are skipped. The first column whose parsed name
                // matches sortBy, ignoring case, decides the type.
                if (custom != null) 
                {
                    custom = getCustomVariableName(custom);

                    if (custom.equalsIgnoreCase(sortBy)) 
                    {
                        return column.getType();
                    }

                }

            }
        }

        return null;
    }

}
