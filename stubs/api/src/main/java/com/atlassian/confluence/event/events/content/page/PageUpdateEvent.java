// Stand-in for the host application's API (the host is not available here): published after a page was updated and saved. Only the members this project calls.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

public class PageUpdateEvent {

    private final Object source;
    private final Page page;

    public PageUpdateEvent(Object source, Page page) {
        this.source = source;
        this.page = page;
    }

    public Object getSource() {
        return source;
    }

    public Page getPage() {
        return page;
    }
}
