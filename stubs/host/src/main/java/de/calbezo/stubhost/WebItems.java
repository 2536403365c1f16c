// Stand-in for Confluence's web-interface manager (not available here): the plug-ins' web-item
// modules by section. A view asks for the items of a section with a context; an item is shown
// when its conditions pass, and its link is rendered with that context.
package de.calbezo.stubhost;

import com.atlassian.confluence.plugin.descriptor.web.DefaultWebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public final class WebItems {

    /** A shown web item: its key, its label text and its rendered link. */
    public static final class Item {
        private final String key;
        private final String label;
        private final String link;

        Item(String key, String label, String link) {
            this.key = key;
            this.label = label;
            this.link = link;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public String getLink() {
            return link;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(WebItems.class);

    private final StandInConfluence host;
    private final List<Element> modules = new ArrayList<>();
    private final Map<Element, BaseConfluenceCondition> conditions = new HashMap<>();

    WebItems(StandInConfluence host) {
        this.host = host;
    }

    void add(Element item, ClassLoader loader) throws Exception {
        modules.add(item);
        for (Element condition : descendants(item, "condition")) {
            BaseConfluenceCondition instance = (BaseConfluenceCondition) host.create(
                    loader.loadClass(condition.getAttribute("class")));
            Map<String, String> params = new HashMap<>();
            for (Element param : Descriptor.children(condition, "param")) {
                params.put(param.getAttribute("name"), param.getAttribute("value"));
            }
            instance.init(params);
            conditions.put(condition, instance);
        }
        modules.sort(Comparator.comparingInt(m -> m.getAttribute("weight").isEmpty() ? 0
                : Integer.parseInt(m.getAttribute("weight"))));
    }

    /**
     * The items of the section whose conditions pass in the context, by weight. The context gets
     * the current user; an item whose condition fails is logged and left out.
     */
    public List<Item> getDisplayableItems(String section, Map<String, Object> context) {
        Map<String, Object> withUser = new HashMap<>(context);
        withUser.putIfAbsent(DefaultWebInterfaceContext.USER, AuthenticatedUserThreadLocal.get());
        List<Item> items = new ArrayList<>();
        for (Element module : modules) {
            boolean shown;
            try {
                shown = module.getAttribute("section").equals(section) && passes(module, withUser, true);
            } catch (RuntimeException e) {
                LOG.warn("Web item {} left out: its condition failed", module.getAttribute("key"), e);
                shown = false;
            }
            if (shown) {
                Map<String, Object> linkContext = host.viewContext(null, null);
                linkContext.putAll(withUser);
                Element label = Descriptor.children(module, "label").get(0);
                items.add(new Item(module.getAttribute("key"), host.i18n.getProperty(label.getAttribute("key"),
                        label.getAttribute("key")), Views.evaluate(Descriptor.text(module, "link"), linkContext)));
            }
        }
        return items;
    }

    /** All conditions of the element pass (AND), or one of them (type="OR"). */
    private boolean passes(Element element, Map<String, Object> context, boolean and) {
        for (Element child : Descriptor.children(element, null)) {
            Boolean result = null;
            if (child.getNodeName().equals("condition")) {
                result = conditions.get(child).shouldDisplay(context) != Boolean.parseBoolean(child.getAttribute("invert"));
            } else if (child.getNodeName().equals("conditions")) {
                result = passes(child, context, !"OR".equalsIgnoreCase(child.getAttribute("type")));
            }
            if (result != null && result != and) {
                return !and;
            }
        }
        return and;
    }

    private static List<Element> descendants(Element element, String name) {
        List<Element> found = new ArrayList<>();
        for (Element child : Descriptor.children(element, null)) {
            if (child.getNodeName().equals(name)) {
                found.add(child);
            }
            found.addAll(descendants(child, name));
        }
        return found;
    }
}
