// Stand-in for the host application's API (the host is not available here): lists the attachments of a page or blog post. Only the members this project calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;

import java.util.ArrayList;
import java.util.List;

public class ViewPageAttachmentsAction extends AbstractPageAction {

    public List<Attachment> getAttachments() {
        AbstractPage page = getPage();
        return page != null ? new ArrayList<>(page.getAttachments()) : new ArrayList<>();
    }
}
