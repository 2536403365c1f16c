// Stand-in for the host application's API (the host is not available here): keeps the page templates in memory; global templates belong to no space. Only the members this project calls, plus save for the host.
package com.atlassian.confluence.pages.templates;

import java.util.ArrayList;
import java.util.List;

public class PageTemplateManager {

    private final List<PageTemplate> globalTemplates = new ArrayList<>();
    private long lastId;

    // Stores a global template; a new one gets an id.
    public synchronized void savePageTemplate(PageTemplate template) {
        if (template.getId() == 0) {
            template.setId(++lastId);
        } else {
            lastId = Math.max(lastId, template.getId());
        }
        if (!globalTemplates.contains(template)) {
            globalTemplates.add(template);
        }
    }

    public synchronized List<PageTemplate> getGlobalPageTemplates() {
        return new ArrayList<>(globalTemplates);
    }
}
