package com.melvaza.ui.teamsite.access;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * This class wraps the query of CSGroup and allows querying on the 
 * TSGroupId attribute of a group.
 * @see CSPrincipalQuery
 */
public class CSGroupQuery extends CSPrincipalQuery{
	/** Attribute on group that referes to TSGroupId. Note that this is a constant string  */
	public static final String TS_GROUP_ID = "tsgroupid";
	
	/** Set of attributes on the principals the query can be performed */
	private static final HashSet groupAttributes = new HashSet(); 
	static {
		// The only child attribute a group query accepts. Anything else outside the common set is
		// dropped by the query methods.
		groupAttributes.add(TS_GROUP_ID);		
	}

	/**
	 * Creates a new instance of CSGroupQuery
	 * @param locale The locale required to sort the query
	 */
	CSGroupQuery(Locale locale) {
		// No selectors are added, so getQueryXML returns null until addSelector is called.
		super(locale);
	}

	/**
	 * Creates a new instance of CSGroupQuery
	 * @param locale The locale required to sort the query
	 * @param defaultQuery indicates whether the default query should be a part of this query
	 */
	CSGroupQuery(Locale locale, boolean defaultQuery) {
		super(locale, defaultQuery);
		 //Add selectors for the ts group id attributes
		 Iterator iter = groupAttributes.iterator();
		 
		 // This addSelector takes effect only because isValidChildAttribute accepts tsgroupid.
		 // Without it, addSelector would drop the attribute.
		 while (iter.hasNext()) {
		        this.addSelector((String)iter.next());		        
		 }
	}

	/* (non-Javadoc)
	 * @see com.melvaza.ui.teamsite.access.CSPrincipalQuery#isValidChildAttribute(java.lang.String)
	 */
	protected boolean isValidChildAttribute(String name) {
		
			return groupAttributes.contains(name);
		
	}


	
}
