/*
 * Builds the content-store query text for nodes locked by a given user, limited to names that
 * match the directory contents filter regex. getQueryXML adds the lock creation date and last
 * modifier to the selected attributes. It takes the inherited select and sort attributes and wraps
 * them, with the constraint from getConstraint, in a CSQuery whose string form is returned.
 */
package com.melvaza.ui.teamsite.filesys.query;

import com.melvaza.cssdk.common.query.CSAndConstraint;
import com.melvaza.cssdk.common.query.CSAttributeCase;
import com.melvaza.cssdk.common.query.CSComparisonConstraint;
import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSMatchesConstraint;
import com.melvaza.cssdk.common.query.CSOperator;
import com.melvaza.cssdk.common.query.CSOrderAttribute;
import com.melvaza.cssdk.common.query.CSOrderBy;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.common.query.CSSelectorAttribute;
import com.melvaza.ui.teamsite.filesys.context.DirectoryContentsFilterContext;

import java.util.ArrayList;
import java.util.Locale;

/**
* Construct the query for listing the user's locks.
* This construct returns a list of nodes that are locked by the user
* and whose names match the directory contents filter.
*/
public class FSQueryLocked extends FSQuery
{
  public FSQueryLocked( final Locale l )
  {
    super( l );
  }

  public String getQueryXML( String user )
  {
    // Added before getSelectAttrs is called so that both attributes can be part of the selector.
    addBasicAttr( "lockCreationDate" );
    addBasicAttr( "lastModifier" );

    CSSelectorAttribute[] selectAttrs = getSelectAttrs();
    CSOrderAttribute[] orderbyAttrs = getOrderbyAttrs( sortKeys );
    CSConstraint constraint = getConstraint( user );

    CSOrderBy orderby = new CSOrderBy( orderbyAttrs );
    CSSelector selector = new CSSelector( selectAttrs );
    CSQuery query = new CSQuery( selector, constraint, orderby );
    return query.toString();
  }

  /**
   * ANDs a case-insensitive lockOwner match with a match of name against the filter regex. With a
   * null user only the name constraint remains, so the list is never empty, which is what the
   * assert checks.
   */
  private CSConstraint getConstraint( String user )
  {

    ArrayList andList = new ArrayList();

    if ( user != null )
      andList.add( new CSComparisonConstraint( "lockOwner", null, null, null,
                                               CSAttributeCase.INSENSITIVE, CSOperator.EQUALS, user ) );

    DirectoryContentsFilterContext dcfc = new DirectoryContentsFilterContext();

    String filter = dcfc.getFilterRegex();
    CSConstraint nameConstraint =  new CSMatchesConstraint( "name", filter, null );

    andList.add( nameConstraint );

    assert( andList.size() != 0 );

    return new CSAndConstraint( (CSConstraint[])andList.toArray( new CSConstraint[0] ) );
  }
}
