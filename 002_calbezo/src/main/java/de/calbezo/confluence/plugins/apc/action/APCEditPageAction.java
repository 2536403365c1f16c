/*
 * Edits a page whose new content arrives as request parameters. validate builds a content
 * representation, converts it from wiki markup to editor form with the page id from the request as
 * context, and then runs the inherited validation. doEdit, allowed only for POST, saves through
 * the superclass or returns ERROR with a localized message when validate produced no
 * representation. validate must therefore run first.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.pages.actions.EditPageAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapper;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;
import de.calbezo.confluence.plugins.apc.util.APCConstants;
import de.calbezo.confluence.plugins.apc.util.APCUtils;
import de.calbezo.confluence.plugins.apc.util.ContentRepresentation;

@AnonymousSiteAccess
public class APCEditPageAction extends EditPageAction {
    private APCUtils               apcUtils;
    /**
     * Null before validate and whenever the request parameters yield no representation; doEdit
     * uses it as the gate for saving.
     */
    private ContentRepresentation  contentRepresentation;
    private String unexpectedError;
    private StrutsWrapper          strutsWrapper;

    @Override
    public void validate() {
        contentRepresentation = apcUtils.getContentRepresentationFromRequestParameters(strutsWrapper.getParameterMap());
        final String pageIdParam = strutsWrapper.getValueForRequestParameter(APCConstants.PARAM_PAGE_ID);
        // The page id is parsed only inside this branch, so a missing id matters only when there
        // is content to convert; a non-numeric one throws NumberFormatException.
        if (contentRepresentation != null) {
            setWysiwygContent(apcUtils.convertWikiMarkupToWysiwyg(contentRepresentation, Long.parseLong(pageIdParam)));
        }
        super.validate();
    }

    @Override
    @PermittedMethods({HttpMethod.POST})
    public String doEdit() {
        // ERROR skips super.doEdit, so the stored page is not changed; the message is exposed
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
