package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.common.query.CSAttributeCase;
import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.common.query.CSMatchesConstraint;
import com.melvaza.cssdk.common.query.CSOrConstraint;
import com.melvaza.cssdk.common.query.CSOrderAttribute;
import com.melvaza.cssdk.common.query.CSOrderBy;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.common.query.CSSelectorAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * This class wraps the query of CSUsers and CSGroup. It builds the query XML from
 * selected attributes, matches constraints and order by attributes.
 * 
 * @see CSGroupQuery
 * @see CSUserQuery
 */
public abstract class CSPrincipalQuery{
	
	
	/** Attribute on both group and user that refers to user Id or group name. Note that this is a constant string.*/
	public static final String NAME = "name";
	/** Attribute on both group and user that refers to User displayname. Note that this is a constant string.*/
	public static final String DISPLAY_NAME = "displayname";
	/** Attribute on both group and user that refers to description. Note that this is a constant string.*/
	public static final String DESCRIPTION = "description";
	/** Attribute on group that refers to TSGroupId. Note that this is a constant string  */
	public static final String TS_GROUP_ID = "tsgroupid";
	/** Attribute on user that refers to User email address. Note that this is a constant string.*/
	public  static final String EMAIL = "email";
	/** Attribute on user that refers to Preferredui. Note that this is a constant string.*/
	public static final String PREFERRED_UI = "preferredui";
	/** Attribute on user that refers to tsuserid. Note that this is a constant string*/
	public static final String TS_USER_ID = "tsuserid";
	/** Attribute on user that refers to user kind. Note that this is a constant string*/
	public static final String USER_KIND = "userkind";
	/** Attribute on user that refers to user master. Note that this is a constant string*/
	public static final String IS_MASTER = "ismaster";
	
	
	/** Set of common attributes on the principals the query can be performed. */
	private static final HashSet commonAttributes = new HashSet(); 
	
	static {
		// These three are valid for every subclass. Any other attribute must be accepted by
		// isValidChildAttribute.
		commonAttributes.add(NAME);
		commonAttributes.add(DISPLAY_NAME);
		commonAttributes.add(DESCRIPTION);
	}
	
	/** The locale used to sort the query */
	private Locale locale = null; 

	/** The attributes to be selected, keyed by attribute name */
	private final HashMap selectors = new HashMap();
	
	/**
	 * The predicates that are used on the query 
	 */
	private ArrayList predicates = null;
	
	/**
	 * The order by attributes for the  query
	 */
	private ArrayList orderings = null;
		
	/**
	 * Creates a new instance of CSPrincipalQuery
	 * @param locale The locale required to sort the query
	 * 
	 */
	CSPrincipalQuery(Locale locale) {
		//Keep the locale for the sorting
		this.locale = locale;		
	}
	
	/**
	 * Creates a new instance of CSPrincipalQuery
	 * @param locale The locale required to sort the query
	 * @param defaultQuery Indicator that indicates if the default query should contain common attributes.
	 * 
	 */
	CSPrincipalQuery(Locale locale, boolean defaultQuery) {
		this(locale);
		//Add common attributes
		 Iterator iter = commonAttributes.iterator();
		 
		 while (defaultQuery && iter.hasNext()) {
		        this.addSelector((String)iter.next());		        
		 }
	}

	/**
	 * Adds an attribute to be selected. Depending upon the attribute name this may be a common attribute in the query
	 * or an attribute on a child. Invalid or already selected attributes are ignored.
	 * @param name The name of the attribute to be selected 
	 * @see addMatchesConstraint
	 * @see addOrderBy
	 */
	public void addSelector(String name){
		// Attributes that are neither common nor accepted by the subclass are dropped without
		// notice; for example, email never enters a CSGroupQuery.
		if (!isValidAttribute(name)) {
			return;
		}
		// A repeated name keeps the first selector, so there is one selector per attribute.
		if (!this.selectors.containsKey(name)) {
			this.selectors.put(name, new CSSelectorAttribute(name,CSInfoType.STANDARD,null, -1));
		}		
	}
	

