// Stand-in for the host application's API (the host is not available here): hands out the host's service instances to a plug-in's Spring configuration. The host registers each instance first; asking for one that is not registered fails.
package com.atlassian.plugins.osgi.javaconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OsgiServices {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private OsgiServices() {
    }

    public static <T> void register(Class<T> serviceClass, T service) {
        if (serviceClass == null || service == null) {
            throw new IllegalArgumentException("serviceClass and service must not be null");
        }
        SERVICES.put(serviceClass, serviceClass.cast(service));
    }

    public static void unregister(Class<?> serviceClass) {
        SERVICES.remove(serviceClass);
    }

    public static <T> T importOsgiService(Class<T> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        if (service == null) {
            throw new IllegalStateException("No service registered for " + serviceClass.getName());
        }
        return serviceClass.cast(service);
    }
}
