// Stand-in for the host application's API (the host is not available here): knows the installed plug-ins, which of them are enabled, and their module instances, as the host registers them. Only the members this project calls, plus the host's register/enable/disable methods.
package com.atlassian.plugin;

import com.atlassian.plugin.predicate.ModuleOfClassPredicate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginAccessor {

    private static final class PluginEntry {
        private boolean enabled;
        private final List<Object> modules = new ArrayList<>();
    }

    private final Map<String, PluginEntry> plugins = new LinkedHashMap<>();

    /** Installs a plug-in (or changes whether an installed one is enabled). */
    public synchronized void registerPlugin(String pluginKey, boolean enabled) {
        plugins.computeIfAbsent(pluginKey, key -> new PluginEntry()).enabled = enabled;
    }

    /** Adds a module instance to an installed plug-in. */
    public synchronized void addModule(String pluginKey, Object module) {
        PluginEntry entry = plugins.get(pluginKey);
        if (entry == null) {
            throw new IllegalArgumentException("No plugin installed with key " + pluginKey);
        }
        entry.modules.add(module);
    }

    public synchronized void enablePlugin(String pluginKey) {
        entry(pluginKey).enabled = true;
    }

    public synchronized void disablePlugin(String pluginKey) {
        entry(pluginKey).enabled = false;
    }

    private PluginEntry entry(String pluginKey) {
        PluginEntry entry = plugins.get(pluginKey);
        if (entry == null) {
            throw new IllegalArgumentException("No plugin installed with key " + pluginKey);
        }
        return entry;
    }

    public synchronized boolean isPluginEnabled(String pluginKey) {
        PluginEntry entry = pluginKey == null ? null : plugins.get(pluginKey);
        return entry != null && entry.enabled;
    }

    public synchronized <M> List<M> getEnabledModulesByClass(Class<M> moduleClass) {
        return getModules(new ModuleOfClassPredicate<>(moduleClass));
    }

    public synchronized <M> List<M> getModules(ModuleOfClassPredicate<M> predicate) {
        List<M> result = new ArrayList<>();
        for (PluginEntry entry : plugins.values()) {
            if (!entry.enabled) {
                continue;
            }
            for (Object module : entry.modules) {
                if (predicate.matches(module)) {
                    result.add(predicate.getModuleClass().cast(module));
                }
            }
        }
        return result;
    }
}
