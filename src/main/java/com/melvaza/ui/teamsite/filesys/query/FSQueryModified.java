/*
 * Builds the content-store query text for nodes whose last modifier is a given user, keeping only
 * names that match the directory contents filter regex. Nodes of kind 2 are left out unless they
 * are flagged as empty directories not in staging. The three conditions are ANDed in
 * getConstraint, and getQueryXML combines them with the inherited select and sort attributes into
 * a CSQuery whose string form is returned.
 */
package com.melvaza.ui.teamsite.filesys.query;

import com.melvaza.cssdk.common.query.CSAndConstraint;
import com.melvaza.cssdk.common.query.CSAttributeCase;
import com.melvaza.cssdk.common.query.CSComparisonConstraint;
import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSMatchesConstraint;
import com.melvaza.cssdk.common.query.CSOperator;
import com.melvaza.cssdk.common.query.CSOrConstraint;
import com.melvaza.cssdk.common.query.CSOrderAttribute;
import com.melvaza.cssdk.common.query.CSOrderBy;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.common.query.CSSelectorAttribute;
import com.melvaza.ui.teamsite.filesys.context.DirectoryContentsFilterContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This construct returns a list of nodes that were last modified by the user,
 * leaving out directories unless they are empty and not in staging.
 */
public class FSQueryModified extends FSQuery
{
  /**
   * Built once per instance and reused for every query. The OR passes a node whose kind is not 2,
   * the kind NodeLinkTag shows as a directory, or whose isEmptyDirNotInStaging is T. An empty
   * unstaged directory of kind 2 is therefore still listed.
   */
  final CSConstraint notDir = new CSComparisonConstraint(
                                                "kind", null, null, null, null, CSOperator.NOT_EQUALS, "2");
  final CSConstraint notEmptyDir = new CSComparisonConstraint(
                                                "isEmptyDirNotInStaging", null, null, null, null, CSOperator.EQUALS, "T");
  final CSConstraint[] dirFilterArr = { notDir, notEmptyDir };
  final CSConstraint dirFilterConstraint = new CSOrConstraint( dirFilterArr );

  public FSQueryModified( final Locale l )
  {
    super( l );
  }

  public String getQueryXML( String user )
  {
    CSSelectorAttribute[] selectAttrs = getSelectAttrs();
    CSOrderAttribute[] orderbyAttrs = getOrderbyAttrs( sortKeys );
    CSConstraint constraint = getConstraint( user );
    
    CSOrderBy orderby = new CSOrderBy( orderbyAttrs );
    CSSelector selector = new CSSelector( selectAttrs );
    CSQuery query = new CSQuery( selector, constraint, orderby );
    return query.toString();
  }

  private CSConstraint getConstraint( String user )
  {

    DirectoryContentsFilterContext dcfc = new DirectoryContentsFilterContext();
    String filter = dcfc.getFilterRegex();
    CSConstraint nameConstraint =  new CSMatchesConstraint( "name", filter, null );
    List andList = new ArrayList(2);
    andList.add( dirFilterConstraint );
    andList.add( nameConstraint );

    // With a null user the last-modifier condition is dropped, so any node that passes the
    // directory and name conditions is returned.
    if ( user != null )
      andList.add( new CSComparisonConstraint( "lastModifier", null, null, null,
                                               CSAttributeCase.INSENSITIVE, CSOperator.EQUALS, user ) );

    return new CSAndConstraint( (CSConstraint[])andList.toArray( new CSConstraint[2] ) );
  }
}
