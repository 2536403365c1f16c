// Stand-in for the host application's API (the host is not available here): the context a conversion or a macro runs in. Only the members this project calls.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.renderer.PageContext;

public interface ConversionContext {

    PageContext getRenderContext();
}
