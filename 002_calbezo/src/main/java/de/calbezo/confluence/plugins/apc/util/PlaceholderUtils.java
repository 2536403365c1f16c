/*
 * Stores, reads and removes one object per content id in the HTTP session. The session belongs to
 * the request the Struts wrapper returns at call time, so these methods only work while a request
 * is being served.
 */
package de.calbezo.confluence.plugins.apc.util;

import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapper;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;

public class PlaceholderUtils
{
    private final StrutsWrapper strutsWrapper;

    public PlaceholderUtils(StrutsWrapperFactory strutsWrapperFactory)
    {
        this.strutsWrapper = strutsWrapperFactory.getStrutsWrapper();
    }

    public Object getObject(Long contentId)
    {
        return strutsWrapper.getRequest().getSession().getAttribute(getPlaceholderKeyForContent(contentId));
    }

    public void setObject(Long contentId, Object value)
    {
        strutsWrapper.getRequest().getSession().setAttribute(getPlaceholderKeyForContent(contentId), value);
    }

    public void removeObject(Long contentId)
    {
        strutsWrapper.getRequest().getSession().removeAttribute(getPlaceholderKeyForContent(contentId));
    }

    /**
     * The key is the CONTENT_ID prefix followed by the id, so id 42 gives the prefix plus "42". A
     * null id gives the suffix "null".
     */
    private String getPlaceholderKeyForContent(Long contentId)
    {
        return APCConstants.CONTENT_ID + contentId;
    }
}
