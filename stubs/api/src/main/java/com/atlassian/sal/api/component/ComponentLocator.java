// Stand-in for the host application's API (the host is not available here): looks up the host's components by type from a registry the host fills; an unknown type gives null.
package com.atlassian.sal.api.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ComponentLocator {

    private static final Map<Class<?>, Object> COMPONENTS = new ConcurrentHashMap<>();

    private ComponentLocator() {
    }

    public static <T> void register(Class<T> componentClass, T component) {
        if (componentClass == null || component == null) {
            throw new IllegalArgumentException("componentClass and component must not be null");
        }
        COMPONENTS.put(componentClass, componentClass.cast(component));
    }

    public static void unregister(Class<?> componentClass) {
        COMPONENTS.remove(componentClass);
    }

    public static <T> T getComponent(Class<T> componentClass) {
        Object component = COMPONENTS.get(componentClass);
        return component == null ? null : componentClass.cast(component);
    }
}
