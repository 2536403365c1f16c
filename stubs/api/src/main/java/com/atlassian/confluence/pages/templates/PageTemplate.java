// Stand-in for the host application's API (the host is not available here): a template new pages can start from: title, storage-format content and labels. Only the members this project calls.
package com.atlassian.confluence.pages.templates;

import com.atlassian.confluence.labels.Label;

import java.util.ArrayList;
import java.util.List;

public class PageTemplate {

    private long id;
    private String title;
    private String content;
    private boolean latestVersion = true;
    private final List<Label> labels = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // False for the older versions of a template that was edited.
    public boolean isLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(boolean latestVersion) {
        this.latestVersion = latestVersion;
    }

    public List<Label> getLabels() {
        return labels;
    }
}
