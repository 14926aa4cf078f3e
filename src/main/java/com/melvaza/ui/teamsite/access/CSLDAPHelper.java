/*
 * Static helpers that turn directory objects from the principal manager into the UI's LDAPUser and
 * LDAPGroup beans, and that handle database names and base DN strings. getLDAPUsers and
 * getLDAPGroup drain a group's iterator into arrays. getBaseDnsAndOuList splits a database's DN
 * base into its non-OU and OU parts, while shouldQueryLDAP and getRemainingPart compare a group
 * URL with a base DN. No state is shared.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSLDAPDatabase;
import com.melvaza.cssdk.access.CSLDAPGroup;
import com.melvaza.cssdk.access.CSNewUser;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUserDatabase;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CSLDAPHelper {
	
	/**
	 * recursive goes straight to getUsers; each item is cast to CSNewUser and copied as display
	 * name, uid from getName, and email.
	 */
	public static LDAPUser[] getLDAPUsers(CSLDAPGroup group , boolean recursive) throws CSException{
		ArrayList toPassUsers = new ArrayList();
		CSIterator iterator = group.getUsers(recursive);
		while(iterator.hasNext()) {
			CSNewUser user = (CSNewUser) iterator.next();
			LDAPUser userToPass = new LDAPUser();
			userToPass.setDisplayName(user.getDisplayName());
			userToPass.setUid(user.getName());
			userToPass.setEmail(user.getEmailAddress());
			toPassUsers.add(userToPass);	
		}
		
		// An empty iterator gives an empty array, not null.
		return (LDAPUser[])toPassUsers.toArray(new LDAPUser[toPassUsers.size()]);
	}
	
	public static LDAPGroup[] getLDAPGroup(CSLDAPGroup group) throws CSException{
		CSIterator iterator = group.getSubGroups();
		ArrayList toPassGroup = new ArrayList();
		while(iterator.hasNext()) {
			CSLDAPGroup subgroup = (CSLDAPGroup) iterator.next();
			// The group name is a DN such as "CN = name, OU = Groups, DC = ...";
			// the value of its first part is used as the group's name and display name.
			String name = subgroup.getName();
			String[]parts=name.split(",");
			// A value such as "CN=a=b" keeps only "a", and a first part without "=" makes
			// tolook[1] throw ArrayIndexOutOfBoundsException.
			String[]tolook=parts[0].split("=");
			LDAPGroup topass = new LDAPGroup();
			topass.setDisplayName(tolook[1]);
			topass.setName(tolook[1]);
			topass.setLdapUrl(name);
			toPassGroup.add(topass);
		}
		return (LDAPGroup[])toPassGroup.toArray(new LDAPGroup[toPassGroup.size()]);
	}
	
	public static String[] getBaseDnsAndOuList(CSUserDatabase database)throws CSException{
		// The cast requires an LDAP database, and any other type throws ClassCastException;
		// parentheses are stripped before splitting on commas.
		String dns = ((CSLDAPDatabase)database).getDNBase();
		dns = dns.replace("(","");
		dns = dns.replace(")","");
		StringTokenizer strtok = new StringTokenizer(dns,",");
		ArrayList dnList = new ArrayList();
		ArrayList ouList = new ArrayList();
		while(strtok.hasMoreTokens()){
			String tok = strtok.nextToken();
			 StringTokenizer equalTok = new StringTokenizer(tok,"=");
			 // Only the key before "=" is compared, case-insensitively: "(ou=Sales,dc=ex,dc=com)"
			 // gives "dc=ex,dc=com" and "ou=Sales", while a token like " ou=Sales" has key " ou"
			 // and lands in the DN list.
			 String start = equalTok.nextToken();
			if(start.equalsIgnoreCase("ou")){
				ouList.add(tok);
			}else{
				dnList.add(tok);
			}
		}
		
		// Tokens are rejoined with commas in their original order, and an empty list gives an
		// empty string.
		StringBuilder sb = new StringBuilder();
		String[]dnarray = (String[])dnList.toArray(new String[dnList.size()]);
		for(int i = 0 ;i <dnarray.length; i++){
			sb.append(dnarray[i]);
			  if((i+1)!=dnarray.length){
				  sb.append(",");
			  }
		}
		
		String finaldclist = sb.toString();
		sb=null;
		sb= new StringBuilder();
		
		String[]ouarray = (String[])ouList.toArray(new String[ouList.size()]);
		for(int i = 0 ;i <ouarray.length; i++){
			sb.append(ouarray[i]);
			  if((i+1)!=ouarray.length){
				  sb.append(",");
			  }
		}
		
		String finalOuList = sb.toString();
		
		// Index 0 holds the non-OU parts, index 1 the OU parts.
		return new String[]{finaldclist,finalOuList};
			
	}
	
	/**
	 * The first exact, case-sensitive name match wins; null comes back when none matches.
	 */
	public static CSUserDatabase getDatabaseWithName(CSUserDatabase[]databases , String name)throws CSException{
		for(int i =0 ;i < databases.length ;i++){
			if(databases[i].getName().equals(name)){
				return databases[i];
			}
		}
		return null;
	}
	
	 public static boolean shouldQueryLDAP(String ldap_url , String baseDN){
		//may be baseDn = cn,ou,o,c and ldapurl = cn,ou,o so it should query 
		 // may be ldapurl = cn,ou,o,c && basedn = c then there is nothing after c
		// so it should not query LDAP again
		 if(baseDN.length()>ldap_url.length()){
			 return false;
		 }else{
			 return true;
		 }
	 }
	 
	 public static String getRemainingPart(String ldap_url , String baseDN){
		 if(baseDN.length()>ldap_url.length()){
			 	// When the base DN is longer, the text before the URL's position, minus the one
			 	// character before it, is returned: base DN "ou=a,dc=x" and URL "dc=x" give index
			 	// 5 and "ou=a".
			 	int index = baseDN.indexOf(ldap_url);
			 	// A URL found at index 0 or not found (-1) returns the whole base DN unchanged.
			 	if(index<=0){
			 		return baseDN;
			 	}
			 	String difference = baseDN.substring(0,index-1);
			 	difference.split(",");
			 	return difference;
		 }
		return baseDN;	 
	 }
	 
	 // Returns the display name of the user database with the given name, or an empty string
	 public static String getDisplayNameFromId(String databaseName,CSPrincipalManager pMgr)throws CSException{
		 // Each call fetches the database list again rather than reusing one.
		 CSUserDatabase []databases = pMgr.searchDatabases(1);
		 for(int i=0; i < databases.length; i++){
			 if(databases[i].getName().equals(databaseName)){
				 return databases[i].getDisplayName();
			 }
		 }
		 return new String ("");
	 }
}
