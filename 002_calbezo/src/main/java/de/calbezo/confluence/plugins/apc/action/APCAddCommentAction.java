/*
 * Lets a comment be submitted as wiki markup: the setter converts the markup to editor (WYSIWYG)
 * form, using the page id from the request as context, and stores it as the action's content.
 * Validation and saving share one cached CreateCommentCommand. That command targets the attachment
 * when attachmentId is non-zero and the page otherwise. Struts calls the parameter setters first,
 * then validate, then execute. On a POST, execute either goes back to input, shows a preview, or
 * creates the comment, records its id and can add a page watch for the current user.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.content.service.CommentService;
import com.atlassian.confluence.content.service.comment.CreateCommentCommand;
import com.atlassian.confluence.core.actions.ServiceBackedActionHelper;
import com.atlassian.confluence.mail.notification.NotificationManager;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.actions.AddCommentAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapper;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;
import de.calbezo.confluence.plugins.apc.util.APCConstants;
import de.calbezo.confluence.plugins.apc.util.APCUtils;
import de.calbezo.confluence.plugins.apc.util.AbstractPageUtils;
import de.calbezo.confluence.plugins.apc.util.ContentRepresentation;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts2.interceptor.parameter.StrutsParameter;

@AnonymousSiteAccess
public class APCAddCommentAction extends AddCommentAction {
    private APCUtils                    apcUtils;
    private NotificationManager         notificationManager;
    private StrutsWrapper               strutsWrapper;
    private CommentService              commentService;
    /**
     * Zero means the comment belongs to the page; any other value is passed to the comment service
     * as the content id instead of the page id, and also switches validate to the command-based
     * check.
     */
    private long                        attachmentId;
    private boolean                     watchPageAfterComment;
    /**
     * Filled only after execute has created a comment; before that, or on the back and preview
     * paths, it stays 0.
     */
    private long                        commentId;
    /**
     * Built lazily by getAddCommentCommand and reused, so a command created during validate is the
     * one executed later.
     */
    private CreateCommentCommand        createCommentCommand;

    @StrutsParameter
    public void setWikiMarkupContent(final String wikiMarkupContent) {
        // The page id comes from the raw request parameter; a value that is not a decimal long
        // makes Long.parseLong throw NumberFormatException before any content is set.
        final long id = Long.parseLong(strutsWrapper.getValueForRequestParameter(APCConstants.PARAM_PAGE_ID));
        final ContentRepresentation contentRepresentation = ContentRepresentation
                .createWithoutLayout(wikiMarkupContent);
        // This replaces the inherited wysiwygContent, which is the text getAddCommentCommand hands
        // to the comment service.
        super.setWysiwygContent(apcUtils.convertWikiMarkupToWysiwyg(contentRepresentation, id));
    }

    @Override
    @PermittedMethods({ HttpMethod.POST })
    public String execute() throws Exception {
        // Back is checked before preview, so a request carrying both returns INPUT; neither of
        // these two paths builds or runs a command.
        if (StringUtils.isNotEmpty(back)) {
            return INPUT;
        } else if (StringUtils.isNotEmpty(preview)) {
            updateXHtmlContent();
            setInPreview(true);
            return "preview";
        } else {
            updateXHtmlContent();
            // If validate already built the command (attachment case), this returns that cached
            // instance with the content it captured then.
            final CreateCommentCommand command = getAddCommentCommand();
            command.execute();
            final Comment comment = command.getComment();
            commentId = comment.getId();
            // The watch is always added on getPage(), even when the comment was made on an
            // attachment.
            if (watchPageAfterComment) {
                notificationManager.addContentNotification(getAuthenticatedUser(), getPage());
            }
            return SUCCESS;
        }
    }

    public long getCommentId() {
        return commentId;
    }

    public String getTitle() {
        return AbstractPageUtils.getTitleForUrl(getPage());
    }

    @Override
    public void validate() {
        // Zero keeps the inherited validation. Otherwise the attachment command is checked, and
        // its errors are copied onto this action through ServiceBackedActionHelper.
        if (attachmentId == 0) {
            super.validate();
        } else {
            if (!getAddCommentCommand().isValid()) {
                new ServiceBackedActionHelper(getAddCommentCommand()).addValidationErrors(this);
            }
        }
    }

    private CreateCommentCommand getAddCommentCommand() {
        // created once and cached so validation and execution share the same command
        if (createCommentCommand == null) {
            if (attachmentId == 0) {
                // Each command gets a fresh random UUID. Because the command is cached, one
                // request produces one UUID even though getAddCommentCommand is called several
                // times.
                createCommentCommand = commentService.newCreateCommentFromEditorCommand(getPageId(), super.getParentId(), wysiwygContent, UUID.randomUUID());
            } else {
                createCommentCommand = commentService.newCreateCommentFromEditorCommand(attachmentId, super.getParentId(), wysiwygContent, UUID.randomUUID());
            }
        }
        return createCommentCommand;
    }

    public long getAttachmentId() {
        return attachmentId;
    }

    @StrutsParameter
    public void setAttachmentId(long attachmentId) {
        this.attachmentId = attachmentId;
    }

    @StrutsParameter
    public void setWatchPageAfterComment(boolean watchPageAfterComment) {
        this.watchPageAfterComment = watchPageAfterComment;
    }

    public void setNotificationManager(final NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    @Override
    public void setCommentService(CommentService commentService) {
        // The service is passed to the superclass and also kept locally, because
        // getAddCommentCommand calls it directly.
        super.setCommentService(commentService);
        this.commentService = commentService;
    }

    public void setApcUtils(final APCUtils apcUtils) {
        this.apcUtils = apcUtils;
    }

    public void setStrutsWrapperFactory(final StrutsWrapperFactory strutsWrapperFactory) {
        // The wrapper is fetched once at injection time and used for every later request-parameter
        // lookup.
        this.strutsWrapper = strutsWrapperFactory.getStrutsWrapper();
    }
}
