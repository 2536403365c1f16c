/*
 * Converts a Confluence page's XHTML body into wiki markup through the shared SFtoWMTransformer
 * and, when that works, records the page in PlaceholderUtils. getContentRepresentation is the
 * entry point: it checks the page, transforms it, and only on a non-null result calls
 * storeAbstractPageObject. The stored entry is keyed by the page id and holds that id plus the
 * elements the transformer could not convert. Callers get the representation back, or null when
 * nothing was converted.
 */
package de.calbezo.confluence.plugins.apc.service;

import com.atlassian.confluence.core.BodyType;
import com.atlassian.confluence.pages.AbstractPage;

import de.calbezo.confluence.plugins.apc.util.APCConstants;
import de.calbezo.confluence.plugins.apc.util.ContentRepresentation;
import de.calbezo.confluence.plugins.apc.util.PlaceholderUtils;
import de.calbezo.confluence.plugins.apc.util.SFtoWMTransformer;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

public class APCPageService {
    private final static Logger LOGGER                  = LoggerFactory.getLogger(APCPageService.class);
    
    public static boolean velocityIsReady = false;

    private final PlaceholderUtils placeholderUtils;

    private final SFtoWMTransformer theSFtoWMTransformer;

    public APCPageService(PlaceholderUtils placeholderUtils, SFtoWMTransformer theSFtoWMTransformer) {
        this.placeholderUtils = placeholderUtils;
        this.theSFtoWMTransformer = theSFtoWMTransformer;
    }

    /**
     * Builds a new two-entry map (content id and the transformer's non-transformable elements,
     * keyed by integer) and hands it to PlaceholderUtils under the page id. The map itself is
     * created per call, so two calls produce two separate maps.
     */
    public void storeAbstractPageObject(AbstractPage abstractPage, Map<Integer, Node> nonEditEls) {
        Map<String, Object> abstractPageMap = new HashMap<>();
        abstractPageMap.put(APCConstants.CONTENT_ID, abstractPage.getId());
        abstractPageMap.put(APCConstants.NON_EDITABLE_ELEMENTS, nonEditEls);

        this.placeholderUtils.setObject(abstractPage.getId(), abstractPageMap);
    }

    public ContentRepresentation getContentRepresentation(AbstractPage abstractPage) {
        ContentRepresentation contentRepresentation = null;
        // The null check must come first because the && short-circuits before getBodyContent is
        // called. Pages whose body is not XHTML are not transformed at all.
        if (abstractPage != null && abstractPage.getBodyContent().getBodyType() == BodyType.XHTML) {
            final SFtoWMTransformer.TransformResult transformResult = this.theSFtoWMTransformer.transform(abstractPage);

            contentRepresentation = transformResult.getContentRepresentation();
            // Storing only after a successful transform means a failed conversion leaves nothing
            // registered under the page id by this call.
            if (contentRepresentation != null) {
                storeAbstractPageObject(abstractPage, transformResult.getNonTransformableElements());
            } else {
                LOGGER.debug("cannot transform abstract page with id {} to wiki-markup.", abstractPage.getId());
            }
        } else {
            LOGGER.debug("cannot transform abstract page {} to wiki-markup because it neither exists nor contains XHTML.", abstractPage);
        }
        // Null in three cases: null page, non-XHTML body, or a transform that gave no
        // representation.
        return contentRepresentation;
    }
}
