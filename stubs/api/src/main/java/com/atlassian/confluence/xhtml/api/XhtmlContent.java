// Stand-in for the host application's API (the host is not available here): works on content in the storage format: converts wiki markup to storage (a function the host replaces with its wiki renderer; by default the markup is kept as escaped text in one paragraph) and finds the macros in stored content. Only the members this project calls.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.xml.XhtmlEntityResolver;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XhtmlContent {

    private static final XhtmlEntityResolver ENTITIES = new XhtmlEntityResolver();

    private BiFunction<String, ConversionContext, String> wikiToStorage = XhtmlContent::escapedParagraph;

    public void setWikiToStorage(BiFunction<String, ConversionContext, String> wikiToStorage) {
        this.wikiToStorage = wikiToStorage;
    }

    // Problems the conversion meets but survives would go into migrationExceptions.
    public String convertWikiToStorage(String wikiMarkup, ConversionContext conversionContext, List<RuntimeException> migrationExceptions) {
        return wikiToStorage.apply(wikiMarkup, conversionContext);
    }

    // Calls the handler for every ac:structured-macro of the stored content, in document order.
    public void handleMacroDefinitions(String storageFormat, ConversionContext conversionContext, MacroDefinitionHandler handler)
            throws XhtmlException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(ENTITIES);
            String xml = "<!DOCTYPE root [" + ENTITIES.createDTD() + "]><root>" + (storageFormat == null ? "" : storageFormat) + "</root>";
            document = builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new XhtmlException("The content is not well-formed storage format: " + e.getMessage(), e);
        }
        visit(document.getDocumentElement(), handler);
    }

    private static void visit(Element element, MacroDefinitionHandler handler) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element childElement = (Element) child;
            if (childElement.getNodeName().equals("ac:structured-macro")) {
                handler.handle(toDefinition(childElement));
            }
            visit(childElement, handler);
        }
    }

    private static MacroDefinition toDefinition(Element macro) {
        Map<String, String> parameters = new LinkedHashMap<>();
        String body = null;
        for (Node child = macro.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) child;
            switch (element.getNodeName()) {
                case "ac:parameter":
                    parameters.put(element.getAttribute("ac:name"), element.getTextContent());
                    break;
                case "ac:plain-text-body":
                case "ac:rich-text-body":
                    body = element.getTextContent();
                    break;
                default:
                    break;
            }
        }
        return new MacroDefinition(macro.getAttribute("ac:name"), parameters, body);
    }

    private static String escapedParagraph(String wikiMarkup, ConversionContext conversionContext) {
        if (wikiMarkup == null || wikiMarkup.isEmpty()) {
            return "";
        }
        String escaped = wikiMarkup.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return "<p>" + escaped.replaceAll("\\r?\\n", "<br />") + "</p>";
    }
}
