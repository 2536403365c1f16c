/*
 * Lets an edited comment be submitted as wiki markup. When Struts binds that parameter, the setter
 * converts the markup to editor form, using the page id and comment id from the request as
 * context, and stores the result as the inherited content the superclass saves. getTitle gives the
 * owning page's title in URL form for the view.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.pages.actions.EditCommentAction;

import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapper;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;
import de.calbezo.confluence.plugins.apc.util.APCConstants;
import de.calbezo.confluence.plugins.apc.util.APCUtils;
import de.calbezo.confluence.plugins.apc.util.AbstractPageUtils;
import de.calbezo.confluence.plugins.apc.util.ContentRepresentation;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@AnonymousSiteAccess
public class APCEditCommentAction extends EditCommentAction {
    private APCUtils               apcUtils;
    private StrutsWrapper          strutsWrapper;

    @StrutsParameter
    public void setWikiMarkupContent(final String wikiMarkupContent) {
        // Both ids come from raw request parameters; either one that is not a decimal long makes
        // Long.parseLong throw before any content is set.
        final long pageId = Long.parseLong(strutsWrapper.getValueForRequestParameter(APCConstants.PARAM_PAGE_ID));
        final long commentId = Long.parseLong(strutsWrapper.getValueForRequestParameter(APCConstants.PARAM_COMMENT_ID));
        // The markup is wrapped without layout, and the conversion receives the comment id in
        // addition to the page id.
        final ContentRepresentation contentRepresentation = ContentRepresentation
                .createWithoutLayout(wikiMarkupContent);
        // This overwrites any editor content already bound.
        super.setWysiwygContent(apcUtils.convertWikiMarkupToWysiwyg(contentRepresentation, pageId, commentId));
    }

    public void setApcUtils(final APCUtils apcUtils) {
        this.apcUtils = apcUtils;
    }

    public void setStrutsWrapperFactory(final StrutsWrapperFactory strutsWrapperFactory) {
        this.strutsWrapper = strutsWrapperFactory.getStrutsWrapper();
    }

    public String getTitle() {
        return AbstractPageUtils.getTitleForUrl(getPage());
    }
}
