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

public class AbstractPageService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPageService.class);

    /**
     * Whether the Velocity runtime is ready; set from outside this class.
     */
    public static boolean velocityIsReady = false;

    private PlaceholderUtils placeholderUtils;
    private SFtoWMTransformer theSFtoWMTransformer;

    public AbstractPageService(PlaceholderUtils placeholderUtils, SFtoWMTransformer theSFtoWMTransformer) {
        this.placeholderUtils = placeholderUtils;
        this.theSFtoWMTransformer = theSFtoWMTransformer;
    }

    /**
     * Store a AbstractPage object's id and non editable elements in the placeholder map.
     *
     * @param abstractPage        the AbstractPage object
     * @param nonEditEls the map with non editable elements
     */
    public void storeAbstractPageObject(final AbstractPage abstractPage,
                                final Map<Integer, Node> nonEditEls) {
        final Map<String, Object> abstractPageMap = new HashMap<String, Object>();
        abstractPageMap.put(APCConstants.CONTENT_ID, abstractPage.getId());
        abstractPageMap.put(APCConstants.NON_EDITABLE_ELEMENTS, nonEditEls);
        placeholderUtils.setObject(abstractPage.getId(), abstractPageMap);
    }

    /**
     * Get a wiki-markup content representation of a AbstractPage object.
     *
     * @param abstractPage the page to be transformed
     * @return the content representation, or null if the page cannot be transformed
     */
    public ContentRepresentation getContentRepresentation(AbstractPage abstractPage) {
        ContentRepresentation contentRepresentation = null;

        if (abstractPage != null && abstractPage.getBodyContent().getBodyType() == BodyType.XHTML) {
            final SFtoWMTransformer.TransformResult transformResult = theSFtoWMTransformer.transform(abstractPage);
            contentRepresentation = transformResult.getContentRepresentation();
            if (contentRepresentation != null) {
                // store the non editable elements
                storeAbstractPageObject(abstractPage, transformResult.getNonTransformableElements());
            } else {
                LOGGER.debug("cannot transform abstract page with id {} to wiki-markup.",
                        abstractPage.getId());
            }
        } else {
            LOGGER.debug("cannot transform abstract page {} to wiki-markup because it neither exists nor contains XHTML.",
                    abstractPage);
        }

        return contentRepresentation;
    }
}
