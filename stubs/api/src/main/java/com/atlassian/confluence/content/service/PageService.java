// Stand-in for the host application's API (the host is not available here): finds pages for services. Only the members this project calls.
package com.atlassian.confluence.content.service;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;

public class PageService {

    private PageManager pageManager;

    public void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public PageLocator getIdPageLocator(long pageId) {
        return () -> pageManager != null ? pageManager.getPage(pageId) : null;
    }

    // Finds one page; null when there is none.
    public interface PageLocator {
        Page getPage();
    }
}
