package com.melvaza.ui.teamsite.workflow;

import com.melvaza.sharedutils100.codec.XMLEntityCodec;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is a helper class for building the xml query string of the WFQueryBean object
 */
public class WFQueryBuilderHelper {
	/**
	 * Builds the vars attribute listing the custom attribute keys, or an empty string if there are none.
	 */
	public static String getQueryCustomAttributeSection(Set customAttrKeys){
		// Returns "" for a null or empty set. Any exception prints its trace and returns null, so
		// callers must handle null as well as "". Keys {a,b} give ` vars="a,b"`, in the set's
		// iteration order. The leading space lets it follow another attribute directly.
		try{
			StringBuffer query = new StringBuffer();						
			if(customAttrKeys!=null && customAttrKeys.size()!=0){				
				Iterator keys = customAttrKeys.iterator();
				query.append(" vars=\"");
		        while (keys.hasNext())
		        {        
		        	query.append(XMLEntityCodec.encode((String)keys.next()));
		        	if(keys.hasNext())
		        		query.append(",");			        	
		        }
		        query.append("\"");
			}			
			return query.toString();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}		
	}
	
	/**
	 * Get the getData section of the query.
	 * Use getData if it is set ("t" or "f"). If it is not, return a comma-separated list
	 * of the variables in the vars set. Falls back to "t" if the result is empty.
	 */
	public static String getQueryGetDataSection(Boolean getData, Set vars)
	{
		// Example: getData TRUE gives "t", FALSE gives "f". With getData null and vars {x,y} the
		// result is "x,y". Null vars, or vars that join to an empty string, give "t".
		String getDataVal = null;
		if(getData==null){
			StringBuffer query = new StringBuffer();
			if(vars!=null){
				Iterator keys = vars.iterator();
			    while (keys.hasNext()){        
			    	String value = (String)keys.next();
			    	query.append(XMLEntityCodec.encode(value));
			    	if(keys.hasNext())
			        	query.append(",");
			    }
			    getDataVal = query.toString();
			}
		}else
			getDataVal = getData.booleanValue()? "t":"f"; 
	    
	    if(getDataVal==null || getDataVal.length()<=0)
	    	getDataVal = "t";	    
		return getDataVal;
	}

	/**
	 * get the filter section of the query
	 * Return empty string if the filters map is null or size 0
	 * if size 1, the single filter is wrapped only in <filter>
	 * if size >1 return 
	 * <filter>
	 *   <and>
	 *     one or more of either <var key="keyname" value="keyvalue"> 
	 *     or <description v="bla bla..."> 
	 *   </and>
	 * </filter> 
	 * @return a string concatenated for the filter section of the query string
	 */
	public static String getQueryFilterSection(Map filters)
	{
		StringBuffer query = new StringBuffer();	    
	    // A null map is treated the same as an empty one.
	    int nFilters = (filters == null ? 0 : filters.size());
	    if (nFilters > 0)
	    {
	    	query.append("<filter>");

	    	// put in an AND if we have more than one filter:
	    	if (nFilters > 1)
	    		query.append("<and>");        

	      Iterator keys = filters.keySet().iterator();

	      while (keys.hasNext())
	      {        
	        String rawKey = (String)keys.next();
	        String key = XMLEntityCodec.encode( rawKey );
	        // Map values must be Strings; any other type throws ClassCastException here.
	        String value = XMLEntityCodec.encode( (String)filters.get(rawKey) );
	
	        // Look for the description so we can put it into the <description> field:        
	        if (String.valueOf("description").equals(key))
	        { 
	          query.append("<description v=\"");
	          query.append(value);
	          query.append("\"/>");
	        }
	        else
	        { 
		          query.append("<var key=\"");
		          query.append(key);
		          query.append("\" value=\"");
		          query.append(value);
		          query.append("\"/>");
	        }
	      }
	
	      if (nFilters > 1)
	        query.append("</and>");
	
	      query.append("</filter>");	        
	    }	    
		return query.toString();
	}
	
	/**
	 * Get an OR section of the query, such as task types or task states.
	 * Return empty string if the list is null or empty.
	 * Each value produces <key v="value" />; with more than one value
	 * the elements are wrapped in <or>...</or>.
	 */
	public static String getQueryORSection(String key, Set list){
		// Example: key "state" with {a,b} gives <or><state v="a" /><state v="b" /></or>. A single
		// value gives just <state v="a" />.
		if(list==null || list.size()==0)
			return "";
		StringBuffer listSection = new StringBuffer();
		Iterator listArray = list.iterator();

		// put in an OR if we have more than one:
		if (list.size() > 1)
			listSection.append("<or>");

	    while (listArray.hasNext())
	    {    
	    	listSection.append("<");
	    	listSection.append(XMLEntityCodec.encode(key));
	    	listSection.append(" v=\"");
	    	listSection.append(XMLEntityCodec.encode((String)listArray.next()));
	    	listSection.append("\" />");
	    }

	    if (list.size() > 1)
	    	listSection.append("</or>");
		
	    return listSection.toString();
	}

	/**
	 * Get a boolean section of the query.
	 * Return empty string if the status is null,
	 * <key/> if true, and <not><key/></not> if false.
	 */
	public static String getQueryBooleanSection(String key, Boolean status){
		// The key is encoded before the null check, so a null status still encodes the key.
		key = XMLEntityCodec.encode(key);
		if(status == null)
			return "";
		if(status.booleanValue())
			return "<" + key + "/>";
		else if(status.booleanValue()==false)
			return "<not><"+key+"/></not>";
		return "";
	}

	public static String getQueryActivationTimeSection(String value) {
		value = XMLEntityCodec.encode(value);
		// The value gets "0000" appended for gteq and "2359" for lteq. For example, v yields
		// gteq="v0000" lteq="v2359".
		return "<activationtime gteq=\""+value+"0000\" lteq=\""+value+"2359\" />";
	}
}
