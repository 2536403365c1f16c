/*
 * Converts a comment's XHTML body into wiki markup and keeps track of converted comments in
 * PlaceholderUtils, mirroring APCPageService. getAPCWikiMarkupContent transforms the body, passing
 * the comment's container page when there is one. On success it stores the comment id and its
 * non-transformable elements under the comment id. removeComment drops that entry again by id.
 * Only content without a layout yields markup; everything else returns null.
 */
package de.calbezo.confluence.plugins.apc.service;

import com.atlassian.confluence.core.BodyType;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Comment;

import de.calbezo.confluence.plugins.apc.util.APCConstants;
import de.calbezo.confluence.plugins.apc.util.ContentRepresentation;
import de.calbezo.confluence.plugins.apc.util.PlaceholderUtils;
import de.calbezo.confluence.plugins.apc.util.SFtoWMTransformer;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class  CommentService {
    private final static Logger LOGGER = LoggerFactory.getLogger(CommentService.class);

    private final PlaceholderUtils placeholderUtils;

    private final SFtoWMTransformer theSFtoWMTransformer;

    public CommentService(PlaceholderUtils placeholderUtils, SFtoWMTransformer theSFtoWMTransformer) {
        this.placeholderUtils = placeholderUtils;
        this.theSFtoWMTransformer = theSFtoWMTransformer;
    }

    /**
     * Same shape as the page entry: content id plus the non-transformable elements map, stored
     * under the comment id in the same PlaceholderUtils instance the page service uses.
     */
    private void storeCommentObject(Comment comment, Map<Integer, Node> nonEditableElements) {
        Map<String, Object> commentMap = new HashMap<>();
        commentMap.put(APCConstants.CONTENT_ID, comment.getId());
        commentMap.put(APCConstants.NON_EDITABLE_ELEMENTS, nonEditableElements);

        this.placeholderUtils.setObject(comment.getId(), commentMap);
    }

    /**
     * Removes whatever PlaceholderUtils holds under this id; pair it with the id used when the
     * comment was stored.
     */
    public void removeComment(final long id) {
        this.placeholderUtils.removeObject(id);
    }

    public String getAPCWikiMarkupContent(Comment comment) {
        ContentRepresentation contentRepresentation = null;
        // The null check short-circuits before getBodyContent; non-XHTML comments skip the
        // transform entirely.
        if (comment != null && comment.getBodyContent().getBodyType() == BodyType.XHTML) {
            final SFtoWMTransformer.TransformResult transformResult;
            // getContainer may return null or a non-page object; the instanceof test below is
            // false for null, so both cases take the container-less transform.
            final ContentEntityObject container = comment.getContainer();
            // Pass the comment's container to SFtoWMTransformer if possible.
            if (container instanceof AbstractPage) {
                transformResult = this.theSFtoWMTransformer.transform(comment.getBodyAsString(), (AbstractPage) container);
            } else {
                // Logged at info rather than debug because this path drops the page context from
                // the transform. A null container prints the literal "null" instead of a class
                // name.
                LOGGER.info("comment {}'s container is a '{}', but expected an AbstractPage.", comment.getId(), container != null ? container.getClass() : "null");
                transformResult = this.theSFtoWMTransformer.transform(comment.getBodyAsString());
            }

            // Storing only on a non-null representation keeps failed transforms out of
            // PlaceholderUtils.
            contentRepresentation = transformResult.getContentRepresentation();
            if (contentRepresentation != null) {
                storeCommentObject(comment, transformResult.getNonTransformableElements());
            } else {
                LOGGER.debug("cannot transform comment with id {} to wiki-markup.", comment.getId());
            }
        } else {
            LOGGER.debug("cannot transform comment {} to wiki-markup because it neither exists nor contains XHTML.", comment);
        }

        // Only layout-free content is returned, as the markup of its first layout cell. Example: a
        // representation with hasLayout() false returns cell 0's markup; one with a layout returns
        // null even though it was stored above.
        return contentRepresentation != null && !contentRepresentation.hasLayout() ? contentRepresentation.getLayoutCells().get(0).getWikiMarkup() : null;
    }
}
