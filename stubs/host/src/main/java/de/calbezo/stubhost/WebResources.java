// Stand-in for Confluence's web-resource manager (not available here): the plug-ins' web-resource
// modules. A page includes the modules of each context that its request required through
// ConfluenceWebResourceManager, when all their URL-reading conditions pass, as <link>/<script>
// tags, plus the request's metadata as <meta name="ajs-..."> tags; the host serves each resource
// from the plug-in's class path under /download/resources/<plugin>:<module>/<name>.
package de.calbezo.stubhost;

import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.webresource.api.QueryParams;
import com.atlassian.webresource.api.url.UrlBuilder;
import com.atlassian.webresource.spi.condition.UrlReadingCondition;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

final class WebResources {

    static final String PATH = "/download/resources";

    /** One web-resource module: where it is, its contexts, its conditions and its resources. */
    private static final class Module {
        final String key;
        final List<String> contexts = new ArrayList<>();
        final List<UrlReadingCondition> conditions = new ArrayList<>();
        final Map<String, String> resources = new LinkedHashMap<>();

        Module(String key) {
            this.key = key;
        }
    }

    private final StandInConfluence host;
    private final List<Module> modules = new ArrayList<>();

    WebResources(StandInConfluence host) {
        this.host = host;
    }

    /**
     * Only the module's <context>, <condition> and <resource> children are read. Unlike
     * Confluence's web-resource manager, this stub ignores <dependency> and <transformation>
     * elements and so never pulls in a module's dependencies or applies transformers.
     */
    void add(String pluginKey, Element element, ClassLoader loader) throws Exception {
        Module module = new Module(pluginKey + ":" + element.getAttribute("key"));
        for (Element context : Descriptor.children(element, "context")) {
            module.contexts.add(context.getTextContent().trim());
        }
        // Only <condition> elements placed directly under the module are read, and every one of
        // them must pass. Unlike Confluence, this stub reads no nested <conditions type="OR">
        // groups.
        for (Element condition : Descriptor.children(element, "condition")) {
            UrlReadingCondition instance = (UrlReadingCondition) host.create(loader.loadClass(condition.getAttribute("class")));
            Map<String, String> params = new HashMap<>();
            for (Element param : Descriptor.children(condition, "param")) {
                params.put(param.getAttribute("name"), param.getAttribute("value"));
            }
            instance.init(params);
            module.conditions.add(instance);
        }
        for (Element resource : Descriptor.children(element, "resource")) {
            module.resources.put(resource.getAttribute("name"), resource.getAttribute("location"));
        }
        modules.add(module);
    }

    /** The head tags of the request: the required contexts' resources and the metadata. */
    String head(HttpServletRequest request) {
        ConfluenceWebResourceManager manager = host.component(ConfluenceWebResourceManager.class);
        String base = (request == null ? "" : request.getContextPath()) + PATH + "/";
        StringBuilder tags = new StringBuilder();
        for (Map.Entry<String, String> meta : manager.getMetadata().entrySet()) {
            tags.append("<meta name=\"ajs-").append(HtmlUtil.htmlEncode(meta.getKey())).append("\" content=\"")
                    .append(HtmlUtil.htmlEncode(meta.getValue())).append("\">");
        }
        List<Module> included = new ArrayList<>();
        for (String context : manager.getRequiredContexts()) {
            for (Module module : modules) {
                if (!module.contexts.contains(context) || included.contains(module)) {
                    continue;
                }
                UrlBuilder url = new UrlBuilder();
                module.conditions.forEach(condition -> condition.addToUrl(url));
                if (passes(module, QueryParams.of(url.getQueryParams()))) {
                    included.add(module);
                    String query = url.getQueryParams().isEmpty() ? "" : "?" + url.toQueryString();
                    for (String name : module.resources.keySet()) {
                        String href = HtmlUtil.htmlEncode(base + module.key + "/" + name + query);
                        tags.append(name.endsWith(".css") ? "<link rel=\"stylesheet\" href=\"" + href + "\">"
                                : "<script src=\"" + href + "\"></script>");
                    }
                }
            }
        }
        return tags.toString();
    }

    private static boolean passes(Module module, QueryParams params) {
        return module.conditions.stream().allMatch(condition -> condition.shouldDisplay(params));
    }

    /** Serves a resource when its module's conditions pass on the URL's query parameters. */
    final class Servlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String path = request.getPathInfo() == null ? "" : request.getPathInfo();
            int slash = path.lastIndexOf('/');
            Map<String, String> query = new HashMap<>();
            request.getParameterMap().forEach((name, values) -> query.put(name, values[0]));
            for (Module module : modules) {
                String location = module.resources.get(path.substring(slash + 1));
                if (slash > 0 && path.substring(1, slash).equals(module.key) && location != null
                        && passes(module, QueryParams.of(query))) {
                    try (InputStream in = getClass().getClassLoader().getResourceAsStream(location)) {
                        if (in != null) {
                            response.setContentType(location.endsWith(".css") ? "text/css;charset=UTF-8"
                                    : "application/javascript;charset=UTF-8");
                            in.transferTo(response.getOutputStream());
                            return;
                        }
                    }
                }
            }
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
