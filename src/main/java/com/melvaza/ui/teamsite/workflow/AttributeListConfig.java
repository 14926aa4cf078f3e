/*
 * Holds an ordered list of attribute configs, along with an id and a resource bundle name, and
 * exposes them as a UI container. Plain iteration returns every attribute in the order it was
 * added. The context-aware iterator and the id lookup both pass items through the authorization
 * manager, so their callers see permission-checked results. toString writes out the id, the bundle
 * and each attribute in order.
 */
package com.melvaza.ui.teamsite.workflow;

import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.widget.config.UIContainer;
import com.melvaza.ui.base.widget.config.UIElement;

import java.util.Iterator;
import java.util.LinkedList;

public class AttributeListConfig implements UIContainer
{
    /**
     * Untyped list: getItemByID casts each element to UIElement, so anything stored here must be
     * one or that lookup throws ClassCastException.
     */
    private final LinkedList attributes = new LinkedList();
    private String id = null;
    private String resourceBundle = null;

    public String getId()
    {
        return id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public String getResourceBundle()
    {
        return resourceBundle;
    }

    public void setResourceBundle(final String resourceBundle)
    {
        this.resourceBundle = resourceBundle;
    }

    public void addAttribute(final AttributeConfig attr)
    {
        attributes.add(attr);
    }

    /* (non-Javadoc)
     * @see com.melvaza.ui.base.widget.config.UIContainer#iterator()
     */
    public Iterator iterator()
    {
        return attributes.iterator();
    }

    public Iterator iterator(final ContextSet contextSet)
    {
        final AuthorizationManager authMgr = AuthorizationManager.instance();
        // Wraps the unfiltered iterator so that the authorization manager checks each item against
        // the given contexts; which items are dropped is decided there.
        return authMgr.getCheckedIterator(iterator(), contextSet);
    }

    public UIElement getItemByID(final String id, final ContextSet contextSet)
    {
        final AuthorizationManager authMgr = AuthorizationManager.instance();
        for (final Iterator it = iterator(); it.hasNext();)
        {
            final UIElement item = (UIElement) it.next();
            // Ids match case-insensitively. Items whose permission result is IS_NEVER_ALLOWED are
            // passed over, and the first remaining match wins.
            if (item.getId().equalsIgnoreCase(id)
                    && authMgr.isPermittedObject(item, contextSet) != AuthorizationManager.IS_NEVER_ALLOWED)
            {
                return item;
            }
        }
        // Returns null when nothing matches, including when every item with that id is never
        // allowed.
        return null;
    }

    public String toString()
    {
        final StringBuffer result = new StringBuffer(getClass().getName() + "{");
        result.append("id:").append(getId()).append(",");
        result.append("resourceBundle:").append(getResourceBundle()).append(",");
        result.append("attributes:[");

        for (final Iterator it = iterator(); it.hasNext();)
        {
            // Every attribute is followed by a comma, so two items a and b produce
            // "attributes:[a,b,]}" and an empty list produces "attributes:[]}".
            result.append(it.next()).append(",");
        }

        return result.append("]}").toString();
    }
}
