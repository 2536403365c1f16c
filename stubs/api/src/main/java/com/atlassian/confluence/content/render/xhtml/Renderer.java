// Stand-in for the host application's API (the host is not available here): turns the stored body of a piece of content into the HTML shown to the reader; the host supplies the real one. Only the members this project calls.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;

public interface Renderer {

    String render(ContentEntityObject content);
}
