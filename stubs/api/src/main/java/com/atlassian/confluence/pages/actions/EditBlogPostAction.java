// Stand-in for the host application's API (the host is not available here): saves a changed blog post, as EditPageAction does for pages. Only the members this project calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;

import java.util.Calendar;

public class EditBlogPostAction extends EditPageAction {

    // Blog post titles need only differ from the space's other posts of the same day.
    @Override
    protected boolean titleTaken(AbstractPage page, String newTitle) {
        if (pageManager == null || newTitle.equals(page.getTitle()) || page.getCreationDate() == null) {
            return false;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(page.getCreationDate());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        BlogPost other = pageManager.getBlogPost(page.getSpaceKey(), newTitle, day);
        return other != null && other != page;
    }
}
