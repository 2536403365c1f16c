// Stand-in for the host application's API (the host is not available here): creates a blog post in a space from the form, as CreatePageAction does for pages; its posting date is the day it is stored. Only the members this project calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;

import java.util.Calendar;

public class CreateBlogPostAction extends CreatePageAction {

    @Override
    protected AbstractPage newContent() {
        return new BlogPost();
    }

    // Blog post titles need only differ from the space's other posts of the same day.
    @Override
    protected boolean titleTaken(String newTitle) {
        if (pageManager == null) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return pageManager.getBlogPost(space.getKey(), newTitle, today) != null;
    }
}
