package com.melvaza.ui.teamsite.util.message;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.sharedutils100.codec.URLUTF8Codec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Publishes TeamSite client file system events to the event log.
 * 
 */
public class TeamSiteMessagePublisher extends FileMessagePublisher
{
    ////////////////////////////////////////////////////////////////////////////
    /// Constants 
    ////////////////////////////////////////////////////////////////////////////

	public static final String TIMESTAMP_ATTR = "timestamp";
	public static final String USER_ATTR = "user";
	public static final String ROLE_ATTR = "role";
	public static final String NAME_ATTR = "name";
	public static final String AREA_ATTR = "area";
	public static final String PATH_ATTR = "path";
	public static final String DESTINATION_ATTR = "Destination";
	public static final String DESTINATION_VALUE = "TeamSite%5FUser";
	
	public static final String EVENT_FILE = "TeamSiteClientEvents";
   
	private static TeamSiteMessagePublisher instance = null;
	
	public static synchronized TeamSiteMessagePublisher getInstance()
	{
		// The instance is created on first use, and its constructor opens the event log file.
		if(instance == null)
		{
			instance = new TeamSiteMessagePublisher();
		}
		return instance;
	}
	
    /**
     * Creates the publisher on the TeamSite client event log.
     */
    protected TeamSiteMessagePublisher()
    {    	
    }
    
    /**
     * Construct and publish a message for a file system event.
     * @param eventName the name of the event
     * @param user the user invoking the event
     * @param role the role of the user
     * @param vpath the vpath of the event
     * @param eventArgs event specific parameters that the event needs to publish. Each key becomes a separate parameter in the format key=value
     */
    public void publishFileSystemEvent(String eventName, String user, String role, 
    		CSVPath vpath, Map eventArgs)
    {
    	// The message is a query-string-like list of key=value pairs joined by "&". Built-in
    	// values are URL-encoded, for example "timestamp=1700000000000&user=jdoe&...".
    	StringBuffer buffer = new StringBuffer();
    	
    	buffer.append(TIMESTAMP_ATTR).append("=");
    	buffer.append(String.valueOf(System.currentTimeMillis()));
    	buffer.append("&" + USER_ATTR + "=" + URLUTF8Codec.encodeString(user));
    	buffer.append("&" + ROLE_ATTR + "=" + URLUTF8Codec.encodeString(role));
    	buffer.append("&" + NAME_ATTR + "=" + URLUTF8Codec.encodeString(eventName));
    	buffer.append("&" + AREA_ATTR + "=" + URLUTF8Codec.encodeString(vpath.getPathNoServer().getArea().toString()));    	
    	// The path always starts with "/", which is written before the encoded area-relative path.
    	buffer.append("&" + PATH_ATTR + "=/" + URLUTF8Codec.encodeString(vpath.getAreaRelativePath().toString()));
    	// DESTINATION_VALUE is already percent-encoded, so it is appended as is.
    	buffer.append("&" + DESTINATION_ATTR + "=" + DESTINATION_VALUE);
    	if(eventArgs != null)
    	{
    		// Extra pairs follow the map's iteration order, which is unspecified for a HashMap.
    		Iterator iter = eventArgs.keySet().iterator();
    		while(iter.hasNext())
    		{
    			String key = (String)iter.next();
    			String value = (String)eventArgs.get(key);
    			// Keys are appended without encoding, so they must already fit the format. Both
    			// keys and values must be Strings.
    			buffer.append("&" + key + "=" + URLUTF8Codec.encodeString(value));
    		}
    	}
    	
        publish(buffer.toString());    	
    }

    /**
     * Construct and publish a message for a file system event.
     * @param eventName the name of the event
     * @param user the user invoking the event
     * @param role the role of the user
     * @param vpath the vpath of the event
     */
    public void publishFileSystemEvent(String eventName, String user, String role, CSVPath vpath)
    {
    	publishFileSystemEvent(eventName, user, role, vpath, (Map)null);
    }
    
    /**
     * Construct and publish a message for a file system event.
     * @param eventName the name of the event
     * @param user the user invoking the event
     * @param role the role of the user
     * @param vpath the vpath of the event
     * @param args event specific {key, value} pairs that the event needs to publish. Each key becomes a separate parameter in the format key=value
     */
    public void publishFileSystemEvent(String eventName, String user, String role, 
    		CSVPath vpath, String[][] args)
    {
    	// Null args are treated the same as having no extra pairs.
    	if(args == null)
    	{
    		publishFileSystemEvent(eventName, user, role, vpath);
    		return;
    	}
    	
    	Map argMap = new HashMap();
    	for(int i = 0; i < args.length; ++i)
    	{
    		String[] arg = args[i];
    		// Each row needs at least two entries and extra entries are ignored. If a key repeats,
    		// the later row wins.
    		String key = arg[0];
    		String value = arg[1];
    		
    		argMap.put(key, value);
    	}
    	
    	publishFileSystemEvent(eventName, user, role, vpath, argMap);
    }

    /**
     * {@inheritDoc}
     */
    protected String getFilePath()
    {
    	// This goes through the shared static path cache in FileMessagePublisher.
    	return getFilePath(EVENT_FILE);
    }
}
