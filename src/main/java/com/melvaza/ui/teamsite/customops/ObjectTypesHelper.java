/*
 * Turns a list of object type names into one integer mask by OR-ing the bit values kept in a
 * static name-to-mask table. The table is filled once when the class loads.
 */
package com.melvaza.ui.teamsite.customops;

import java.util.HashMap;
import java.util.Map;

public class ObjectTypesHelper {
    
    /**
     * Null or empty input gives 0, and repeated names change nothing because OR is idempotent;
     * {"store","branch"} gives 4|8 = 12. A name missing from the table yields null, and intValue()
     * then throws NullPointerException.
     */
    public static int getTypesMask(String[] types) {
        int mask = 0;
        
        if(types!=null && types.length >= 1) {
            for(int i=0; i<types.length; i++) {
                mask |= ((Integer)objectTypes.get(types[i])).intValue();
            }
        }
        
        return mask;
    }
    
    /**
     * Matches the fourteen entries put below and is used only as the initial map capacity.
     */
    static final int SIZE_OF_TYPES = 14; 
    private static Map objectTypes = new HashMap(SIZE_OF_TYPES);
    
    // object type name -> operation target bit mask
    static {
        objectTypes.put("global", new Integer(1));
        objectTypes.put("server", new Integer(2));
        objectTypes.put("store", new Integer(4));
        objectTypes.put("branch", new Integer(8));
        objectTypes.put("edition", new Integer(16));
        objectTypes.put("workarea", new Integer(64));
        objectTypes.put("staging", new Integer(32));
        // 1920 equals 128|256|512|1024, the folder, simplefile, symlink and hole values combined,
        // so "file" sets all four of those bits at once.
        objectTypes.put("file", new Integer(1920));
        objectTypes.put("folder", new Integer(128));
        objectTypes.put("symlink", new Integer(512));
        objectTypes.put("hole", new Integer(1024));
        objectTypes.put("task", new Integer(4096));
        objectTypes.put("job", new Integer(2048));
        objectTypes.put("simplefile", new Integer(256));
    }
    
}
