// Stand-in for the host application's API (the host is not available here): collects, per request thread, the web-resource contexts a page needs and the page metadata; the host reads and clears them when it renders the page.
package com.atlassian.confluence.plugin.webresource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfluenceWebResourceManager {

    private final ThreadLocal<Set<String>> requiredContexts = ThreadLocal.withInitial(LinkedHashSet::new);
    private final ThreadLocal<Map<String, String>> metadata = ThreadLocal.withInitial(LinkedHashMap::new);

    public void requireResourcesForContext(String context) {
        requiredContexts.get().add(context);
    }

    public void putMetadata(String key, String value) {
        metadata.get().put(key, value);
    }

    public Set<String> getRequiredContexts() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(requiredContexts.get()));
    }

    public Map<String, String> getMetadata() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(metadata.get()));
    }

    /** Forgets what this thread's request required. */
    public void clear() {
        requiredContexts.remove();
        metadata.remove();
    }
}
