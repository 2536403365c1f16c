/*
 * Converts Confluence storage-format XHTML into wiki markup. Each public transform call builds a
 * fresh Worker. The Worker wraps the storage string in a synthetic root element with an inline
 * entity DTD, parses it into a DOM, and walks the tree recursively, choosing a handler by node
 * name. Any element that has no wiki equivalent is replaced by a numbered placeholder macro, and
 * the original node is kept in a map returned with the result. When the body starts with a layout,
 * each layout cell is converted separately and the layout XML is kept with textual cell
 * placeholders. The outer object shares only the user accessor and the static parser
 * configuration; all mutable state lives in the per-call Worker.
 */
package de.calbezo.confluence.plugins.apc.util;

import static de.calbezo.confluence.plugins.apc.util.XmlUtil.asList;

import com.atlassian.confluence.content.render.xhtml.model.inline.Emoticon;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xml.XhtmlEntityResolver;
import com.atlassian.sal.api.user.UserKey;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.xerces.dom.DeferredElementImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SFtoWMTransformer {

    /**
     * Macros listed here are never converted: transformMacro turns them into placeholders. The
     * check runs after the unmigrated- shortcut, so it applies only to macros that did not return
     * early.
     */
    public static final List<String> NON_TRANSFORMABLE_MACROS = Arrays.asList(
        "content-report-table",
        "create-from-template",
        "profile-picture",
        "jirachart",
        "roadmap",
        "tasks-report-macro"
    );

    private static final Logger LOGGER = LoggerFactory.getLogger(SFtoWMTransformer.class);
    /**
     * Platform line separator, so generated line breaks and the patterns in contractNewlines both
     * follow the operating system.
     */
    private static final String NEW_LINE = System.lineSeparator();

    /**
     * Maps an emoticon type name to its wiki shortcut. A later put with the same key replaces the
     * earlier one, so the value kept is the last one listed for a type; for example, the smile
     * type ends with ":)" and the yellow star with "(*y)". transformEmoticon reads this map, and a
     * type without an entry becomes a placeholder.
     */
    private static final Map<String, String> WIKI_EMOTICONS = new HashMap<>(25);

    static {
        WIKI_EMOTICONS.put(Emoticon.SMILE.getType(), ":-)");
        WIKI_EMOTICONS.put(Emoticon.SMILE.getType(), ":)");
        WIKI_EMOTICONS.put(Emoticon.CHEEKY.getType(), ":P");
        WIKI_EMOTICONS.put(Emoticon.CHEEKY.getType(), ":p");
        WIKI_EMOTICONS.put(Emoticon.WINK.getType(), ";-)");
        WIKI_EMOTICONS.put(Emoticon.WINK.getType(), ";)");
        WIKI_EMOTICONS.put(Emoticon.LAUGH.getType(), ":D");
        WIKI_EMOTICONS.put(Emoticon.SAD.getType(), ":-(");
        WIKI_EMOTICONS.put(Emoticon.SAD.getType(), ":(");
        WIKI_EMOTICONS.put(Emoticon.THUMBS_UP.getType(), "(y)");
        WIKI_EMOTICONS.put(Emoticon.THUMBS_DOWN.getType(), "(n)");
        WIKI_EMOTICONS.put(Emoticon.INFORMATION.getType(), "(i)");
        WIKI_EMOTICONS.put(Emoticon.TICK.getType(), "(/)");
        WIKI_EMOTICONS.put(Emoticon.CROSS.getType(), "(x)");
        WIKI_EMOTICONS.put(Emoticon.PLUS.getType(), "(+)");
        WIKI_EMOTICONS.put(Emoticon.MINUS.getType(), "(-)");
        WIKI_EMOTICONS.put(Emoticon.WARNING.getType(), "(!)");
        WIKI_EMOTICONS.put(Emoticon.QUESTION.getType(), "(?)");
        WIKI_EMOTICONS.put(Emoticon.LIGHT_ON.getType(), "(on)");
        WIKI_EMOTICONS.put(Emoticon.LIGHT_OFF.getType(), "(off)");
        WIKI_EMOTICONS.put(Emoticon.YELLOW_STAR.getType(), "(*)");
        WIKI_EMOTICONS.put(Emoticon.BLUE_STAR.getType(), "(*b)");
        WIKI_EMOTICONS.put(Emoticon.YELLOW_STAR.getType(), "(*y)");
        WIKI_EMOTICONS.put(Emoticon.GREEN_STAR.getType(), "(*g)");
        WIKI_EMOTICONS.put(Emoticon.RED_STAR.getType(), "(*r)");
    }

    /**
     * Shared factory, configured once in the static block below; each conversion takes its own
     * DocumentBuilder from it. The factory keeps the default non-namespace-aware setting, so
     * prefixes such as "ac:" and "ri:" stay part of node names and are matched literally
     * throughout.
     */
    private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
    /**
     * Supplies the DTD text that transform places in the internal DOCTYPE subset of every parsed
     * document, and also serves as the builder's entity resolver.
     */
    private static final XhtmlEntityResolver XHTML_ENTITY_RESOLVER;

    static {
        // Non-validating: the inline DTD is read for its declarations, and the content is not
        // checked against it.
        DOCUMENT_BUILDER_FACTORY.setValidating(false);
        DOCUMENT_BUILDER_FACTORY.setIgnoringElementContentWhitespace(true);
        XHTML_ENTITY_RESOLVER = new XhtmlEntityResolver();
    }

    /**
     * Holder for one conversion. Both fields stay null when parsing failed. The element map is
     * null when nothing had to be replaced. Its keys are the ids that appear in the placeholder
     * macros inside the markup.
     */
    public static class TransformResult {

        private ContentRepresentation contentRepresentation;

        private Map<Integer, Node> nonTransformableElements;

        @Nullable
        public ContentRepresentation getContentRepresentation() {
            return contentRepresentation;
        }

        public void setContentRepresentation(ContentRepresentation contentRepresentation) {
            this.contentRepresentation = contentRepresentation;
        }

        @Nullable
        public Map<Integer, Node> getNonTransformableElements() {
            return nonTransformableElements;
        }

        public void setNonTransformableElements(@Nullable Map<Integer, Node> nonTransformableElements) {
            this.nonTransformableElements = nonTransformableElements;
        }
    }

    /**
     * Used only to turn ri:userkey values into user names, both in user links and in user macro
     * parameters.
     */
    private UserAccessor userAccessor;

    public SFtoWMTransformer(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    /**
     * Passing the page lets attachment references without an explicit page child resolve against
     * it when it is a blog post.
     */
    public TransformResult transform(@NonNull AbstractPage abstractPage) {
        return transform(abstractPage.getBodyAsString(), abstractPage);
    }

    /**
     * The cast picks this public three-argument overload; a bare null would be ambiguous with the
     * private overload that takes a Worker.
     */
    public TransformResult transform(String storageFormat) {
        return transform(storageFormat, (AbstractPage) null);
    }

    /**
     * A new Worker per call starts placeholder ids at 1 and gives each result its own map.
     */
    public TransformResult transform(String storageFormat, @Nullable AbstractPage relatedAbstractPage) {
        return transform(storageFormat, new Worker(relatedAbstractPage));
    }

    @NonNull
    private TransformResult transform(String storageFormat, Worker worker) {
        TransformResult transformResult = new TransformResult();
        ContentRepresentation contentRepresentation = worker.transform(storageFormat);
        if (contentRepresentation != null) {
            transformResult.setContentRepresentation(contentRepresentation);
            transformResult.setNonTransformableElements(worker.getNonTransformableElements());
        }
        return transformResult;
    }

    /**
     * Inner, non-static class so its handlers can reach userAccessor. It holds the per-conversion
     * state: the placeholder counter and map, plus the block transformer's flags.
     */
    private class Worker {

        @Nullable
        private final AbstractPage relatedAbstractPage;

        private BlockNodeTransformer blockNodeTransformer = new BlockNodeTransformer();
        private ListNodeTransformer listNodeTransformer = new ListNodeTransformer();
        /**
         * Filled by generatePlaceholder with placeholder id mapped to the untouched DOM node.
         */
        private Map<Integer, Node> nonTransformableElements = new HashMap<>();
        private Integer nonTransformableNodeId = 0;

        public Worker(@Nullable AbstractPage relatedAbstractPage) {
            this.relatedAbstractPage = relatedAbstractPage;
        }

        /**
         * An empty string returns empty markup without parsing. A null string throws
         * NullPointerException, which the catch below turns into a null result, as it does for
         * parser errors.
         */
        public ContentRepresentation transform(String storageFormat) {
            String wikiMarkup = "";
            try {
                if (storageFormat.isEmpty()) {
                    return ContentRepresentation.createWithoutLayout(wikiMarkup);
                } else {
                    DocumentBuilder dBuilder = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
                    dBuilder.setEntityResolver(XHTML_ENTITY_RESOLVER);
                    // The synthetic root lets a body with several top-level elements parse as one
                    // document; for example, "<p>a</p><p>b</p>" becomes "<!DOCTYPE xhtml
                    // [...]><root><p>a</p><p>b</p></root>".
                    String storageFormatXML =
                        "<!DOCTYPE xhtml [" + XHTML_ENTITY_RESOLVER.createDTD() + "]><root>" + storageFormat + "</root>";
                    Document doc = dBuilder.parse(new InputSource(new StringReader(storageFormatXML)));
                    Element documentElement = doc.getDocumentElement();
                    // Merges adjacent text nodes, so the text handlers and findSpaces see each run
                    // of text whole.
                    documentElement.normalize();
                    return transformLayout(documentElement);
                }
            } catch (ParserConfigurationException | SAXException | IOException | NullPointerException e) {
                LOGGER.error(e.toString());
                return null;
            }
        }

        /**
         * Only the root's first child is checked: layout mode applies only when the body begins
         * with ac:layout. Otherwise the whole root is converted as one block. A root with no
         * children makes getFirstChild null, and the resulting NullPointerException is caught in
         * transform.
         */
        private ContentRepresentation transformLayout(Element documentElement) {
            ContentRepresentation contentRepresentation = null;
            Node node = documentElement.getFirstChild();
            if (node.getNodeName().equals("ac:layout")) {
                // each layout cell is converted separately and replaced by a placeholder in the layout XML
                List<LayoutCell> layoutCells = new ArrayList<>();
                // Each child of each layout section is handled as a cell, in document order, so
                // layoutCells follows the order of the cells in the XML.
                for (Node layoutSectionNode : asList(node.getChildNodes())) {
                    for (Node layoutCellNode : asList(layoutSectionNode.getChildNodes())) {
                        LayoutCell layoutCell = extractCellAndAddPlaceholderToTheNode(layoutCellNode);
                        layoutCells.add(layoutCell);
                    }
                }
                // Serialized after the loop, so every cell's content has already been replaced by
                // its "placeholder-N" text.
                String storageFormatWithPlaceholders = nodeToString(node);
                contentRepresentation = ContentRepresentation.createWithLayout(layoutCells, storageFormatWithPlaceholders);
            } else {
                String wikiMarkup = extractWikiMarkup(documentElement);
                contentRepresentation = ContentRepresentation.createWithoutLayout(wikiMarkup);
            }
            return contentRepresentation;
        }

        /**
         * The node index comes from Xerces' deferred DOM, which the default parser builds; it ties
         * each cell to its placeholder. Markup must be extracted before setTextContent, which
         * replaces all the cell's children. For a cell with index 42 this yields LayoutCell(42,
         * markup) and the cell text "placeholder-42".
         */
        private LayoutCell extractCellAndAddPlaceholderToTheNode(Node node) {
            int nodeIndex = ((DeferredElementImpl) node).getNodeIndex();
            String wikiMarkup = extractWikiMarkup(node);
            LayoutCell layoutCell = new LayoutCell(nodeIndex, wikiMarkup);
            node.setTextContent("placeholder-" + nodeIndex);
            return layoutCell;
        }

        /**
         * Each child is converted with an empty preceding context, and the pieces are
         * concatenated. The whole string is then sanitized once, so spacing is normalized across
         * the joins between children.
         */
        private String extractWikiMarkup(Node node) {
            String wikiMarkup = "";
            for (Node layoutChildCellNode : asList(node.getChildNodes())) {
                wikiMarkup += transformNode(layoutChildCellNode);
            }
            wikiMarkup = sanitizeWikiMarkup(wikiMarkup);
            return wikiMarkup;
        }

        /**
         * Removes tabs, collapses runs of spaces to one, then collapses three or more line breaks
         * to two. Spaces go first so that spaces left between line breaks do not stop the newline
         * pattern from matching.
         */
        private String sanitizeWikiMarkup(String wikiMarkup) {
            wikiMarkup = wikiMarkup.replaceAll("\\t", "");
            wikiMarkup = contractSpaces(wikiMarkup);
            wikiMarkup = contractNewlines(wikiMarkup);
            return wikiMarkup;
        }

        private String nodeToString(Node node) {
            Document document = node.getOwnerDocument();
            // The cast relies on the DOM implementation also providing DOM Load and Save, as the
            // Xerces DOM used here does.
            DOMImplementationLS domImplLS = (DOMImplementationLS) document.getImplementation();
            LSSerializer serializer = domImplLS.createLSSerializer();
            String serializedNode = serializer.writeToString(node);
            // drop the XML declaration and the line break the serializer writes after it
            serializedNode = serializedNode.substring(serializedNode.indexOf(">") + 1).stripLeading();
            return serializedNode;
        }

        /**
         * Returns null instead of an empty map, matching the nullable getter on TransformResult.
         */
        public Map<Integer, Node> getNonTransformableElements() {
            return nonTransformableElements.isEmpty() ? null : nonTransformableElements;
        }

        private String transformNode(Node nodeToTransform) {
            return transformNode(nodeToTransform, "");
        }

        /**
         * Central dispatcher. The wiki argument is the markup already produced in the enclosing
         * context; br, paragraph and list handlers use it to decide on separators. A
         * NonTransformableNodeException from any handler is caught here, so the node passed to
         * this call becomes a placeholder. Because recursive calls catch their own failures, a
         * failing child becomes a placeholder inside its parent's markup, while a failure raised
         * directly by a handler replaces the whole node.
         */
        private String transformNode(Node nodeToTransform, String wiki) {
            try {
                // An element nested inside an ancestor of the same name is not converted; for
                // example, a table inside a table or an info macro inside an info macro becomes a
                // placeholder. Nested lists inside li are passed straight to the list transformer,
                // so they do not pass through this check.
                if (hasParentWithSameName(nodeToTransform)) {
                    throw new NonTransformableNodeException(nodeToTransform);
                }
                if (nodeToTransform.getNodeType() == Node.TEXT_NODE) {
                    return transformText(nodeToTransform);
                } else if (nodeToTransform.getNodeType() == Node.ELEMENT_NODE) {
                    String nodeName = nodeToTransform.getNodeName();
                    switch (nodeName) {
                        case "ac:structured-macro":
                            return transformMacro(nodeToTransform);
                        case "table":
                            return transformTable(nodeToTransform);
                        case "ac:link":
                            return transformStorageLink(nodeToTransform, false);
                        case "ac:image":
                            return transformImage(nodeToTransform);
                        case "br":
                            return transformVoidElement(nodeToTransform, wiki);
                        case "hr":
                            return transformVoidElement(nodeToTransform, wiki);
                        case "b":
                        case "strong":
                        case "p":
                        case "em":
                        case "blockquote":
                        case "i":
                        case "s":
                        case "del":
                        case "u":
                        case "sup":
                        case "sub":
                        case "cite":
                        case "code":
                            return blockNodeTransformer.transformNode(nodeToTransform, wiki);
                        case "h1":
                        case "h2":
                        case "h3":
                        case "h4":
                        case "h5":
                        case "h6":
                            // Headings become "hN. " lines; for example, an h2 becomes a line
                            // starting with "h2. ".
                            return transformInline(nodeToTransform, nodeName + ". ");
                        case "ul":
                        case "ol":
                            return listNodeTransformer.transformNode(nodeToTransform, wiki);
                        // A span without attributes just passes its children through. With
                        // attributes it goes to the block transformer, which handles color and
                        // text-decoration styles. A span that has attributes but no style
                        // attribute ends up as a placeholder.
                        case "span":
                            return nodeToTransform.hasAttributes()
                                ? blockNodeTransformer.transformNode(nodeToTransform, wiki)
                                : transformNodeWithNoWikiMarkUp(nodeToTransform);
                        case "div":
                            return transformNodeWithNoWikiMarkUp(nodeToTransform, wiki);
                        case "pre":
                            return transformPreformatted(nodeToTransform);
                        case "a":
                            return transformLink(nodeToTransform);
                        case "ac:emoticon":
                            return transformEmoticon(nodeToTransform);
                        default:
                            throw new NonTransformableNodeException(nodeToTransform);
                    }
                } else if (nodeToTransform.getNodeType() == Node.CDATA_SECTION_NODE) {
                    // CDATA content is emitted verbatim, with none of the line-break handling that
                    // text nodes get.
                    return nodeToTransform.getTextContent();
                }
                // Other node types, such as comments or processing instructions, are logged and
                // dropped with an empty result.
                LOGGER.error("DEBUG-INFO: non transformable node found, nodeName:"
                    + nodeToTransform.getNodeName() + ", nodeType: " + nodeToTransform.getNodeType());
                return "";
            } catch (NonTransformableNodeException e) {
                return generatePlaceholder(nodeToTransform);
            }
        }

        /**
         * Preformatted text is wrapped in a borderless noformat block. The growing markup is
         * passed as context to each child.
         */
        private String transformPreformatted(Node node) {
            String wiki = "{noformat:borderStyle=none}";
            for (Node subnode : asList(node.getChildNodes())) {
                wiki += transformNode(subnode, wiki);
            }
            wiki += "{noformat}";
            return wiki;
        }

        /**
         * Any run of three or more line breaks, each optionally followed by spaces, becomes
         * exactly two. For example, with "\n" as the separator, "a\n\n \n\nb" becomes "a\n\nb".
         */
        public String contractNewlines(String str) {
            return str.replaceAll("(" + NEW_LINE + " *){3,}", NEW_LINE + NEW_LINE);
        }

        /**
         * Converts inline formatting, paragraphs, quotes, code and styled spans into wiki markers
         * around their children. One instance is shared by the whole Worker, so its fields are
         * overwritten by every call, including the recursive calls made for child nodes.
         */
        private class BlockNodeTransformer {

            /**
             * Element name mapped to a marker used as both opening and closing text. These names
             * are checked before the special cases in transformNode, so for example b never
             * reaches the span, code or p branches.
             */
            private Map<String, String> wikiForNodesInStorageFmt = new HashMap<>();

            /**
             * The child loop sets these flags for each child. The public transformNode resets them
             * before the private overload copies them into locals.
             */
            private Boolean secondElementAfterSpaces;
            private Boolean secondLastElementAfterSpaces;
            private Boolean lastElement;
            private Boolean firstElement;
            private Boolean parentsSupportNewLine;

            private BlockNodeTransformer() {
                wikiForNodesInStorageFmt.put("em", "_");
                wikiForNodesInStorageFmt.put("i", "_");
                wikiForNodesInStorageFmt.put("s", "-");
                wikiForNodesInStorageFmt.put("del", "-");
                wikiForNodesInStorageFmt.put("u", "+");
                wikiForNodesInStorageFmt.put("sup", "^");
                wikiForNodesInStorageFmt.put("sub", "~");
                wikiForNodesInStorageFmt.put("b", "*");
                wikiForNodesInStorageFmt.put("strong", "*");
                wikiForNodesInStorageFmt.put("cite", "??");
                resetState();
            }

            private void resetState() {
                firstElement = false;
                lastElement = false;
                secondLastElementAfterSpaces = false;
                secondElementAfterSpaces = false;
            }

            public String transformNode(Node node,
                String precedingWiki) throws NonTransformableNodeException {
                // Computed before any recursion, because child calls overwrite this shared field.
                // The p branch reads it before this call converts any children.
                parentsSupportNewLine = !hasStructuredParent(node);
                resetState();
                for (Map.Entry<String, String> entry : wikiForNodesInStorageFmt.entrySet()) {
                    if (node.getNodeName().equals(entry.getKey())) {
                        String wikiMarkUpStart = entry.getValue();
                        return transformNode(node, wikiMarkUpStart, wikiMarkUpStart, precedingWiki);
                    }
                }
                if (node.getNodeName().equals("span")) {
                    if (node.hasAttributes() && node.getAttributes().getNamedItem("style") != null) {
                        String styleAttribute = node.getAttributes().getNamedItem("style").getNodeValue();
                        if (styleAttribute.startsWith("color")) {
                            // The last character of the style value is dropped, which is the ";"
                            // in the form "color: red;", giving "{color: red}". The end marker is
                            // "{color}".
                            String wikiMarkUpStart =
                                "{" + styleAttribute.substring(0, styleAttribute.length() - 1) + "}";
                            String wikiMarkUpEnd = "{color}";
                            return transformNode(node, wikiMarkUpStart, wikiMarkUpEnd, precedingWiki);
                        } else if (styleAttribute.startsWith("text-decoration: line-through")) {
                            String wikiMarkUpStart = "-";
                            String wikiMarkUpEnd = "-";
                            return transformNode(node, wikiMarkUpStart, wikiMarkUpEnd, precedingWiki);
                        } else if (styleAttribute.startsWith("text-decoration: underline")) {
                            String wikiMarkUpStart = "+";
                            String wikiMarkUpEnd = "+";
                            return transformNode(node, wikiMarkUpStart, wikiMarkUpEnd, precedingWiki);
                        } else {
                            return transformNodeWithNoWikiMarkUp(node);
                        }
                    }
                } else if (node.getNodeName().equals("code")) {
                    // The surrounding spaces make the marker start with a space, so it is never
                    // wrapped in braces.
                    String wikiMarkUpStart = " {{";
                    String wikiMarkUpEnd = "}} ";
                    return transformNode(node, wikiMarkUpStart, wikiMarkUpEnd, precedingWiki);
                } else if (node.getNodeName().equals("p")) {
                    // Outside tables and lists, a paragraph is surrounded by blank lines. Inside
                    // them, it gets single line breaks, and the leading break is left out right
                    // after a cell separator "|" or an existing line break, so cell and item text
                    // stays on its line.
                    if (parentsSupportNewLine) {
                        String wikiMarkUpStart = NEW_LINE + NEW_LINE;
                        String wikiMarkUpEnd = NEW_LINE + NEW_LINE;
                        return transformNode(node, wikiMarkUpStart, wikiMarkUpEnd, precedingWiki);
                    } else {
                        String wikiMarkUpStart =
                            precedingWiki.endsWith("|") || precedingWiki.endsWith(NEW_LINE) ? "" : NEW_LINE;
                        String wikiMarkUpEnd = NEW_LINE;
                        return transformNode(node, wikiMarkUpStart, wikiMarkUpEnd, precedingWiki);
                    }
                } else if (node.getNodeName().equals("blockquote")) {
                    // Starts with "{", so the quote markers are used as they are and never wrapped
                    // in braces.
                    return transformNode(node, "{quote}", "{quote}", precedingWiki);
                }
                // Reached for names not handled above, and for a span that has attributes but no
                // style attribute.
                throw new NonTransformableNodeException(node);
            }

            /**
             * Wraps the node's converted children in the start and end markers. When a marker
             * cannot be separated from neighboring text by spaces, it is wrapped in braces.
             */
            private String transformNode(Node nodeToTransform,
                String blockMarkUpStart,
                String blockMarkUpEnd,
                String precedingWiki) {
                String blockMarkUpEmbracedStart;
                String blockMarkUpEmbracedEnd;
                String wikiStart = "";
                String wikiEnd;
                // markup that is not separated by spaces has to be embraced with curly brackets
                if ((blockMarkUpStart.startsWith(" ") || blockMarkUpStart.startsWith("{")) || blockMarkUpStart.isEmpty()
                    || blockMarkUpStart.startsWith(NEW_LINE)) {
                    // Markers that start with a space, a brace or a line break, or that are empty,
                    // already separate themselves and are used as they are.
                    blockMarkUpEmbracedStart = blockMarkUpStart;
                    blockMarkUpEmbracedEnd = blockMarkUpEnd;
                } else {
                    blockMarkUpEmbracedStart = "{" + blockMarkUpStart + "}";
                    blockMarkUpEmbracedEnd = "{" + blockMarkUpEnd + "}";
                }
                Boolean lastElement = this.lastElement;
                Boolean firstElement = this.firstElement;
                Boolean secondElementAfterSpaces = this.secondElementAfterSpaces;
                Boolean secondLastElementAfterSpaces = this.secondLastElementAfterSpaces;
                // Splits the node's whole text content into leading spaces, body and trailing
                // spaces, so spaces can be moved outside the markers.
                String[] textAndSpaces = findSpaces(nodeToTransform);
                // When the preceding markup ends in a space, the plain marker is already
                // separated. Otherwise, leading spaces (when the flags are false) are written
                // before a plain marker; with no leading spaces, the braced form is used. Example
                // after "x": "<b> bold </b>" gives " *bold* ", while "<b>bold</b>" gives
                // "{*}bold{*}".
                if (!precedingWiki.endsWith(" ")) {
                    if (!textAndSpaces[0].isEmpty() && !firstElement && !secondElementAfterSpaces) {
                        wikiStart = wikiStart + textAndSpaces[0] + blockMarkUpStart;
                    } else {
                        wikiStart = wikiStart + blockMarkUpEmbracedStart;
                    }
                } else {
                    wikiStart = wikiStart + blockMarkUpStart;
                }

                // Trailing spaces go after a plain end marker; without them, the braced end marker
                // keeps the marker apart from whatever text follows.
                if (!textAndSpaces[2].isEmpty() && !lastElement && !secondLastElementAfterSpaces) {
                    wikiEnd = blockMarkUpEnd + textAndSpaces[2];
                } else {
                    wikiEnd = blockMarkUpEmbracedEnd;
                }
                // The first text child is left-trimmed and the last right-trimmed. This keeps the
                // markers against the text, as wiki markup needs. The trimming changes the DOM
                // text nodes themselves.
                Integer numberOfChildNodes = nodeToTransform.getChildNodes().getLength();
                for (int j = 0; j < numberOfChildNodes; j++) {
                    Node childNode = nodeToTransform.getChildNodes().item(j);
                    switch (j) {
                        case 0:
                            this.firstElement = true;
                            if (childNode.getNodeType() == Node.TEXT_NODE) {
                                childNode.setTextContent(leftTrim(childNode.getTextContent()));
                            }
                            break;
                        default:
                            this.firstElement = false;
                            break;
                    }
                    this.secondElementAfterSpaces = j == 1;
                    if (j == numberOfChildNodes - 1) {
                        this.lastElement = true;
                        if (childNode.getNodeType() == Node.TEXT_NODE) {
                            childNode.setTextContent(rightTrim(childNode.getTextContent()));
                        }
                    } else {
                        this.lastElement = false;
                    }
                    this.secondLastElementAfterSpaces = j == numberOfChildNodes - 2;
                    // Every child receives the context that preceded this element, not the markup
                    // built so far inside it.
                    wikiStart += Worker.this.transformNode(childNode, precedingWiki);
                }

                wikiStart += wikiEnd;
                return wikiStart;
            }
        }

        /**
         * Converts ul and ol into wiki list lines. Nesting depth is expressed by repeating
         * markers, for example "*#" for an ordered list inside a bulleted one.
         */
        private class ListNodeTransformer {

            private String transformNode(Node node, String precedingWiki) throws NonTransformableNodeException {
                String wikiMarkUp;
                if (node.getNodeName().equals("ul")) {
                    wikiMarkUp = "*";
                } else if (node.getNodeName().equals("ol")) {
                    wikiMarkUp = "#";
                } else {
                    throw new NonTransformableNodeException(node);
                }
                return transformNode(node, wikiMarkUp, precedingWiki);
            }

            /**
             * listMarkUp grows by one character per level. Only the top level (length 1) may add a
             * leading line break and the closing blank line.
             */
            private String transformNode(Node listNode, String listMarkUp, String precedingWiki) {
                String wiki = "";
                // Local, so a nested list's call does not change the outer list's value.
                final Boolean parentsSupportNewLine = !hasStructuredParent(listNode);
                // A list without children produces no markup at all.
                if (!listNode.hasChildNodes()) {
                    return wiki;
                }
                // A top-level list starts on a new line, unless the preceding markup already ends
                // with a line break or a cell separator.
                if (listMarkUp.length() == 1 && !precedingWiki.endsWith("|") && (!precedingWiki.endsWith(NEW_LINE))) {
                    wiki += NEW_LINE;
                }
                // Each li with children writes its marker and a space, then its content. A nested
                // list gets a line break first, and its own items end their lines. newLinePlaced
                // alternates between successive nested lists within one li.
                for (Node nextNode : asList(listNode.getChildNodes())) {
                    if (nextNode.getNodeName().equals("li")) {
                        Boolean newLinePlaced = false;
                        if (nextNode.hasChildNodes()) {
                            wiki += listMarkUp + " ";
                            for (Node subnode : asList(nextNode.getChildNodes())) {
                                String subnodeNodeName = subnode.getNodeName();
                                if (subnodeNodeName.equals("ul") || subnodeNodeName.equals("ol")) {
                                    if (!newLinePlaced) {
                                        newLinePlaced = true;
                                        wiki += NEW_LINE;
                                    } else {
                                        newLinePlaced = false;
                                    }
                                    String tag = subnodeNodeName.equals("ul") ? "*" : "#";
                                    // The accumulated markup is passed as context, and the longer
                                    // marker makes the nested call skip the leading break and
                                    // closing blank line.
                                    wiki += transformNode(subnode, listMarkUp + tag, wiki);
                                } else {
                                    wiki += Worker.this.transformNode(subnode, wiki);
                                }
                            }
                        }
                        // Ends each item on its own line unless a nested list already did. For
                        // example, after "x", "<ul><li>a</li><li>b</li></ul>" gives "\n* a\n*
                        // b\n\n\n", which sanitizing reduces to two line breaks at the end.
                        if (!newLinePlaced && !wiki.endsWith(NEW_LINE)) {
                            wiki += NEW_LINE;
                        }
                    } else {
                        // Children other than li, such as whitespace text between items, go
                        // through normal dispatch.
                        wiki += Worker.this.transformNode(nextNode, wiki);
                    }
                }
                if (parentsSupportNewLine && listMarkUp.length() == 1) {
                    wiki += NEW_LINE + NEW_LINE;
                }
                return wiki;
            }
        }

        /**
         * Writes the marker on a fresh line and ends with a line break. A heading whose only child
         * is text is copied directly, skipping the text handler's line-break replacement.
         * Otherwise each child is converted with the growing markup as context.
         */
        private String transformInline(Node node, String inlineMarkUp) {
            String wiki = NEW_LINE + inlineMarkUp;
            if (node.getChildNodes().getLength() == 1 && node.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                wiki += node.getTextContent();
            } else {
                for (Node subnode : asList(node.getChildNodes())) {
                    wiki += transformNode(subnode, wiki);
                }
            }
            wiki += NEW_LINE;
            return wiki;
        }

        /**
         * Precedence is ((not in table or list, and parent allows line breaks) and parent is not a
         * heading) or inside a noformat macro. A match gives a real line break; any other br gives
         * the forced break " \\ ", with the leading space left out after a space. For example,
         * "<td>a<br/>b</td>" gives "a \\ b". An hr outside tables and lists becomes a "----" line;
         * inside them it becomes a placeholder.
         */
        private String transformVoidElement(Node node, String precedingWiki) {
            if (node.getNodeName().equals("br")) {

                if ((!hasStructuredParent(node) && isBlockElementSupportingNewLines(node.getParentNode()))
                    && !isInlineElement(node.getParentNode()) || getParentMacroWithName(node, "noformat") != null) {
                    return NEW_LINE;
                }
                return (precedingWiki.endsWith(" ") ? "" : " ") + "\\\\ ";

            } else if (node.getNodeName().equals("hr")) {
                if (!hasStructuredParent(node)) {
                    return NEW_LINE + "----" + NEW_LINE;
                }
            }
            throw new NonTransformableNodeException(node);
        }

        /**
         * Headings count as inline here, so a br inside a heading does not break the one-line
         * "hN." syntax.
         */
        private boolean isInlineElement(Node node) {
            switch (node.getNodeName()) {
                case "h1":
                case "h2":
                case "h3":
                case "h4":
                case "h5":
                case "h6":
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Inline formatting parents return false, so a br directly inside them uses the forced
         * break and the markers stay on one line. Every other parent, including p, div and span,
         * returns true.
         */
        private boolean isBlockElementSupportingNewLines(Node node) {
            switch (node.getNodeName()) {
                case "b":
                case "strong":
                case "em":
                case "i":
                case "s":
                case "del":
                case "u":
                case "sup":
                case "sub":
                case "cite":
                case "code":
                    return false;
                default:
                    return true;
            }
        }

        /**
         * As a macro parameter the link target is written bare, without the surrounding square
         * brackets.
         */
        private String transformStorageLink(Node node, boolean isMacroParameter) {
            return !isMacroParameter
                ? "[" + transformStorageLinkNode(node) + "]"
                : transformStorageLinkNode(node);
        }

        /**
         * Gathers the link's parts from its children. The user form wins, then the attachment,
         * then the shortcut. A link with no body, space, target or anchor yields "|". Otherwise
         * body, space, target and anchor are joined. Example: ac:anchor "top", ri:page with space
         * key DOC and title Home, and plain-text body "Start" give "Start|DOC:Home#top".
         */
        private String transformStorageLinkNode(Node node) {
            String spaceKey = "";
            String attachment = "";
            String blogPostOrPage = "";
            String anchor = "";
            String linkBody = "";
            String shortcutKey = null;
            String shortcutParameter = null;
            String userName = "";
            NamedNodeMap linkNodeAttrs = node.getAttributes();
            if (linkNodeAttrs != null) {
                if (linkNodeAttrs.getNamedItem("ac:anchor") != null) {
                    anchor = "#" + linkNodeAttrs.getNamedItem("ac:anchor").getNodeValue();
                }
            }
            for (Node subnode : asList(node.getChildNodes())) {
                NamedNodeMap subnodeAttributes = subnode.getAttributes();
                switch (subnode.getNodeName()) {
                    case "ri:blog-post":
                    case "ri:page":
                        blogPostOrPage = transformBlogPostOrPageNode(subnode);
                        break;
                    case "ri:space":
                        if (subnodeAttributes != null) {
                            if (subnodeAttributes.getNamedItem("ri:space-key") != null) {
                                spaceKey = subnodeAttributes.getNamedItem("ri:space-key").getNodeValue() + ":";
                            }
                        }
                        break;
                    case "ri:attachment":
                        attachment = transformAttachment(subnode);
                        break;
                    case "ac:link-body":
                        linkBody = transformNodeWithNoWikiMarkUp(subnode);
                        break;
                    case "ri:user":
                        if (subnodeAttributes != null) {
                            Node userKeyNode = subnodeAttributes.getNamedItem("ri:userkey");
                            Node userNameNode = subnodeAttributes.getNamedItem("ri:username");
                            if (userKeyNode != null) {
                                String userKeyValue = userKeyNode.getNodeValue();
                                ConfluenceUser user = userAccessor.getUserByKey(new UserKey(userKeyValue));
                                if (user != null) {
                                    userName = user.getName();
                                } else {
                                    // The exception carries the whole link element, so the handler
                                    // that called this method replaces the whole link, or the
                                    // macro whose parameter holds it, with a placeholder.
                                    throw new NonTransformableNodeException(node);
                                }
                            } else if (userNameNode != null) {
                                userName = userNameNode.getNodeValue();
                            }
                        }
                        break;
                    case "ri:shortcut":
                        if (subnodeAttributes != null) {
                            shortcutKey = subnodeAttributes.getNamedItem("ri:key").getNodeValue();
                            shortcutParameter = subnodeAttributes.getNamedItem("ri:parameter").getNodeValue();
                        }
                        break;
                    case "ac:plain-text-link-body":
                        for (Node subSubNode : asList(subnode.getChildNodes())) {
                            if (subSubNode.getNodeType() == Node.CDATA_SECTION_NODE) {
                                // If several CDATA sections are present, the last one's text is
                                // kept as the body.
                                linkBody = subSubNode.getNodeValue();
                            }
                        }
                        break;
                }
            }
            if (!linkBody.isEmpty()) {
                linkBody += "|";
            }
            if (!userName.equals("")) {
                return linkBody + "~" + userName;
            } else if (!attachment.isEmpty()) {
                return linkBody + attachment;
            } else if (shortcutKey != null && shortcutParameter != null) {
                // When the body repeats the target text, it is dropped. For example, key "google"
                // and parameter "foo" with body "foo@google" give just "foo@google".
                if (!linkBody.equals(shortcutParameter + "@" + shortcutKey + "|")) {
                    return linkBody + shortcutParameter + "@" + shortcutKey;
                } else {
                    return shortcutParameter + "@" + shortcutKey;
                }
            } else if (linkBody.isEmpty() && spaceKey.isEmpty() && blogPostOrPage.isEmpty() && anchor.isEmpty()) {
                return "|";
            }
            return linkBody + spaceKey + blogPostOrPage + anchor;
        }

        /**
         * A page gives "SPACE:Title" or just "Title". A blog post gives the space prefix, then "/"
         * plus its posting day, then "/" plus its title when there is one. Elements that are
         * neither, or nodes without attributes, throw, which turns the enclosing element into a
         * placeholder.
         */
        private String transformBlogPostOrPageNode(Node node) {
            String blogPostingDate = "";
            String pageTitle = "";
            String spaceKey = "";
            NamedNodeMap subnodeAttributes = node.getAttributes();
            if (subnodeAttributes != null) {
                switch (node.getNodeName()) {
                    case "ri:page":
                        break;
                    case "ri:blog-post":
                        if (subnodeAttributes.getNamedItem("ri:posting-day") != null) {
                            blogPostingDate = "/" + subnodeAttributes.getNamedItem("ri:posting-day").getNodeValue();
                        }
                        break;
                    default:
                        throw new NonTransformableNodeException(node);
                }

                if (subnodeAttributes.getNamedItem("ri:content-title") != null) {
                    pageTitle = subnodeAttributes.getNamedItem("ri:content-title").getNodeValue();
                }
                if (subnodeAttributes.getNamedItem("ri:space-key") != null) {
                    spaceKey = subnodeAttributes.getNamedItem("ri:space-key").getNodeValue() + ":";
                }
                if (!blogPostingDate.isEmpty()) {
                    if (!pageTitle.isEmpty()) {
                        return spaceKey + blogPostingDate + "/" + pageTitle;
                    } else {
                        return spaceKey + blogPostingDate;
                    }
                } else {
                    return spaceKey + pageTitle;
                }
            } else {
                throw new NonTransformableNodeException(node);
            }
        }

        /**
         * A mailto link whose text equals the address after the seven-character "mailto:" prefix
         * is written as "[mailto:...]"; otherwise the text goes in front of a "|". Other links use
         * the trimmed text, or a nested image, as the label. A link without href becomes a
         * placeholder.
         */
        private String transformLink(Node node) {
            if (node.getAttributes().getNamedItem("href") != null) {
                String link = node.getAttributes().getNamedItem("href").getNodeValue();
                if (link.startsWith("mailto:")) {
                    if (!link.substring(7).equals(node.getTextContent().trim())) {
                        return "[" + node.getTextContent().trim() + "|" + link + "]";
                    } else {
                        return "[" + link + "]";
                    }
                } else {
                    if (!link.endsWith("/") && link.matches("[^:/?#]+://[^/?#]+")) {
                        // A bare host address gets a trailing "/", which names the same target.
                        link = link + "/";
                    }
                    for (Node subNode : asList(node.getChildNodes())) {
                        if (subNode.getNodeName().equals("ac:image")) {
                            return "[" + transformImage(subNode) + "|" + link + "]";
                        }
                    }
                    return "[" + node.getTextContent().trim() + "|" + link + "]";
                }
            } else {
                throw new NonTransformableNodeException(node);
            }
        }

        /**
         * Every element attribute becomes a display option. For example, ac:width="200" and
         * ac:height="100" give "|width=200, height=100" in attribute-map order, placed before the
         * closing "!". The image source is the first child that is an attachment or a URL with
         * ri:value. An image with neither becomes a placeholder.
         */
        private String transformImage(Node node) {
            String attributes = "";
            if (node.hasAttributes()) {
                for (Node attribute : asList(node.getAttributes())) {
                    attributes += (StringUtils.isEmpty(attributes) ? "|" : ", ");
                    // strip the "ac:" prefix of the attribute name
                    attributes += attribute.getNodeName().substring(3) + "=" + attribute.getNodeValue();
                }
            }
            for (Node subNode : asList(node.getChildNodes())) {
                if (subNode.getNodeName().equals("ri:attachment")) {
                    return "!" + transformAttachment(subNode) + attributes + "!";
                } else if (subNode.getNodeName().equals("ri:url") && (subNode.getAttributes() != null && subNode.getAttributes().getNamedItem("ri:value") != null)) {
                    return "!" + subNode.getAttributes().getNamedItem("ri:value").getNodeValue() + attributes + "!";
                }
            }
            throw new NonTransformableNodeException(node);
        }

        /**
         * Produces "page reference^filename". For example, a ri:page child titled Home and
         * filename a.png give "Home^a.png". Without a child, the reference comes from the related
         * page only when that page is a blog post ("/" date path "/" title); otherwise the result
         * is "^filename".
         */
        private String transformAttachment(Node node) {
            NamedNodeMap nodeAttributes = node.getAttributes();
            if (nodeAttributes != null) {
                Node pageOrBlogPost = node.getFirstChild();
                String referenceToPageOrBlogPost = "";
                if (pageOrBlogPost != null) {
                    referenceToPageOrBlogPost = transformBlogPostOrPageNode(pageOrBlogPost);
                } else if (relatedAbstractPage instanceof BlogPost) {
                    BlogPost blogPost = (BlogPost) relatedAbstractPage;
                    referenceToPageOrBlogPost = "/" + blogPost.getDatePath() + "/" + blogPost.getTitle();
                }
                String filename = nodeAttributes.getNamedItem("ri:filename").getNodeValue();
                return referenceToPageOrBlogPost + "^" + filename;
            } else {
                throw new NonTransformableNodeException(node);
            }
        }

        /**
         * Text made only of CR, LF or form-feed characters, typically the formatting between tags,
         * is dropped. Text that also contains spaces or other characters is kept.
         */
        private String transformText(Node textNode) {
            String text = textNode.getTextContent();
            boolean isSpaceSeq = Pattern.matches("^[\\n\\r\\f]+$", text);
            return (!isSpaceSeq) ? substituteNewLinesWithWiki(text) : "";
        }

        /**
         * In a replaceAll replacement a backslash escapes the next character, so " \\ " inserts
         * two spaces. Each line break in text therefore turns into spaces, which contractSpaces
         * later collapses to one.
         */
        private String substituteNewLinesWithWiki(String text) {
            return text.replaceAll("\\r\\n|\\n", " \\ ");
        }

        private String[] findSpaces(Node textNode) {
            String text = textNode.getTextContent();
            return findSpaces(text);
        }

        /**
         * With DOTALL and a lazy middle group, the pattern fits any string. Only space characters
         * count, not tabs or line breaks. For example, "  ab c " gives ["  ", "ab c", " "].
         */
        private String[] findSpaces(String text) {
            String[] matches = {"", "", ""};
            Pattern pattern = Pattern.compile("( *)(.*?)( *)", Pattern.DOTALL);
            Matcher m = pattern.matcher(text);
            if (m.matches()) {
                matches[0] = m.group(1);
                matches[1] = m.group(2);
                matches[2] = m.group(3);
            }
            return matches;
        }

        private String contractSpaces(String str) {
            return str.replaceAll(" {2,}", " ");
        }

        /**
         * Character.isWhitespace does not count the non-breaking space, so one at the end is kept.
         * An empty or all-whitespace string gives "".
         */
        private String rightTrim(String s) {
            int i = s.length() - 1;
            while (i >= 0 && Character.isWhitespace(s.charAt(i))) {
                i--;
            }
            return s.substring(0, i + 1);
        }

        private String leftTrim(String s) {
            int i = 0;
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.substring(i);
        }

        /**
         * Unchecked, so it passes through the handlers without throws clauses until the nearest
         * Worker.transformNode catches it.
         */
        private class NonTransformableNodeException extends RuntimeException {

            private Node node;

            public NonTransformableNodeException(Node node) {
                super("The" + node.getNodeName()
                    + " node could not be transformed and will be replaced with original XML.");
                this.node = node;
            }

            public Node getNode() {
                return node;
            }
        }

        /**
         * The counter is increased before use, so ids start at 1 and are unique within one Worker.
         * For example, the second failing node yields "{apc-noneditable-element-placeholder:id=2}"
         * and map entry 2. The node is kept by reference.
         */
        private String generatePlaceholder(Node node) {
            nonTransformableNodeId++;
            nonTransformableElements.put(nonTransformableNodeId, node);
            return "{apc-noneditable-element-placeholder:id=" + nonTransformableNodeId + "}";
        }

        /**
         * Rows come from the first tbody when there is one; otherwise the table's direct children
         * are treated as rows. Header cells start with " ||" and data cells with " |". Each row
         * closes with a space and the last marker. For example, a header row A, B and a data row
         * 1, 2 become " ||A ||B ||" and " |1 |2 |" once spaces are collapsed.
         */
        private String transformTable(Node nodeToTransform) {
            NodeList subnodes = nodeToTransform.getChildNodes();
            for (Node node : asList(subnodes)) {
                if (node.getNodeName().equals("tbody")) {
                    nodeToTransform = node;
                    subnodes = nodeToTransform.getChildNodes();
                    break;
                }
            }
            String wiki = "";
            if (nodeToTransform.hasChildNodes()) {
                wiki += NEW_LINE;
                for (Node row : asList(subnodes)) {
                    // Rows without children, such as whitespace text between tr elements, are
                    // skipped.
                    if (!row.hasChildNodes()) {
                        continue;
                    }
                    String markUp = "|";
                    for (Node cell : asList(row.getChildNodes())) {
                        if (cell.hasAttributes()) {
                            int colspan = 1;
                            int rowspan = 1;
                            if (cell.getAttributes().getNamedItem("colspan") != null) {
                                colspan = Integer.parseInt(cell.getAttributes().getNamedItem("colspan").getNodeValue());
                            }
                            if (cell.getAttributes().getNamedItem("rowspan") != null) {
                                rowspan = Integer.parseInt(cell.getAttributes().getNamedItem("rowspan").getNodeValue());
                            }
                            // merged cells have no wiki markup equivalent
                            if (rowspan > 1 || colspan > 1) {
                                // The catch in Worker.transformNode registers the node it was
                                // called with, the table element, so the whole table becomes one
                                // placeholder.
                                throw new NonTransformableNodeException(nodeToTransform);
                            }
                        }
                        NodeList cellContents = cell.getChildNodes();
                        switch (cell.getNodeName()) {
                            case "th":
                                markUp = " ||";
                                wiki += markUp;

                                for (Node cellContent : asList(cellContents)) {
                                    // Right-trimming the whole accumulated string after each piece
                                    // strips trailing line breaks, from paragraphs for example, so
                                    // cell content stays on the row's line.
                                    wiki = rightTrim(wiki + transformNode(cellContent, wiki));
                                }
                                break;
                            case "td":
                                markUp = " |";
                                wiki += markUp;
                                for (Node cellContent : asList(cellContents)) {
                                    wiki = rightTrim(wiki + transformNode(cellContent, wiki));
                                }
                                break;
                        }
                    }
                    // Keeps the row's closing marker on the same line as its cells.
                    if (wiki.endsWith(NEW_LINE)) {
                        wiki = rightTrim(wiki) + " ";
                    }
                    wiki += " " + markUp + NEW_LINE;
                }
            }
            wiki += NEW_LINE;
            return wiki;
        }

        private String transformNodeWithNoWikiMarkUp(Node nodeToTransform) {
            return transformNodeWithNoWikiMarkUp(nodeToTransform, "");
        }

        /**
         * Concatenates the children's markup. Each child is given the caller's context plus
         * everything its earlier siblings produced.
         */
        private String transformNodeWithNoWikiMarkUp(Node nodeToTransform, String precedingWiki) {
            String wiki = "";
            for (Node subnode : asList(nodeToTransform.getChildNodes())) {
                String transformed = transformNode(subnode, precedingWiki);
                precedingWiki += transformed;
                wiki += transformed;
            }
            return wiki;
        }

        /**
         * Returns "" for any node that is not a structured macro or has no ac:name.
         * getParentMacroWithName relies on this.
         */
        private String macroName(Node node) {
            return node.getNodeName().equals("ac:structured-macro") && node.hasAttributes() && node.getAttributes().getNamedItem("ac:name") != null
                ? node.getAttributes().getNamedItem("ac:name").getNodeValue()
                : "";
        }

        /**
         * Macros named "unmigrated-..." return their plain-text body unchanged. Other macros
         * become "{name:params}", and a macro with a body becomes "{name:params}body{name}". A
         * parameter whose value resolves to null is left out.
         */
        private String transformMacro(Node node) {
            String macroName = node.getAttributes().getNamedItem("ac:name").getNodeValue();
            if (macroName.startsWith("unmigrated-")) {
                for (Node subnode : asList(node.getChildNodes())) {
                    if (subnode.getNodeName().equals("ac:plain-text-body")) {
                        return subnode.getTextContent();
                    }
                }
            }
            if (NON_TRANSFORMABLE_MACROS.contains(macroName)) {
                throw new NonTransformableNodeException(node);
            }
            String wiki = "{" + macroName;
            String parameters = "";
            if (node.hasChildNodes()) {
                boolean isFirstParameter = true;
                for (Node subnode : asList(node.getChildNodes())) {
                    if (subnode.getNodeName().equals("ac:parameter") && subnode.hasAttributes()) {
                        String parameterValue = getMacroParameterValue(subnode);
                        if (parameterValue == null) {
                            continue;
                        }
                        String parameterName = subnode.getAttributes().getNamedItem("ac:name").getNodeValue();
                        // the unnamed default parameter always comes first
                        if (parameterName.equals("")) {
                            if (parameters.isEmpty()) {
                                parameters = ":" + parameterValue + parameters;
                            } else {
                                parameters = ":" + parameterValue + "|" + parameters.substring(1);
                            }
                            isFirstParameter = false;
                        } else if (isFirstParameter) {
                            parameters += ":" + parameterName + "=" + parameterValue;
                            isFirstParameter = false;
                        } else {
                            parameters += "|" + parameterName + "=" + parameterValue;
                        }
                    } else if (subnode.getNodeName().equals("ac:rich-text-body")
                        || subnode.getNodeName().equals("ac:plain-text-body")) {
                        // The output is returned at the first body element.
                        wiki += parameters + "}" + transformNodeWithNoWikiMarkUp(subnode) + "{" + macroName + "}";
                        return wiki;
                    }
                }
            }
            wiki += parameters + "}";
            return wiki;
        }

        /**
         * The trailing space keeps following text from running into the shortcut.
         */
        private String transformEmoticon(Node node) {
            String emoticonWiki = WIKI_EMOTICONS.get(node.getAttributes().getNamedItem("ac:name").getNodeValue());
            if (emoticonWiki != null) {
                return emoticonWiki + " ";
            } else {
                throw new NonTransformableNodeException(node);
            }
        }

        /**
         * Reads only the first child of the parameter. An empty parameter gives null, plain text
         * is returned as is, and links are written without brackets. A user key that matches no
         * user also gives null, so that parameter is left out instead of turning the macro into a
         * placeholder.
         */
        @Nullable
        private String getMacroParameterValue(Node node) {
            node = node.getFirstChild();
            if (node == null) {
                return null;
            }
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = node.getNodeName();
                switch (nodeName) {
                    case "ri:page":
                    case "ri:blog-post":
                        return transformBlogPostOrPageNode(node);
                    case "ri:url":
                        return node.getAttributes().getNamedItem("ri:value").getNodeValue();
                    case "ri:space":
                        return node.getAttributes().getNamedItem("ri:space-key").getNodeValue();
                    case "ri:user":
                        Node userKeyNode = node.getAttributes().getNamedItem("ri:userkey");
                        Node userNameNode = node.getAttributes().getNamedItem("ri:username");
                        String userName = null;
                        if (userKeyNode != null) {
                            ConfluenceUser user = userAccessor.getUserByKey(new UserKey(userKeyNode.getNodeValue()));
                            userName = user != null ? user.getName() : null;
                        } else if (userNameNode != null) {
                            userName = userNameNode.getNodeValue();
                        }
                        return userName;
                    case "ri:attachment":
                        return transformAttachment(node);
                    case "ac:link":
                        return transformStorageLink(node, true);
                    default:
                        throw new NonTransformableNodeException(node);
                }
            } else if (node.getNodeType() == Node.TEXT_NODE) {
                return node.getTextContent();
            } else {
                throw new NonTransformableNodeException(node);
            }
        }

        /**
         * Walks up the ancestors until the document, whose parent is null. It returns true as soon
         * as an ancestor is a table, ul or ol. Paragraph, list, br and hr handling use this to
         * choose simpler line breaks inside tables and lists.
         */
        private Boolean hasStructuredParent(Node node) {
            Node parentNode = node;
            while (parentNode.getParentNode() != null && !parentNode.getParentNode().equals(node)) {
                parentNode = parentNode.getParentNode();
                String parentNodeName = parentNode.getNodeName();
                if (parentNodeName.equals("table") ||
                    parentNodeName.equals("ul") ||
                    parentNodeName.equals("ol")) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the nearest ancestor that is a structured macro with the given name, or null.
         */
        private Node getParentMacroWithName(Node node, String parentMacroName) {
            Node parentNode = node;
            while (parentNode.getParentNode() != null && !parentNode.getParentNode().equals(node)) {
                parentNode = parentNode.getParentNode();
                if (macroName(parentNode).equals(parentMacroName)) {
                    return parentNode;
                }
            }
            return null;
        }

        // nested elements of the same kind (macros: same macro name) cannot be expressed in wiki markup
        private Boolean hasParentWithSameName(Node node) {
            Node parentNode = node;
            while (parentNode.getParentNode() != null && !parentNode.getParentNode().equals(node)) {
                parentNode = parentNode.getParentNode();
                if (parentNode.getNodeName().equals(node.getNodeName())) {
                    if (node.getAttributes() == null || parentNode.getAttributes() == null ||
                        node.getAttributes().getNamedItem("ac:name") == null ||
                        parentNode.getAttributes().getNamedItem("ac:name") == null) {
                        return true;
                    } else if (node.getAttributes().getNamedItem("ac:name")
                        .getNodeValue()
                        .equals(parentNode.getAttributes().getNamedItem("ac:name").getNodeValue())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
