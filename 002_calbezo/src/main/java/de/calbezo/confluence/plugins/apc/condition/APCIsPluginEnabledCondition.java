package de.calbezo.confluence.plugins.apc.condition;

import com.atlassian.confluence.plugin.descriptor.web.conditions.IsPluginEnabledCondition;
import com.atlassian.plugin.PluginAccessor;

/**
 * Wrapper for the class com.atlassian.confluence.plugin.descriptor.web.conditions.IsPluginEnabledCondition
 * that receives the PluginAccessor through its constructor.
 */
public class APCIsPluginEnabledCondition extends IsPluginEnabledCondition 
{
	/**
	 * The accessor comes in through the constructor, so the condition is usable as soon as it is
	 * built, without setter injection.
	 */
	public APCIsPluginEnabledCondition(final PluginAccessor pluginAccessor)
	{
		super.setPluginAccessor(pluginAccessor);
	}
}
