package de.calbezo.confluence.plugins.apc.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns DOM node collections into plain lists, so they can be walked with a for-each loop.
 */
public class XmlUtil {

    private XmlUtil() {
    }

    /**
     * The list is a copy taken now: nodes moved or removed while the caller walks it are still
     * visited, and nodes added later are not. A null list gives an empty list.
     */
    public static List<Node> asList(NodeList nodeList) {
        if (nodeList == null) {
            return new ArrayList<>();
        }
        List<Node> nodes = new ArrayList<>(nodeList.getLength());
        for (int i = 0; i < nodeList.getLength(); i++) {
            nodes.add(nodeList.item(i));
        }
        return nodes;
    }

    /**
     * Attributes in the map's own order, which the DOM does not define. A null map (a node that
     * is not an element) gives an empty list.
     */
    public static List<Node> asList(NamedNodeMap namedNodeMap) {
        if (namedNodeMap == null) {
            return new ArrayList<>();
        }
        List<Node> nodes = new ArrayList<>(namedNodeMap.getLength());
        for (int i = 0; i < namedNodeMap.getLength(); i++) {
            nodes.add(namedNodeMap.item(i));
        }
        return nodes;
    }
}
