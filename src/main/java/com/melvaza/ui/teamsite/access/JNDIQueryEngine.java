/*
 * Runs an LDAP subtree search over JNDI with a simple bind. baseDn is split into its dc
 * components, which go into the provider URL, and its other components, which become the search
 * base. Each result's full DN is built and logged at debug level only. QueryLdap returns null on
 * every path. NamingExceptions are logged rather than thrown, and the enumeration and context are
 * closed in finally.
 */
package com.melvaza.ui.teamsite.access;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JNDIQueryEngine {

	private static final Log LOGGER = LogFactory
			.getLog(JNDIQueryEngine.class);

	public String[] QueryLdap(String baseDn, String providerUrl,
			String securityPrincipal, String password, String query) {

		// The parser always returns two entries: the dc components first, then all other
		// components, either of which may be an empty string.
		String[] dnvalues = parseBaseDnForSearchAndBaseDN(baseDn);

		String provUrl = "ldap://" + providerUrl + "/" + dnvalues[0];

		Hashtable env = new Hashtable();
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, provUrl);
		env.put(Context.SECURITY_PRINCIPAL, securityPrincipal);
		env.put(Context.SECURITY_CREDENTIALS, password);

		DirContext context = null;
		NamingEnumeration<SearchResult> enumeration = null;
		try {
			context = new InitialDirContext(env);
			SearchControls ctrl = new SearchControls();
			// Subtree scope returns entries at every depth below the search base, not just its
			// direct children.
			ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);

			if (dnvalues.length == 2)
				enumeration = context.search(dnvalues[1], query, ctrl);
			else
				enumeration = context.search("", query, ctrl);

			while (enumeration.hasMore()) {

				if (LOGGER.isDebugEnabled()) LOGGER
						.debug("==================================Start of a Record ========================");

				// Obtain a search result from the enumeration.
				SearchResult result = enumeration.next();

				// 'SearchResult#getName' returns the name relative to the search base.
				String dn = result.getName().length() == 0 ? baseDn : result.getName() + "," + baseDn;
				// The DN is the result's name relative to the search base joined with the whole
				// baseDn. For example, "cn=ann" becomes "cn=ann,ou=People,dc=example,dc=com", and
				// an empty relative name gives baseDn itself.
				if (LOGGER.isDebugEnabled()) LOGGER.debug("DN:::::::   " + dn);

				if (LOGGER.isDebugEnabled()) LOGGER
						.debug("=================================End of a Record===============================");
			}

		} catch (NamingException ex) {
			LOGGER.error(ex);
		} finally {
			// The enumeration is closed before the context it came from. Each close has its own
			// catch, so a failure in one does not skip the other.
			if (enumeration != null) {
				try {
					enumeration.close();
				} catch (NamingException ex) {
					LOGGER.error(ex);
				}
			}
			if (context != null) {
				try {
					context.close();
				} catch (NamingException ex) {
					LOGGER.error(ex);
				}
			}
		}
		return null;
	}
	
	/**
	 * Strips parentheses, splits on commas, and sorts each component by whether its attribute
	 * before "=" is "dc", ignoring case. Order is kept within each group. For example,
	 * "(ou=A,dc=x,ou=B)" gives ["dc=x", "ou=A,ou=B"].
	 */
	private String[] parseBaseDnForSearchAndBaseDN(String dns)
	{
		dns = dns.replace("(", "");
		dns = dns.replace(")", "");
		// StringTokenizer drops empty tokens, so doubled or trailing commas add no blank
		// components.
		StringTokenizer strtok = new StringTokenizer(dns,",");
		ArrayList<String> dnList = new ArrayList<String>();
		ArrayList<String> ouList = new ArrayList<String>();
		
		while(strtok.hasMoreTokens())
		{
			String tok = strtok.nextToken();
			StringTokenizer  equalTok = new StringTokenizer(tok,"=");
			String  start = equalTok.nextToken();
			// A component with no "=" has its whole text as the attribute, so it is not "dc" and
			// goes to the second list.
			if(start.equalsIgnoreCase("dc"))
			{
				dnList.add(tok);
			}else
			{
				ouList.add(tok);
			}
		}
		
		StringBuilder sb = new StringBuilder();
		
		String[] dnarray = dnList.toArray(new String[dnList.size()]);
		for(int i = 0; i< dnarray.length; i++)
		{
			sb.append(dnarray[i]);
			// A comma is added only between components, and an empty list joins to "".
			if(i + 1 != dnarray.length) sb.append(",");
		}
		String finaldclist = sb.toString();
		sb = null;
		sb = new StringBuilder();
		String[] ouarray = ouList.toArray(new String[ouList.size()]);
		for(int i = 0; i< ouarray.length; i++)
		{
			sb.append(ouarray[i]);
			if(i + 1 != ouarray.length) sb.append(",");
		}
		String finalOuList = sb.toString();
		return new String[]{finaldclist,finalOuList};
	}
}
