// Stand-in host (Confluence is not available here): reads a plug-in's atlassian-plugin.xml, the
// descriptor that registers its modules.
package de.calbezo.stubhost;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Descriptor {

    public final String key;
    private final Element root;

    private Descriptor(Element root) {
        this.root = root;
        this.key = root.getAttribute("key");
    }

    /** Every plug-in descriptor on the class path. */
    public static List<Descriptor> all(ClassLoader loader) throws Exception {
        List<Descriptor> descriptors = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("atlassian-plugin.xml"))) {
            try (InputStream in = url.openStream()) {
                descriptors.add(new Descriptor(
                        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement()));
            }
        }
        return descriptors;
    }

    /** The modules of the given type, in the descriptor's order. */
    public List<Element> modules(String type) {
        return children(root, type);
    }

    public static List<Element> children(Element parent, String name) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (name == null || node.getNodeName().equals(name))) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    /** The text of the first child element with the name, or null. */
    public static String text(Element parent, String name) {
        List<Element> elements = children(parent, name);
        return elements.isEmpty() ? null : elements.get(0).getTextContent().trim();
    }
}
