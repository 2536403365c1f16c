/*
 * Creates a blog post from request parameters. validate builds a content representation from them,
 * converts it from wiki markup to editor form using the request's space key, and then runs the
 * inherited validation. doAdd depends on validate having run first: when no representation was
 * built, it stops with an error message instead of adding the post. getCancelRedirectUrl leads
 * back to the space's blog post list.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.pages.actions.CreateBlogPostAction;
import com.atlassian.confluence.util.HtmlUtil;

import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapper;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;
import de.calbezo.confluence.plugins.apc.util.APCConstants;
import de.calbezo.confluence.plugins.apc.util.APCUtils;
import de.calbezo.confluence.plugins.apc.util.ContentRepresentation;

import java.nio.charset.StandardCharsets;

@AnonymousSiteAccess
public class APCCreateBlogPostAction extends CreateBlogPostAction {
    private APCUtils               apcUtils;
    private StrutsWrapper          strutsWrapper;
    /**
     * Set only in validate; null both before validate runs and when the request parameters yield
     * no representation.
     */
    private ContentRepresentation  contentRepresentation;
    private String unexpectedError;

    @Override
    public void validate() {
        final String spaceKeyParam = strutsWrapper.getValueForRequestParameter(APCConstants.PARAM_SPACE_KEY);
        // When this returns null, the editor content is left as bound by the superclass and only
        // doAdd reacts to it.
        contentRepresentation = apcUtils.getContentRepresentationFromRequestParameters(strutsWrapper.getParameterMap());
        if (contentRepresentation != null) {
            // The conversion context here is the space key, whereas the page and comment actions
            // pass numeric ids.
            super.setWysiwygContent(apcUtils.convertWikiMarkupToWysiwyg(contentRepresentation, spaceKeyParam));
        }
        super.validate();
    }

    @Override
    public String doAdd() throws Exception {
        // The message is read from the text key and exposed through getUnexpectedError; returning
        // ERROR skips the superclass, so no post is stored.
        if (contentRepresentation == null) {
            unexpectedError = getText("de.calbezo.confluence.plugins.apc.messages.edit.save.unexpected-error");
            return ERROR;
        }
        return super.doAdd();
    }

    public String getUnexpectedError() {
        return unexpectedError;
    }

    public String getCancelRedirectUrl() {
        // The inherited space must be set. The key is URL-encoded as UTF-8, so a key "DEV" yields
        // viewblogposts.action?spaceKey=DEV.
        return "viewblogposts.action?spaceKey=" + HtmlUtil.urlEncode(space.getKey(), StandardCharsets.UTF_8);
    }

    public void setApcUtils(final APCUtils apcUtils) {
        this.apcUtils = apcUtils;
    }

    public void setStrutsWrapperFactory(final StrutsWrapperFactory strutsWrapperFactory) {
        this.strutsWrapper = strutsWrapperFactory.getStrutsWrapper();
    }
}
