/*
 * Creates a page whose content arrives as request parameters. validate builds a content
 * representation, converts it from wiki markup to editor form using the from-page id parameter as
 * context, and then runs the inherited validation. doAdd, limited to POST, refuses with an error
 * text when validate produced no representation, so validate must run first. After a successful
 * add, the submitted labels string is synchronised onto the new page.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.pages.actions.CreatePageAction;
import com.atlassian.confluence.util.LabelUtil;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapper;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;
import de.calbezo.confluence.plugins.apc.util.APCConstants;
import de.calbezo.confluence.plugins.apc.util.APCUtils;
import de.calbezo.confluence.plugins.apc.util.ContentRepresentation;

@AnonymousSiteAccess
public class APCCreatePageAction extends CreatePageAction {
    private APCUtils               apcUtils;
    /**
     * Null until validate runs, and stays null when the request parameters yield no
     * representation; doAdd uses it as its gate.
     */
    private ContentRepresentation  contentRepresentation;
    private String unexpectedError;

    private StrutsWrapper          strutsWrapper;

    @Override
    @PermittedMethods(HttpMethod.GET)
    protected String afterAdd() {
        String result = super.afterAdd();

        // Labels are synced after the superclass has finished its add work, so getPage() refers to
        // the newly created page; the result of super.afterAdd is returned unchanged.
        LabelUtil.syncState(this.getLabelsString(), labelManager, this.getAuthenticatedUser(), this.getPage());

        return result;
    }

    @Override
    public void validate() {
        // The from-page id is parsed only when a representation exists, so a missing value matters
        // only then; a non-numeric one throws NumberFormatException.
        final String pageIdParam = strutsWrapper.getValueForRequestParameter(APCConstants.PARAM_FROM_PAGE_ID);
        contentRepresentation = apcUtils.getContentRepresentationFromRequestParameters(strutsWrapper.getParameterMap());
        if (contentRepresentation != null) {
            super.setWysiwygContent(apcUtils.convertWikiMarkupToWysiwyg(contentRepresentation, Long.parseLong(pageIdParam)));
        }
        super.validate();
    }

    @Override
    @PermittedMethods({HttpMethod.POST})
    public String doAdd() throws Exception {
        // Returning ERROR here skips super.doAdd, so no page is created; the localized message is
        // read through getUnexpectedError.
        if (contentRepresentation == null) {
            unexpectedError = getText("de.calbezo.confluence.plugins.apc.messages.edit.save.unexpected-error");
            return ERROR;
        }
        return super.doAdd();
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
