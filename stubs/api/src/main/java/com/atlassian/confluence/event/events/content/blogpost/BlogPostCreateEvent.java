// Stand-in for the host application's API (the host is not available here): published after a blog post was created and saved. Only the members this project calls.
package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;

public class BlogPostCreateEvent {

    private final Object source;
    private final BlogPost blogPost;

    public BlogPostCreateEvent(Object source, BlogPost blogPost) {
        this.source = source;
        this.blogPost = blogPost;
    }

    public Object getSource() {
        return source;
    }

    public BlogPost getBlogPost() {
        return blogPost;
    }
}
