/*
 * Edits a blog post whose new content comes from request parameters. validate builds a content
 * representation, converts it from wiki markup to editor form with the page id from the request,
 * and then runs the inherited validation. doEdit then either saves through the superclass or, when
 * no representation was built, returns ERROR with a localized message. validate must therefore run
 * before doEdit.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.pages.actions.EditBlogPostAction;

import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapper;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;
import de.calbezo.confluence.plugins.apc.util.APCConstants;
import de.calbezo.confluence.plugins.apc.util.APCUtils;
import de.calbezo.confluence.plugins.apc.util.ContentRepresentation;

@AnonymousSiteAccess
public class APCEditBlogPostAction extends EditBlogPostAction {
    private APCUtils               apcUtils;
    /**
     * Null before validate and whenever the parameters yield no representation; doEdit checks it.
     */
    private ContentRepresentation  contentRepresentation;
    private String                 unexpectedError;
    private StrutsWrapper          strutsWrapper;

    @Override
    public void validate() {
        // Unlike the page actions, the id is parsed before the content check, so a non-numeric
        // page id throws NumberFormatException even when no representation is present.
        final long id = Long.parseLong(strutsWrapper.getValueForRequestParameter(APCConstants.PARAM_PAGE_ID));
        contentRepresentation = apcUtils.getContentRepresentationFromRequestParameters(strutsWrapper.getParameterMap());
        if (contentRepresentation != null) {
            super.setWysiwygContent(apcUtils.convertWikiMarkupToWysiwyg(contentRepresentation, id));
        }
        super.validate();
    }

    @Override
    public String doEdit() {
        // ERROR bypasses super.doEdit, leaving the stored post unchanged; the message text is read
        // through getUnexpectedError.
        if (contentRepresentation == null) {
            unexpectedError = getText("de.calbezo.confluence.plugins.apc.messages.edit.save.unexpected-error");
            return ERROR;
        }
        return super.doEdit();
    }

    public String getUnexpectedError() {
        return unexpectedError;
    }

    public void setApcUtils(final APCUtils apcUtils) {
        this.apcUtils = apcUtils;
    }

    public void setStrutsWrapperFactory(final StrutsWrapperFactory strutsWrapperFactory) {
        this.strutsWrapper = strutsWrapperFactory.getStrutsWrapper();
    }
}
