// Stand-in for the host application's API (the host is not available here): creates a page from the form: title, space, body in editor format and parent (fromPageId), and keeps the form's labels for subclasses to save; doAdd stores it through the PageManager (which publishes the create event) and then runs afterAdd. Only the members this project calls.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

/**
 * The space is resolved lazily and cached: setSpaceKey clears it and resolves it again, first by
 * key through the SpaceService, then from the page fromPageId. validate checks the space, create
 * permission for the type newContent returns, and a trimmed title that titleTaken reports free.
 * doAdd returns INPUT on any error; otherwise it stores a null body as empty, sets a parent only
 * for a Page in the same space, saves the content and returns afterAdd's result.
 */
public class CreatePageAction extends AbstractPageAction {

    protected String wysiwygContent;
    protected Space space;
    protected FormatConverter formatConverter = new FormatConverter();
    protected SpaceService spaceService;
    private String spaceKey;
    private String title;
    private long fromPageId;
    private String labelsString;

    @Override
    public void validate() {
        super.validate();
        if (getSpace() == null) {
            addActionError("space.not.found", getSpaceKey());
        } else if (permissionManager != null
                && !permissionManager.hasCreatePermission(getAuthenticatedUser(), space, newContent().getClass())) {
            addActionError(getText("not.permitted.description"));
        }
        if (title == null || title.trim().isEmpty()) {
            addFieldError("title", getText("page.title.empty"));
        } else if (space != null && titleTaken(title.trim())) {
            addFieldError("title", getText("page.title.exists"));
        }
    }

    public String doAdd() throws Exception {
        if (hasErrors()) {
            return INPUT;
        }
        AbstractPage content = newContent();
        content.setTitle(title.trim());
        content.setSpace(getSpace());
        content.setBodyAsString(formatConverter.convertToStorageFormat(wysiwygContent == null ? "" : wysiwygContent,
                new PageContext(space.getKey())));
        content.setCreator(getAuthenticatedUser());
        content.setLastModifier(getAuthenticatedUser());
        if (content instanceof Page && fromPageId != 0 && pageManager != null) {
            Page parent = pageManager.getPage(fromPageId);
            if (parent != null && space.equals(parent.getSpace())) {
                ((Page) content).setParent(parent);
            }
        }
        pageManager.saveContentEntity(content);
        setPage(content);
        return afterAdd();
    }

    // Runs after the new content was stored.
    protected String afterAdd() {
        return SUCCESS;
    }

    protected AbstractPage newContent() {
        return new Page();
    }

    protected boolean titleTaken(String newTitle) {
        return pageManager != null && pageManager.getPage(space.getKey(), newTitle) != null;
    }

    // The space of spaceKey, else the space of the page fromPageId.
    @Override
    public Space getSpace() {
        if (space == null && spaceKey != null && spaceService != null) {
            space = spaceService.getKeySpaceLocator(spaceKey).getSpace();
        }
        if (space == null && fromPageId != 0 && pageManager != null) {
            AbstractPage from = pageManager.getAbstractPage(fromPageId);
            space = from != null ? from.getSpace() : null;
        }
        return space;
    }

    public String getWysiwygContent() {
        return wysiwygContent;
    }

    @StrutsParameter
    public void setWysiwygContent(String wysiwygContent) {
        this.wysiwygContent = wysiwygContent;
    }

    public String getSpaceKey() {
        return space != null ? space.getKey() : spaceKey;
    }

    @StrutsParameter
    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
        this.space = null;
        getSpace();
    }

    public String getTitle() {
        return title;
    }

    @StrutsParameter
    public void setTitle(String title) {
        this.title = title;
    }

    public long getFromPageId() {
        return fromPageId;
    }

    @StrutsParameter
    public void setFromPageId(long fromPageId) {
        this.fromPageId = fromPageId;
    }

    public String getLabelsString() {
        return labelsString;
    }

    @StrutsParameter
    public void setLabelsString(String labelsString) {
        this.labelsString = labelsString;
    }

    public void setFormatConverter(FormatConverter formatConverter) {
        this.formatConverter = formatConverter;
    }

    public void setSpaceService(SpaceService spaceService) {
        this.spaceService = spaceService;
    }
}
