// Stand-in for the host application's API (the host is not available here): the static component registry. The host registers its components by name; autowiring calls a bean's setters with the component named like the property or, failing that, the single component that fits the setter's type. Only the members this project calls.
package com.atlassian.spring.container;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ContainerManager {

    private static final Map<String, Object> COMPONENTS = new ConcurrentHashMap<>();

    private ContainerManager() {
    }

    public static void registerComponent(String name, Object component) {
        if (component == null) {
            COMPONENTS.remove(name);
        } else {
            COMPONENTS.put(name, component);
        }
    }

    public static void clear() {
        COMPONENTS.clear();
    }

    public static Object getComponent(String name) {
        return COMPONENTS.get(name);
    }

    public static <T> T getComponent(String name, Class<T> type) {
        Object component = COMPONENTS.get(name);
        return type.isInstance(component) ? type.cast(component) : null;
    }

    public static void autowireComponent(Object bean) {
        if (bean == null) {
            return;
        }
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().length() <= 3 || !method.getName().startsWith("set")
                    || method.getParameterCount() != 1 || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            Object component = findComponent(Introspector.decapitalize(method.getName().substring(3)), type);
            if (component != null) {
                try {
                    method.invoke(bean, component);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot autowire " + method, e);
                }
            }
        }
    }

    private static Object findComponent(String property, Class<?> type) {
        Object byName = COMPONENTS.get(property);
        if (type.isInstance(byName)) {
            return byName;
        }
        // By type only for the host's own types, never for plain JDK types such as String or Map.
        if (type.isPrimitive() || type == Object.class || type.getName().startsWith("java.")) {
            return null;
        }
        List<Object> matches = new ArrayList<>();
        for (Object component : COMPONENTS.values()) {
            if (type.isInstance(component) && !matches.contains(component)) {
                matches.add(component);
            }
        }
        return matches.size() == 1 ? matches.get(0) : null;
    }
}
