// Stand-in for the host application's API (the host is not available here): base of web-item conditions: the host calls init with the descriptor's parameters and shouldDisplay with the context map; subclasses decide from a web-interface context built from that map.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.DefaultWebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

import java.util.Map;

public abstract class BaseConfluenceCondition {

    public void init(Map<String, String> params) {
    }

    public boolean shouldDisplay(Map<String, Object> context) {
        return shouldDisplay(DefaultWebInterfaceContext.createFrom(context));
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext context);
}
