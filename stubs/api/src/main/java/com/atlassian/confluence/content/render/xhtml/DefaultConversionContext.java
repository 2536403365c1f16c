// Stand-in for the host application's API (the host is not available here): a conversion context around a page context. Only the members this project calls.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.renderer.PageContext;

public class DefaultConversionContext implements ConversionContext {

    private final PageContext pageContext;

    public DefaultConversionContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    @Override
    public PageContext getRenderContext() {
        return pageContext;
    }
}
