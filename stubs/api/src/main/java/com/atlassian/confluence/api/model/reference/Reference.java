// Stand-in for the host application's API (the host is not available here): a reference from one service-model object to another, by its id properties (e.g. a space by "key"). Only the members this project calls, plus factories for the host.
package com.atlassian.confluence.api.model.reference;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reference {

    private static final Reference EMPTY = new Reference(false, Collections.emptyMap());

    private final boolean exists;
    private final Map<String, Object> idProperties;

    private Reference(boolean exists, Map<String, Object> idProperties) {
        this.exists = exists;
        this.idProperties = Collections.unmodifiableMap(new LinkedHashMap<>(idProperties));
    }

    public static Reference empty() {
        return EMPTY;
    }

    public static Reference to(String idProperty, Object value) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put(idProperty, value);
        return new Reference(true, properties);
    }

    public static Reference of(Map<String, Object> idProperties) {
        return new Reference(true, idProperties);
    }

    public boolean exists() {
        return exists;
    }

    public Map<String, Object> getIdProperties() {
        return idProperties;
    }
}
