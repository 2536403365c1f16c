/*
 * Maps standard Confluence URLs to APC URLs and back, tracks whether APC mode is on, and turns
 * wiki markup from APC edit forms into editor-format content. The static block fills
 * APC_ACTION_MAPPINGS, keyed by Confluence action path. getAPCRelativeUrl reads that table forward
 * and getDefaultUrlByAPCUrl searches it in reverse. Mode state lives in a session attribute that
 * is filled from the user preference on first read and written by setAPCMode. For content,
 * getContentRepresentationFromRequestParameters builds the input, and each cell is converted to
 * storage format. Placeholder macros are then swapped for the non-editable DOM nodes that
 * PlaceholderUtils holds under the content id, and that entry is removed before the result is
 * converted to editor format.
 */
package de.calbezo.confluence.plugins.apc.util;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.servlet.simpledisplay.ConvertedPath;
import com.atlassian.confluence.servlet.simpledisplay.PathConverter;
import com.atlassian.confluence.servlet.simpledisplay.PathConverterManager;
import com.atlassian.confluence.servlet.simpledisplay.SimpleDisplayServlet;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.confluence.xml.XhtmlEntityResolver;
import com.atlassian.core.filters.ServletContextThreadLocal;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class APCUtils {

    /**
     * A single shared instance whose only use here is to supply the internal DTD text when storage
     * format is parsed.
     */
    private static final XhtmlEntityResolver XHTML_ENTITY_RESOLVER = new XhtmlEntityResolver();
    private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();

    /**
     * Value of the ac:name attribute that marks a placeholder structured macro; getPlaceholderId
     * compares it exactly, so case matters.
     */
    public static final String PLACEHOLDER_MACRO_NAME = "apc-noneditable-element-placeholder";
    private static final Logger LOGGER = LoggerFactory.getLogger(APCUtils.class);

    /**
     * Servlet path, compared ignoring case, for which getPath runs the registered path converters
     * on the path info.
     */
    private static final String SERVLET_PATH_CONVERTIBLE_URL = "/display";

    /**
     * Keys are Confluence action paths, and each key can hold several APC paths, since entrySet
     * yields a list per key. getAPCRelativeUrl takes getFirstForKey for the forward direction,
     * while getDefaultUrlByAPCUrl searches every listed value to find the key.
     */
    private static final SwitchScreenReaderModeUrlMapping APC_ACTION_MAPPINGS = new SwitchScreenReaderModeUrlMapping();

    /**
     * Named groups feed getPageOrBlogURL, and spaceKey is greedy, so it can span slashes. Example:
     * "/spaces/DOC/pages/12345/My+Page" gives spaceKey DOC, pageId 12345, title My+Page. An empty
     * pageId still matches because of \d*.
     */
    private static final Pattern PAGE_URL_PATTERN = Pattern.compile("/spaces/(?<spaceKey>.*)/pages/(?<pageId>\\d*)/(?<title>.*)");
    /**
     * The three numeric segments after /blog/ are matched but not captured. Example:
     * "/spaces/DOC/blog/1/2/3/678/Post" gives spaceKey DOC and pageId 678.
     */
    private static final Pattern BLOG_URL_PATTERN = Pattern.compile("/spaces/(?<spaceKey>.*)/blog/" +
            "\\d*/\\d*/\\d*/(?<pageId>\\d*)/(?<title>.*)");
    /**
     * Example: "/spaces/DOC/overview" gives spaceKey DOC, which getSpaceURL turns into a viewspace
     * link.
     */
    private static final Pattern SPACE_OVERVIEW_PATTERN = Pattern.compile("/spaces/(?<spaceKey>.*)/overview");

    static {
        // The pages key gets two values, so a reverse lookup of either the pages path or the
        // inline-comments path returns the pages action, while the forward direction uses the
        // first one added.
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_PAGES_ACTION_PATH, APCConstants.CONFLUENCE_PAGES_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_PAGES_ACTION_PATH, APCConstants.CONFLUENCE_VIEW_PAGE_INLINE_COMMENTS_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_PAGES_CREATE_ACTION_PATH, APCConstants.CONFLUENCE_PAGES_CREATE_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_PAGES_EDIT_ACTION_PATH, APCConstants.CONFLUENCE_PAGES_EDIT_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_PAGES_REMOVE_ACTION_PATH, APCConstants.CONFLUENCE_PAGES_REMOVE_ACTION_PATH);

        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_BLOGPOSTS_ACTION_PATH, APCConstants.CONFLUENCE_BLOGPOSTS_ACTION_PATH);
        // Here a different key lists the same value as the line above. A reverse lookup of a value
        // listed under two keys returns whichever key the entry set yields first.
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_BLOGPOSTS_VIEW_RECENT, APCConstants.CONFLUENCE_BLOGPOSTS_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_BLOGPOST_CREATE_ACTION_PATH, APCConstants.CONFLUENCE_BLOGPOST_CREATE_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_BLOGPOST_EDIT_ACTION_PATH, APCConstants.CONFLUENCE_BLOGPOST_EDIT_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_BLOGPOST_REMOVE_ACTION_PATH, APCConstants.CONFLUENCE_BLOGPOST_REMOVE_ACTION_PATH);

        // Index and dashboard both lead to the dashboard path, so the reverse lookup of that path
        // returns one of them, depending on iteration order.
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_INDEX_ACTION_PATH, APCConstants.CONFLUENCE_DASHBOARD_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_DASHBOARD_ACTION_PATH, APCConstants.CONFLUENCE_DASHBOARD_ACTION_PATH);

        // The one search action maps to a path from the APC_ constants rather than to itself.
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_DOSEARCHSITE_ACTION_PATH, APCConstants.APC_DOSEARCHSITE_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_SEARCHSITE_ACTION_PATH, APCConstants.CONFLUENCE_SEARCHSITE_ACTION_PATH);

        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_REMOVE_COMMENT_ACTION_PATH, APCConstants.CONFLUENCE_REMOVE_COMMENT_ACTION_PATH);

        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_SPACE_DIRECTORY_ACTION_PATH, APCConstants.CONFLUENCE_SPACE_DIRECTORY_ACTION_PATH);

        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_VIEW_MY_PROFILE_ACTION_PATH, APCConstants.CONFLUENCE_VIEW_MY_PROFILE_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_VIEW_MY_FAVOURITES_ACTION_PATH, APCConstants.CONFLUENCE_VIEW_MY_FAVOURITES_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_VIEW_MY_NOTIFICATIONS_ACTION_PATH, APCConstants.CONFLUENCE_VIEW_MY_NOTIFICATIONS_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_EDIT_PROFILE_ACTION_PATH, APCConstants.CONFLUENCE_EDIT_PROFILE_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_VIEW_USER_PROFILE_ACTION_PATH, APCConstants.CONFLUENCE_VIEW_USER_PROFILE_ACTION_PATH);

        // Viewing user or email settings leads straight to the matching edit action in APC.
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_VIEW_USER_SETTINGS_ACTION_PATH, APCConstants.CONFLUENCE_EDIT_USER_SETTINGS_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_EDIT_USER_SETTINGS_ACTION_PATH, APCConstants.CONFLUENCE_EDIT_USER_SETTINGS_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_EDIT_PROFILE_PICTURE_ACTION_PATH, APCConstants.APC_EDIT_PROFILE_PICTURE_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_CHANGE_PASSWORD_ACTION_PATH, APCConstants.CONFLUENCE_CHANGE_PASSWORD_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_EDIT_EMAIL_SETTINGS_ACTION_PATH, APCConstants.CONFLUENCE_EDIT_EMAIL_SETTINGS_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_VIEW_EMAIL_SETTINGS_ACTION_PATH, APCConstants.CONFLUENCE_EDIT_EMAIL_SETTINGS_ACTION_PATH);

        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_VIEW_PAGE_ATTACHMENTS_ACTION_PATH, APCConstants.CONFLUENCE_VIEW_PAGE_ATTACHMENTS_ACTION_PATH);

        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_VIEW_SPACE_ACTION_PATH, APCConstants.CONFLUENCE_VIEW_SPACE_ACTION_PATH);

        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_BROWSE_PEOPLE_ACTION_PATH, APCConstants.CONFLUENCE_BROWSE_PEOPLE_ACTION_PATH);
        // Three people-directory keys share one value, so forward lookups from all three land on
        // the browse-people path.
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_UPC_BROWSE_PEOPLE_ACTION_PATH, APCConstants.CONFLUENCE_BROWSE_PEOPLE_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_PEOPLE_DIRECTORY_ACTION_PATH, APCConstants.CONFLUENCE_BROWSE_PEOPLE_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_PEOPLE_DIRECTORY_SEARCH_ACTION_PATH, APCConstants.CONFLUENCE_PEOPLE_DIRECTORY_SEARCH_ACTION_PATH);

        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_VIEW_SPACE_SUMMARY_ACTION_PATH, APCConstants.CONFLUENCE_VIEW_SPACE_SUMMARY_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_EDIT_SPACE_ACTION_PATH, APCConstants.CONFLUENCE_EDIT_SPACE_ACTION_PATH);
        APC_ACTION_MAPPINGS.addValueForKey(APCConstants.CONFLUENCE_EDIT_SPACE_LABELS_ACTION_PATH, APCConstants.CONFLUENCE_EDIT_SPACE_LABELS_ACTION_PATH);
    }

    private final PageManager pageManager;
    private final PathConverterManager pathConverterManager;
    private final SpaceService spaceService;
    private final XhtmlContent xhtmlContent;
    private final FormatConverter formatConverter;
    private final PlaceholderUtils placeholderUtils;
    private final UserAccessor userAccessor;

    public APCUtils(PageManager pageManager, PathConverterManager pathConverterManager, SpaceService spaceService, XhtmlContent xhtmlContent, FormatConverter formatConverter, PlaceholderUtils placeholderUtils, UserAccessor userAccessor) {
        this.pageManager = pageManager;
        this.pathConverterManager = pathConverterManager;
        this.spaceService = spaceService;
        this.xhtmlContent = xhtmlContent;
        this.formatConverter = formatConverter;
        this.placeholderUtils = placeholderUtils;
        this.userAccessor = userAccessor;
    }

    /**
     * Depends on the thread-local servlet context being set for the current thread; the URL
     * builders below use the same lookup for their prefix.
     */
    public String getContextPath() {
        return ServletContextThreadLocal.getContext().getContextPath();
    }

    /**
     * The session attribute takes precedence. Only when it is absent and a user is given is the
     * stored preference read, defaulting to false. With a null session the result is false
     * whatever the preference says.
     */
    public boolean isAPCMode(@Nullable ConfluenceUser user, @Nullable HttpSession session) {
        boolean isAPCMode = false;

        if (session != null) {
            Object isAPCModeObject = session.getAttribute(APCConstants.ATTRIBUTE_NAME_SCREEN_READER_MODE);
            if (isAPCModeObject == null) {
                if (user != null) {
                    ConfluenceUserPreferences confluenceUserPreferences = userAccessor.getConfluenceUserPreferences(user);
                    isAPCMode = confluenceUserPreferences.getBoolean(APCConstants.PROPERTY_KEY_APC_MODE_ACTIVE).orElse(false);
                    // Only a true preference is cached in the session, so for users with the mode
                    // off the preference is read again on every call.
                    if (isAPCMode) {
                        session.setAttribute(APCConstants.ATTRIBUTE_NAME_SCREEN_READER_MODE, true);
                    }
                }
            } else {
                // Parsing via toString accepts a Boolean or a "true" string, ignoring case; any
                // other value counts as false.
                isAPCMode = Boolean.parseBoolean(isAPCModeObject.toString());
            }
        }
        return isAPCMode;
    }

    /**
     * Evaluates default confluence url by current APC url
     *
     * @param currentApcUrl
     * @return default confluence url or null
     */
    public String getDefaultUrlByAPCUrl(String currentApcUrl) {
        // The first "/apc" anywhere in the string is removed, ignoring case, and the rest must
        // equal a mapped value exactly apart from case. So "/APC/x.action" is compared as
        // "/x.action", and a query string or context path prevents a match.
        if (currentApcUrl != null) {
            currentApcUrl = currentApcUrl.replaceFirst("(?i)/apc", "");
            for (Map.Entry<String, List<String>> actionMapping : APC_ACTION_MAPPINGS.entrySet()) {
                for (String apcUrl : actionMapping.getValue()) {
                    if (apcUrl.equalsIgnoreCase(currentApcUrl)) {
                        return actionMapping.getKey();
                    }
                }
            }
        }
        return null;
    }

    public String getAPCRelativeUrl(HttpServletRequest request) {
        // Patterns and mapping are tried in a fixed order: page, blog, action mapping, space
        // overview. The first hit wins, and null means the request has no APC counterpart.
        ConvertedPath path = getPath(request);
        Matcher matcher = PAGE_URL_PATTERN.matcher(path.getPath());
        if (matcher.matches()) {
            return getPageOrBlogURL(request, matcher);
        }

        matcher = BLOG_URL_PATTERN.matcher(path.getPath());
        if (matcher.matches()) {
            return getPageOrBlogURL(request, matcher);
        }

        // The mapping is keyed by the converted URL, not the pattern-matched path. So a /display
        // request is looked up by what its path converter produced.
        if (APC_ACTION_MAPPINGS.containsKey(path.getUrl())) {
            String mappedApcUrl = APC_ACTION_MAPPINGS.getFirstForKey(path.getUrl());
            String cfPath = path.getPath(request.getParameterMap());
            // Only the first occurrence of the Confluence action URL is replaced, and
            // Pattern.quote keeps its dots and other characters literal. The rest of the path,
            // including parameters from getPath(parameterMap), is kept.
            String apcPath = cfPath.replaceFirst(Pattern.quote(path.getUrl()), mappedApcUrl);
            return ServletContextThreadLocal.getContext().getContextPath() + APCConstants.APC_SERVLET_PATH_PREFIX + apcPath;
        }


        matcher = SPACE_OVERVIEW_PATTERN.matcher(path.getPath());
        if (matcher.matches()) {
            return getSpaceURL(request, matcher);
        }

        return null;
    }

    private String getSpaceURL(HttpServletRequest request, Matcher matcher) {
        String spaceKey = matcher.group("spaceKey");
        // The key is inserted exactly as matched. Example: context path "/wiki" and key DOC give
        // "/wiki/apc/spaces/viewspace.action?key=DOC".
        final String params = "?key=" + spaceKey;
        return ServletContextThreadLocal.getContext().getContextPath() + "/apc/spaces/viewspace.action" + params;
    }

    private String getPageOrBlogURL(HttpServletRequest request, Matcher matcher) {
        String pageId = matcher.group("pageId");
        // NumberUtils.toLong yields 0 for an empty or non-numeric id, and for a missing page
        // getTitleForUrl returns null, which is appended as the text "null".
        AbstractPage abstractPage = pageManager.getAbstractPage(NumberUtils.toLong(pageId));
        String title = AbstractPageUtils.getTitleForUrl(abstractPage);
        String spaceKey = matcher.group("spaceKey");
        StringBuilder params = new StringBuilder("?spaceKey=" + spaceKey + "&pageId=" + pageId + "&title=" + title);
        // Every request parameter with at least one value is forwarded, but only its first value
        // is kept, with key and value URL-encoded.
        for (Map.Entry<String, String[]> requestParameter : request.getParameterMap().entrySet()) {
            if (ArrayUtils.isNotEmpty(requestParameter.getValue())) {
                params.append("&" + HtmlUtil.urlEncode(requestParameter.getKey()) + "=" + HtmlUtil.urlEncode(requestParameter.getValue()[0]));
            }
        }

        return ServletContextThreadLocal.getContext().getContextPath() + APCConstants.APC_PAGES_ACTION_PATH + params.toString();
    }

    private ConvertedPath getPath(HttpServletRequest request) {
        // Requests on the /display servlet are resolved through the first path converter that
        // handles the decoded, slash-stripped path info.
        if (request.getServletPath().equalsIgnoreCase(SERVLET_PATH_CONVERTIBLE_URL)) {
            String pathInfo = HtmlUtil.urlDecode(request.getPathInfo(), StandardCharsets.UTF_8);
            pathInfo = SimpleDisplayServlet.stripSlashes(pathInfo);

            if (StringUtils.isNotEmpty(pathInfo)) {
                for (PathConverter pathConverter : this.pathConverterManager.getPathConverters()) {
                    if (pathConverter.handles(pathInfo)) {
                        return pathConverter.getPath(pathInfo);
                    }
                }
            }
        }

        // For any other servlet, or when no converter handles the path info, the result wraps only
        // the servlet path, so the path info is dropped.
        return new ConvertedPath(request.getServletPath());
    }

    /**
     * Returns the input unchanged when contentId is null, when nothing is stored for it, or when
     * the stored map has no non-editable entry. The stored map is keyed by placeholder id and
     * holds the DOM nodes that replace matching placeholders.
     */
    private String substitutePlaceholdersInStorage(String storageFormat, @Nullable Long contentId)
            throws ParserConfigurationException, SAXException, IOException {
        if (contentId == null) {
            return storageFormat;
        }

        //Deserialize nonedited nodes from session if present
        String editedStorageFormat = null;
        Map<String, Object> abstractPageObject = (Map<String, Object>) placeholderUtils.getObject(contentId);
        if (abstractPageObject != null && abstractPageObject.get(APCConstants.NON_EDITABLE_ELEMENTS) != null) {
            Map<Integer, Node> nonEditableNodesFromSession = (Map<Integer, Node>) abstractPageObject.get(APCConstants.NON_EDITABLE_ELEMENTS);

            if (nonEditableNodesFromSession != null) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

                // The DOCTYPE only declares entities, so no validation against it is wanted.
                dbFactory.setValidating(false);

                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                // Storage format is a fragment that may have several top-level elements, so it is
                // wrapped in one root to be well-formed XML. generateInnerXml below writes only
                // the root's children, which removes the wrapper again.
                // The DOCTYPE declares the named XHTML entities, such as &nbsp;, that storage format may use.
                Document doc = dBuilder.parse(new InputSource(new StringReader(
                        "<!DOCTYPE xhtml [" + XHTML_ENTITY_RESOLVER.createDTD() + "]><root>" + storageFormat + "</root>")));

                // Merges adjacent text nodes so a placeholder's id parameter holds its number in a
                // single first child text node, which getPlaceholderId relies on.
                doc.getDocumentElement().normalize();

                Node rootEl = doc.getDocumentElement();
                Map<Integer, Node> nonEditNodesFromStorage = new HashMap<>();


                // If two placeholders carry the same id, only the last one found is in the map.
                // The earlier one stays in the output unchanged.
                findAllNonEditNodesPlaceholders(rootEl, nonEditNodesFromStorage);

                if (!nonEditNodesFromStorage.isEmpty()) {
                    for (Map.Entry<Integer, Node> entry : nonEditNodesFromStorage.entrySet()) {
                        Node nonEditableNodeFromSession = nonEditableNodesFromSession.get(entry.getKey());
                        if (nonEditableNodeFromSession != null) {
                            // adoptNode moves the stored node into this document, which
                            // replaceChild requires, because the node was created by another
                            // document.
                            entry.getValue().getParentNode().replaceChild(doc.adoptNode(nonEditableNodeFromSession), entry.getValue());
                        } else {
                            // A placeholder with no stored node, including one keyed by a negative
                            // broken id, is removed rather than left in the content.
                            entry.getValue().getParentNode().removeChild(entry.getValue());
                        }
                    }
                }

                // Runs whenever a stored map exists, so the content is re-serialized even if no
                // placeholder was found.
                editedStorageFormat = generateInnerXml(rootEl);


            }
        }

        return editedStorageFormat != null ? editedStorageFormat : storageFormat;

    }

    public String convertWikiMarkupToWysiwyg(ContentRepresentation contentRepresentation, long pageId) {
        // The page id also serves as the key for stored non-editable nodes.
        return convertWikiMarkupToWysiwyg(contentRepresentation, pageId, pageId);
    }

    /**
     * pageId picks the page for the conversion context, and contentId keys the stored
     * placeholders. An unknown page gives an empty string without touching the stored entry.
     */
    public String convertWikiMarkupToWysiwyg(ContentRepresentation contentRepresentation, long pageId, long contentId) {
        final AbstractPage abstractPage = pageManager.getAbstractPage(pageId);
        if (abstractPage != null) {
            return getConvertedWysiwygContent(contentRepresentation, new DefaultConversionContext(new PageContext(abstractPage)), contentId);
        }

        return "";
    }

    public String convertWikiMarkupToWysiwyg(ContentRepresentation contentRepresentation, String spaceKey) {
        // Conversion in a space context passes a null content id, so no placeholder substitution
        // or removal happens; an unknown space gives an empty string.
        final Space space = spaceService.getKeySpaceLocator(spaceKey).getSpace();
        if (space != null) {
            return getConvertedWysiwygContent(contentRepresentation, new DefaultConversionContext(new PageContext(spaceKey)), null);
        }

        return "";
    }


    private String getConvertedWysiwygContent(ContentRepresentation contentRepresentation, ConversionContext conversionContext, Long contentId) {
        List<RuntimeException> conversionExceptions = new ArrayList<>();
        try {
            String storageFormat;
            // With a layout, each cell is converted and substituted on its own and then put into
            // the layout template where its marker was. Without a layout, only the first cell is
            // used.
            if (contentRepresentation.hasLayout()) {
                String storageFormatWithCellPlaceholders = contentRepresentation.getStorageFormatWithPlaceholders();
                for (LayoutCell layoutCell : contentRepresentation.getLayoutCells()) {
                    String storageFormatWithUnmigratedWikiMarkupPlaceholders = xhtmlContent.convertWikiToStorage(layoutCell.getWikiMarkup(), conversionContext, conversionExceptions);
                    String cellStorageFormat = substitutePlaceholdersInStorage(storageFormatWithUnmigratedWikiMarkupPlaceholders, contentId);
                    // The marker is the cell's whole text, so its tags delimit it: "placeholder-75" is not part of "placeholder-751".
                    storageFormatWithCellPlaceholders = storageFormatWithCellPlaceholders.replace(">placeholder-" + layoutCell.getId() + "<", ">" + cellStorageFormat + "<");
                }
                storageFormat = storageFormatWithCellPlaceholders;
            } else {
                // createWithoutLayout is expected to hold exactly one cell, which is why index 0
                // is taken.
                String storageFormatWithUnmigratedWikiMarkupPlaceholders = xhtmlContent.convertWikiToStorage(contentRepresentation.getLayoutCells().get(0).getWikiMarkup(), conversionContext, conversionExceptions);
                storageFormat = substitutePlaceholdersInStorage(storageFormatWithUnmigratedWikiMarkupPlaceholders, contentId);
            }
            // The stored entry is removed once, after all cells, so a later call with the same
            // contentId returns its input unchanged.
            if (contentId != null) {
                placeholderUtils.removeObject(contentId);
            }
            // The render context of the same conversion context is reused, so page or space
            // context stays the same for both steps.
            return formatConverter.convertToEditorFormat(storageFormat, conversionContext.getRenderContext());
        } catch (Exception e) {
            LOGGER.error("error converting the wiki-markup. returning an empty String.", e);
        }

        return "";
    }


    /**
     * Walks child nodes depth-first, going into elements only when they are not placeholders, so a
     * placeholder nested inside another placeholder is never collected.
     */
    private void findAllNonEditNodesPlaceholders(Node rootEl, Map<Integer, Node> nonEditableNodes) {
        // Local to each call, so broken placeholders at different nesting levels can get the same
        // key, and the later one found replaces the earlier.
        Integer brokenId = -1;
        for (Node node : XmlUtil.asList(rootEl.getChildNodes())) {
            final Integer placeholderId = getPlaceholderId(node);
            if (placeholderId == null) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    findAllNonEditNodesPlaceholders(node, nonEditableNodes);
                }
            } else if (placeholderId > 0) {
                nonEditableNodes.put(placeholderId, node);
            } else {
                // here the xmls are broken and the ids doesn't match. here we try to correct it.
                nonEditableNodes.put(brokenId, node);
                brokenId--;
            }
        }
    }

    /**
     * Returns null unless the node is the placeholder macro whose first child is an ac:parameter
     * named id with a text first child, and 0 when that text is not an integer. Example: a
     * parameter containing "7" gives 7, but " 7" gives 0 because parseInt does not trim. A
     * whitespace text node before the parameter makes the result null.
     */
    private Integer getPlaceholderId(Node node) {
        if (node.getNodeName().equals("ac:structured-macro") && node.hasAttributes() && node.getAttributes().getNamedItem("ac:name") != null &&
                node.getAttributes().getNamedItem("ac:name").getNodeValue().equals(PLACEHOLDER_MACRO_NAME)) {
            Node placeholderIdNode = node.getFirstChild();
            if (placeholderIdNode.getNodeName().equals("ac:parameter") && placeholderIdNode.hasAttributes() &&
                    placeholderIdNode.getAttributes().getNamedItem("ac:name") != null &&
                    placeholderIdNode.getAttributes().getNamedItem("ac:name").getNodeValue().equals("id")) {
                Node idNodeContent = placeholderIdNode.getFirstChild();
                if (idNodeContent.getNodeType() == Node.TEXT_NODE) {
                    try {
                        return Integer.parseInt(idNodeContent.getNodeValue());
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        LOGGER.debug("APC Mode: Placeholder with bad ID of a non editable element was found and will be ignored");
                        return 0;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Writes each child without an XML declaration and joins them, leaving out the node's own
     * tags. Example: for <root><p>a</p>b</root> it returns <p>a</p>b.
     */
    public String generateInnerXml(Node node) {
        DOMImplementationLS lsImpl = (DOMImplementationLS) node.getOwnerDocument().getImplementation().getFeature("LS", "3.0");
        LSSerializer lsSerializer = lsImpl.createLSSerializer();
        lsSerializer.getDomConfig().setParameter("xml-declaration", false);
        StringBuilder xml = new StringBuilder();
        for (Node childNode : XmlUtil.asList(node.getChildNodes())) {
            xml.append(lsSerializer.writeToString(childNode));
        }
        return xml.toString();
    }

    /**
     * The preference is written for a known user. A PreferenceException leaves it unchanged, but
     * the session is still updated, and the session value takes precedence in isAPCMode.
     */
    public void setAPCMode(@Nullable ConfluenceUser user, @Nullable HttpSession httpSession, boolean apcMode) {
        if (user != null) {
            try {
                ConfluenceUserPreferences confluenceUserPreferences = userAccessor.getConfluenceUserPreferences(user);
                confluenceUserPreferences.setBoolean(APCConstants.PROPERTY_KEY_APC_MODE_ACTIVE, apcMode);
            } catch (ConfluenceUserPreferences.PreferenceException e) {
            }
        }
        setModeToSession(apcMode, httpSession);
    }

    /**
     * With a null session nothing is stored, so isAPCMode falls back to the preference on the next
     * request.
     */
    private void setModeToSession(boolean apcMode, HttpSession httpSession) {
        if (httpSession != null) {
            httpSession.setAttribute(APCConstants.ATTRIBUTE_NAME_SCREEN_READER_MODE, apcMode);
        }
    }

    /**
     * Matches macro names ignoring case and returns the first match in document order, or null if
     * there is none. If parsing fails with an XhtmlException, the matches collected before the
     * failure still decide the result.
     */
    public MacroDefinition getSpecificMacroDef(PageContext pageContext, String content, String macroName) {
        final List<MacroDefinition> macros = new ArrayList<>();
        ConversionContext conversionContext = new DefaultConversionContext(pageContext);
        try {
            xhtmlContent.handleMacroDefinitions(content, conversionContext, macroDefinition -> {
                if (macroDefinition.getName().equalsIgnoreCase(macroName)) {
                    macros.add(macroDefinition);
                }
            });
        } catch (XhtmlException e) {
        }
        return macros.isEmpty() ? null : macros.get(0);
    }

    /**
     * Returns null unless the parameters form a consistent shape. A layout needs a
     * storageFormatWithPlaceholders template whose count of "placeholder-" equals the number of
     * layout-cell_ parameters. Without a template, exactly one cell gives a plain representation.
     * Example: a template with placeholder-1 and placeholder-2 plus layout-cell_1 and
     * layout-cell_2 gives a layout of two cells. Only the counts are compared, not the ids.
     */
    public ContentRepresentation getContentRepresentationFromRequestParameters(Map<String, String[]> parameters) {
        ContentRepresentation contentRepresentation = null;
        List<LayoutCell> layoutCells = new ArrayList<>();

        String storageFormatWithPlaceholders = null;
        int placeholdersNumber = 0;
        if (parameters.containsKey("storageFormatWithPlaceholders")) {
            String[] storageFormatWithPlaceholdersValue = parameters.get("storageFormatWithPlaceholders");
            // Only the first value of the parameter is used.
            storageFormatWithPlaceholders = storageFormatWithPlaceholdersValue[0];
            // Counts every occurrence of the text, so the phrase appearing in ordinary content
            // also counts and can cause a mismatch.
            placeholdersNumber = StringUtils.countMatches(storageFormatWithPlaceholders, "placeholder-");
        }

        for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
            if (entry.getKey().startsWith("layout-cell_")) {
                // The cell id is whatever follows the first underscore. "layout-cell_3" gives 3,
                // while "layout-cell_x" is skipped by the catch below.
                int indexOfNumber = entry.getKey().indexOf("_") + 1;
                try {
                    layoutCells.add(new LayoutCell(Integer.parseInt(entry.getKey().substring(indexOfNumber)), entry.getValue()[0]));
                } catch (NumberFormatException e) {
                    LOGGER.debug("Ignored the parameter {}", entry.getKey());
                }
            }
        }

        // A template with a count mismatch gives null; it does not fall back to the plain
        // single-cell case.
        if (!layoutCells.isEmpty() && storageFormatWithPlaceholders != null) {
            if (placeholdersNumber == layoutCells.size()) {
                contentRepresentation = ContentRepresentation.createWithLayout(layoutCells, storageFormatWithPlaceholders);
            }
        } else if (layoutCells.size() == 1) {
            contentRepresentation = ContentRepresentation.createWithoutLayout(layoutCells.get(0).getWikiMarkup());
        }

        return contentRepresentation;
    }
}
