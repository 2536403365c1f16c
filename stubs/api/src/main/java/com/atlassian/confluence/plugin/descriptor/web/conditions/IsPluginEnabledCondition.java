// Stand-in for the host application's API (the host is not available here): shows a web item only while the plug-in named by the "plugin-key" parameter is enabled.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginParseException;

import java.util.Map;

public class IsPluginEnabledCondition extends BaseConfluenceCondition {

    private PluginAccessor pluginAccessor;
    private String pluginKey;

    public void setPluginAccessor(PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }

    @Override
    public void init(Map<String, String> params) {
        pluginKey = params == null ? null : params.get("plugin-key");
        if (pluginKey == null || pluginKey.isEmpty()) {
            throw new PluginParseException("The plugin-key parameter is required");
        }
    }

    @Override
    protected boolean shouldDisplay(WebInterfaceContext context) {
        return pluginAccessor != null && pluginAccessor.isPluginEnabled(pluginKey);
    }
}
