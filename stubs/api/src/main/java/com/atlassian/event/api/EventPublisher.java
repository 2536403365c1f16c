// Stand-in for the host application's API (the host is not available here): the event bus. It keeps the registered listeners and calls their @EventListener methods whose single parameter accepts the event. Only the members this project calls.
package com.atlassian.event.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventPublisher {

    private static final Logger LOG = Logger.getLogger(EventPublisher.class.getName());

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void register(Object listener) {
        if (listener != null && !isRegistered(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Object listener) {
        listeners.removeIf(l -> l == listener);
    }

    public void publish(Object event) {
        if (event == null) {
            return;
        }
        for (Object listener : listeners) {
            for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(event) && !isOverridden(listener, method)) {
                        invoke(listener, method, event);
                    }
                }
            }
        }
    }

    private boolean isRegistered(Object listener) {
        for (Object l : listeners) {
            if (l == listener) {
                return true;
            }
        }
        return false;
    }

    // A method declared in a superclass and overridden lower down is called once, through the override.
    private boolean isOverridden(Object listener, Method method) {
        if (method.getDeclaringClass() == listener.getClass()) {
            return false;
        }
        for (Class<?> c = listener.getClass(); c != method.getDeclaringClass(); c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod(method.getName(), method.getParameterTypes());
                return true;
            } catch (NoSuchMethodException e) {
                // not overridden at this level
            }
        }
        return false;
    }

    private void invoke(Object listener, Method method, Object event) {
        try {
            method.setAccessible(true);
            method.invoke(listener, event);
        } catch (InvocationTargetException e) {
            LOG.log(Level.WARNING, "Listener " + listener.getClass().getName() + "." + method.getName() + " failed",
                    e.getCause());
        } catch (IllegalAccessException e) {
            LOG.log(Level.WARNING, "Listener " + method + " cannot be called", e);
        }
    }
}
