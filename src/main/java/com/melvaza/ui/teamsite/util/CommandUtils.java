/*
 * Finds one CSNode to act on by trying sources in a fixed order: the current object itself, the
 * first element of the current object when it is an array, the current node held by a
 * CurrentNodeContext, and the first node of a CSNodeContext. The first hit is returned, or null if
 * no source yields a node; each step logs at debug level what it found.
 */
package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandUtils
{
    private static final Log LOGGER = LogFactory.getLog( CommandUtils.class );

    /**
     * Only static methods are offered, so instances are not created.
     */
    private CommandUtils()
    {
    }

    /**
     * contextSet is not touched when currentObject already supplies a node, but it must be
     * non-null otherwise, since findContext is called on it.
     */
    public static CSNode getFirstNode(ContextSet contextSet, Object currentObject)
    {
        if(currentObject != null)
        {
            if(currentObject instanceof CSNode )
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("getFirstNode(): found CSNode from currentObject. " + ((CSNode) currentObject));
                }

                return (CSNode)currentObject;
            }
            else if(currentObject instanceof Object[])
            {
                Object[] objects = (Object[])currentObject;
                
                // Only element zero is examined: an array like {"x", node} yields no node here,
                // and the search moves on to the contexts.
                if ( !ArrayUtils.isEmpty( objects ) && objects[0] instanceof CSNode )
                {
                    if (LOGGER.isDebugEnabled())
                    {
                        LOGGER.debug("getFirstNode(): found CSNode from an array within currentObject. " + ((CSNode) objects[0]));
                    }
                    
                    return (CSNode)objects[0];
                }
                else
                {
                    if (LOGGER.isDebugEnabled())
                    {
                        LOGGER.debug("getFirstNode(): found an unknown object from an array within currentObject. " + (ArrayUtils.isEmpty( objects ) ? null : objects[0]));
                    }                    
                }
            }
            else 
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("getFirstNode(): found an unknown object from currentObject. " + currentObject);
                }
            }
        }
        
        // A CurrentNodeContext without a current node does not end the search; it falls through to
        // CSNodeContext.
        CurrentNodeContext cnCtx = (CurrentNodeContext)contextSet.findContext(CurrentNodeContext.class);
        if (cnCtx != null)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("getFirstNode(): found CurrentNodeContext.");
            }

            CSNode node = cnCtx.getCurrentNode();
            if (node != null)
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("getFirstNode(): found CSNode from CurrentNodeContext. " + node);
                }

                return node;
            }
        }
        
        CSNodeContext csnCtx = (CSNodeContext)contextSet.findContext(CSNodeContext.class);
        if (csnCtx != null)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("getFirstNode(): found CSNodeContext.");
            }

            CSNode[] nodes = csnCtx.getNodes();
            // An empty or null node array is treated like a missing context, leading to the null
            // result below.
            if ( !ArrayUtils.isEmpty( nodes ) )
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("getFirstNode(): found CSNode from CSNodeContext. " + nodes[0]);
                }
                
                return nodes[0];                                
            }
        }

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("getFirstNode(): CSNode is not found in currentObject, CurrentNodeContext, "
                         + "or CSNodeContext, returning null.");
        }
        
        // Callers must handle null, which is returned when no source yields a node.
        return null;        
    }
    
}
