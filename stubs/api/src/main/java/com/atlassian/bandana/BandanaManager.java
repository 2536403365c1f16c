// Stand-in for the host application's API (the host is not available here): stores plug-in settings per (context, key) in memory. Only the members this project calls.
package com.atlassian.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class BandanaManager {

    private final Map<ConfluenceBandanaContext, Map<String, Object>> values = new ConcurrentHashMap<>();

    public void setValue(ConfluenceBandanaContext context, String key, Object value) {
        Map<String, Object> scope = values.computeIfAbsent(scopeOf(context), c -> new ConcurrentHashMap<>());
        if (value == null) {
            scope.remove(key);
        } else {
            scope.put(key, value);
        }
    }

    public Object getValue(ConfluenceBandanaContext context, String key) {
        Map<String, Object> scope = values.get(scopeOf(context));
        return scope == null ? null : scope.get(Objects.requireNonNull(key));
    }

    private static ConfluenceBandanaContext scopeOf(ConfluenceBandanaContext context) {
        return context == null ? new ConfluenceBandanaContext(null) : context;
    }
}