	/**
	 * Adds a matches predicate for the query. 
	 *
	 * @param matchesAttr
	 *            attribute which requires <code>subString</code>. Depending upon
	 *            the attribute name this may be a common attribute in the query, 
	 *            or an attribute on a child. If the attribute is not valid
	 *            for this query, it is ignored.
	 * @param subString
	 *            sub string used for filtering
	 * @param attrCase
	 *            indicates whether the search should take into account case.
	 * @see addSelector
	 */
	public void addMatchesConstraint(String matchesAttr, String subString,
			CSAttributeCase attrCase) {
		if (!isValidAttribute(matchesAttr)) {
			return;
		}
		// Created on first use; a null list means no predicate.
		if (this.predicates == null){
			this.predicates = new ArrayList();				
		}
		// Several predicates are joined with OR in getQueryXML, so each one added widens the
		// result.
		this.predicates.add(new CSMatchesConstraint(matchesAttr, subString, attrCase));						
	}
	
	/**
	 * Adds an order by clause for the query. 
	 *
	 * @param attr
	 *            The attribute name. Depending upon
	 *            the attribute name this may be a common attribute in the query, 
	 *            or an attribute on a child. If the attribute is not valid
	 *            for this query, it is ignored.
	 * @param ascending Indicates whether the ascending order by should be applied
	 * 
	 * @see addSelector
	 */
	public void addOrderBy(String attr, boolean ascending) {
		if (!isValidAttribute(attr)) {
			return;
		}
		if (this.orderings== null){
			this.orderings = new ArrayList();				
		}
		// Ordering is always case-insensitive and uses the locale from the constructor. Orderings
		// apply in the order added.
		this.orderings.add(new CSOrderAttribute(attr,CSInfoType.STANDARD,null, this.locale, CSAttributeCase.INSENSITIVE, ascending));
					
	}
	
	/**
	 * Returns if this attribute is a valid one for this query
	 * @param name The name of the attribute
	 * @return
	 */
	private boolean isValidAttribute(String name){
		return isValidCommonAttribute(name) || isValidChildAttribute(name);
	}

	/**
	 * Returns whether this is a valid common of a principal
	 * @param name The name of the attribute
	 * @return
	 */
	private boolean isValidCommonAttribute(String name){
		return commonAttributes.contains(name);
	}
	
	/**
	 * Returns whether this is a valid attribute on the child
	 * @param name The name of the attribute
	 * @return
	 */
	protected abstract boolean isValidChildAttribute(String name);
	
	/**
	 * Returns the query in a XML format to be used in the querying of principals
	 * @return
	 */
	public String getQueryXML() {
		// No selectors gives null, even if predicates or orderings were added.
		if (this.selectors.size() == 0){
			//No selection attributes specified
			return null;
		}

		CSSelector selector = null;
		CSConstraint constraint = null;
		CSOrderBy orderBy = null;
		
		// Selector order follows HashMap iteration, not the order of the addSelector calls.
		selector =
            new CSSelector(
                (CSSelectorAttribute[]) selectors.values().toArray(
                    new CSSelectorAttribute[selectors.size()]));
		
		if ( (this.predicates != null) && (this.predicates.size() != 0)) {
			CSMatchesConstraint[] constraints = (CSMatchesConstraint[])this.predicates.toArray(new CSMatchesConstraint[this.predicates.size()]);
			// A single predicate is used on its own rather than wrapped in an OR.
			if (this.predicates.size() > 1){
				constraint = new CSOrConstraint(constraints);
			} else {
				constraint = constraints[0];
			}
		}	
		
		if  ((this.orderings != null) && (this.orderings.size() != 0)) {
			orderBy = new CSOrderBy((CSOrderAttribute[])this.orderings.toArray(new CSOrderAttribute[this.orderings.size()]));
		}
		
        return new CSQuery(selector, constraint, orderBy).toString();
        
	}

}
