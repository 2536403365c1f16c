// Stand-in for Confluence (not available here): the host's part and no more. It holds the site
// data in the managers of stubs/api, reads each plug-in's atlassian-plugin.xml from the class path,
// creates and registers its modules, and serves them over Jetty beside its own plain pages.
package de.calbezo.stubhost;

import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.confluence.servlet.simpledisplay.PathConverterManager;
import com.atlassian.confluence.servlet.simpledisplay.SimpleDisplayServlet;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.spring.container.ContainerManager;
import com.fasterxml.jackson.databind.JsonNode;

import java.beans.Introspector;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Element;

/**
 * Acts as the host for plug-ins from the class path, all on one class loader, unlike Confluence,
 * where each plug-in is an OSGi bundle with its own. The constructor first registers and autowires
 * the services, installs the renderers, loads the site data and then the plug-ins. After that,
 * start mounts everything on one Jetty context.
 */
public class StandInConfluence {

    /** The session attribute that holds the logged-in user's name. */
    public static final String SESSION_USER = "stand-in.user";

    final Actions actions = new Actions(this);
    final WebItems webItems = new WebItems(this);
    final WebResources webResources = new WebResources(this);
    final Map<String, ResourceConfig> restModules = new LinkedHashMap<>();
    final Map<String, Object> macros = new HashMap<>();
    final Map<String, HttpServlet> servlets = new LinkedHashMap<>();
    final Map<String, Object> velocityContextItems = new LinkedHashMap<>();
    final List<Element> filterModules = new ArrayList<>();
    final Properties i18n = new Properties();
    AnnotationConfigApplicationContext pluginBeans;

    public StandInConfluence(JsonNode siteData) throws Exception {
        ContainerManager.clear();
        for (Class<?> type : Services.TYPES) {
            Object service = type.getConstructor().newInstance();
            ContainerManager.registerComponent(Introspector.decapitalize(type.getSimpleName()), service);
            register(type, service);
        }
        for (Class<?> type : Services.TYPES) {
            ContainerManager.autowireComponent(component(type));
        }
        I18NBean text = i18n::getProperty;
        GeneralUtil.setI18n(text);
        VelocityUtils.renderer = Views::render;
        component(VelocityHelperService.class).setRenderer((template, context) -> {
            Map<String, Object> all = viewContext(ServletContextThreadLocal.getRequest(), null);
            all.putAll(context);
            return Views.render(template, all);
        });
        Search.install(this);
        component(XhtmlContent.class).setWikiToStorage((markup, context) -> WikiMarkup.toStorage(markup));
        // The actions' view renderer: the stored body with the plug-ins' macros rendered, as the
        // host's page view shows it.
        Renderer viewRenderer = content -> new MacroRenderer(this).render(content.getBodyAsString(), content);
        ContainerManager.registerComponent("viewRenderer", viewRenderer);
        component(PathConverterManager.class).addPathConverter(new HostServlet.DisplayPaths(component(PageManager.class)));
        SiteData.load(this, siteData);
        loadPlugins(getClass().getClassLoader());
    }

    private static <T> void register(Class<T> type, Object service) {
        OsgiServices.register(type, type.cast(service));
    }

    /** The host's service of the type. */
    public <T> T component(Class<T> type) {
        return type.cast(ContainerManager.getComponent(Introspector.decapitalize(type.getSimpleName())));
    }

    private void loadPlugins(ClassLoader loader) throws Exception {
        List<Descriptor> descriptors = Descriptor.all(loader);
        for (Descriptor descriptor : descriptors) {
            component(PluginAccessor.class).registerPlugin(descriptor.key, true);
            for (Element resource : descriptor.modules("resource")) {
                if ("i18n".equals(resource.getAttribute("type"))) {
                    try (InputStream in = loader.getResourceAsStream(resource.getAttribute("location") + ".properties")) {
                        // Only the base .properties file is loaded, not its locale variants, and
                        // all plug-ins share one Properties, so a later plug-in's key overrides an
                        // earlier one's. Confluence picks the file for the user's locale, such as
                        // a _de_DE one.
                        i18n.load(in);
                    }
                }
            }
        }
        for (Descriptor descriptor : descriptors) {
            for (Element spring : descriptor.modules("spring-java-config")) {
                // This one field is reassigned for each spring-java-config module, so byType and
                // restApplication see only the last plug-in's context. In Confluence each plug-in
                // has its own Spring context.
                pluginBeans = new AnnotationConfigApplicationContext(loader.loadClass(spring.getAttribute("class")));
                for (String name : pluginBeans.getBeanDefinitionNames()) {
                    // A plug-in bean does not replace a host service of the same name (plug-in B's own
                    // "commentService" is no host CommentService); the plug-in reaches its beans by type.
                    if (ContainerManager.getComponent(name) == null) {
                        ContainerManager.registerComponent(name, pluginBeans.getBean(name));
                    }
                }
            }
            for (Element component : descriptor.modules("component")) {
                ContainerManager.registerComponent(component.getAttribute("key"),
                        create(loader.loadClass(component.getAttribute("class"))));
            }
        }
        for (Descriptor descriptor : descriptors) {
            for (Element macro : descriptor.modules("macro")) {
                macros.put(macro.getAttribute("name"), create(loader.loadClass(macro.getAttribute("class"))));
            }
            for (Element macro : descriptor.modules("xhtml-macro")) {
                macros.put(macro.getAttribute("name"), create(loader.loadClass(macro.getAttribute("class"))));
            }
            for (Element servlet : descriptor.modules("servlet")) {
                String pattern = Descriptor.text(servlet, "url-pattern");
                servlets.put(pattern.endsWith("/*") ? pattern.substring(0, pattern.length() - 2) : pattern,
                        (HttpServlet) create(loader.loadClass(servlet.getAttribute("class"))));
            }
            for (Element xwork : descriptor.modules("xwork")) {
                actions.add(xwork, loader);
            }
            for (Element item : descriptor.modules("velocity-context-item")) {
                velocityContextItems.put(item.getAttribute("context-key"),
                        ContainerManager.getComponent(item.getAttribute("component-ref")));
            }
            for (Element item : descriptor.modules("web-item")) {
                webItems.add(item, loader);
            }
            for (Element resource : descriptor.modules("web-resource")) {
                webResources.add(descriptor.key, resource, loader);
            }
            for (Element rest : descriptor.modules("rest")) {
                // Only the exact version path is mounted, not the "latest" alias that Confluence's
                // REST module also serves.
                restModules.put("/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version"),
                        restApplication(Descriptor.children(rest, "package")));
            }
            filterModules.addAll(descriptor.modules("servlet-filter"));
        }
        // Filters are ordered by weight alone: a missing weight counts as 100, and the location
        // attribute is ignored. Confluence orders servlet-filter modules by location
        // (after-encoding, before-login, before-decoration, before-dispatch) first and then by
        // weight. Every plug-in filter runs after the host's user filter.
        filterModules.sort(Comparator.comparingInt(f -> f.getAttribute("weight").isEmpty() ? 100
                : Integer.parseInt(f.getAttribute("weight"))));
    }

    /** The JAX-RS resources of a rest module: the plug-in's beans that are @Path classes of the module's packages. */
    private ResourceConfig restApplication(List<Element> packages) throws Exception {
        ResourceConfig config = new ResourceConfig().register(JacksonFeature.class)
                .property(org.glassfish.jersey.server.ServerProperties.WADL_FEATURE_DISABLE, true);
        for (String name : pluginBeans == null ? new String[0] : pluginBeans.getBeanDefinitionNames()) {
            Object bean = pluginBeans.getBean(name);
            for (Element pkg : packages) {
                if (bean.getClass().isAnnotationPresent(javax.ws.rs.Path.class)
                        && bean.getClass().getPackageName().equals(pkg.getTextContent().trim())) {
                    config.registerInstances(bean);
                }
            }
        }
        return config;
    }

    /**
     * Creates a plug-in object: its widest public constructor gets the host's services and the
     * plug-in's beans by type, then its setters are autowired by name and by type, and an
     * InitializingBean is then initialised.
     */
    public Object create(Class<?> type) throws Exception {
        Constructor<?> widest = null;
        for (Constructor<?> constructor : type.getConstructors()) {
            if (widest == null || constructor.getParameterCount() > widest.getParameterCount()) {
                widest = constructor;
            }
        }
        if (widest == null) {
            throw new IllegalStateException(type + " has no public constructor");
        }
        Object[] arguments = new Object[widest.getParameterCount()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = byType(widest.getParameterTypes()[i]);
        }
        Object created = widest.newInstance(arguments);
        ContainerManager.autowireComponent(created);
        if (created instanceof org.springframework.beans.factory.InitializingBean) {
            ((org.springframework.beans.factory.InitializingBean) created).afterPropertiesSet();
        }
        return created;
    }

    private Object byType(Class<?> type) {
        if (pluginBeans != null && pluginBeans.getBeanNamesForType(type).length > 0) {
            return pluginBeans.getBean(type);
        }
        Object service = ContainerManager.getComponent(Introspector.decapitalize(type.getSimpleName()));
        return type.isInstance(service) ? service : null;
    }

    /** What every view gets: the action, the request, the context items and the host's helpers. */
    public Map<String, Object> viewContext(HttpServletRequest request, Object action) {
        Map<String, Object> context = new HashMap<>(velocityContextItems);
        context.put("action", action);
        context.put("req", request);
        context.put("i18n", GeneralUtil.getI18n());
        context.put("htmlUtil", com.atlassian.confluence.util.HtmlUtil.class);
        context.put("generalUtil", GeneralUtil.class);
        context.put("webInterfaceManager", webItems);
        return context;
    }

    /** The web resources that the request required and whose conditions pass, as HTML head tags. */
    public String webResources(HttpServletRequest request) {
        return webResources.head(request);
    }

    /** Starts the host on the address and port; the returned server is running. */
    public Server start(String address, int port) throws Exception {
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setBaseResource(Resource.newClassPathResource("/webapp"));
        EnumSet<DispatcherType> requests = EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD);
        context.addFilter(new FilterHolder(userFilter()), "/*", requests);
        ClassLoader loader = getClass().getClassLoader();
        for (Element module : filterModules) {
            FilterHolder holder = new FilterHolder((Filter) create(loader.loadClass(module.getAttribute("class"))));
            for (Element pattern : Descriptor.children(module, "url-pattern")) {
                context.addFilter(holder, pattern.getTextContent().trim(), requests);
            }
        }
        context.addServlet(new ServletHolder(new PluginServlets(this)), "/plugins/servlet/*");
        context.addServlet(new ServletHolder(webResources.new Servlet()), WebResources.PATH + "/*");
        for (Map.Entry<String, ResourceConfig> rest : restModules.entrySet()) {
            context.addServlet(new ServletHolder(new ServletContainer(rest.getValue())), rest.getKey() + "/*");
        }
        SimpleDisplayServlet display = new SimpleDisplayServlet();
        display.setPathConverterManager(component(PathConverterManager.class));
        context.addServlet(new ServletHolder(display), "/display/*");
        context.addServlet(new ServletHolder(new HostServlet(this)), "/");
        Server server = Main.server(address, port);
        server.setHandler(context);
        server.start();
        return server;
    }

    /** Puts the session's user and the request on the thread for the request's time. */
    private Filter userFilter() {
        // The user comes only from a session attribute that the host sets. Confluence
        // authenticates the request through Seraph instead.
        return (request, response, chain) -> {
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            javax.servlet.http.HttpSession session = httpRequest.getSession(false);
            Object name = session == null ? null : session.getAttribute(SESSION_USER);
            AuthenticatedUserThreadLocal.set(name == null ? null
                    : component(com.atlassian.confluence.user.UserAccessor.class).getUserByName((String) name));
            ServletContextThreadLocal.setRequest(httpRequest);
            ServletContextThreadLocal.setResponse((HttpServletResponse) response);
            // What a request required for its page lives as long as the request, forwards included.
            boolean outermost = request.getDispatcherType() == DispatcherType.REQUEST;
            if (outermost) {
                component(ConfluenceWebResourceManager.class).clear();
            }
            try {
                chain.doFilter(request, response);
            } finally {
                if (outermost) {
                    component(ConfluenceWebResourceManager.class).clear();
                }
                AuthenticatedUserThreadLocal.reset();
                ServletContextThreadLocal.setRequest(null);
                ServletContextThreadLocal.setResponse(null);
            }
        };
    }

    /** Serves the plug-ins' {@code servlet} modules under /plugins/servlet. */
    static final class PluginServlets extends HttpServlet {
        private final transient StandInConfluence host;

        PluginServlets(StandInConfluence host) {
            this.host = host;
        }

        @Override
        public void init() throws ServletException {
            for (HttpServlet servlet : host.servlets.values()) {
                // Every plug-in servlet gets this servlet's config, so the init-param elements of
                // a servlet module reach none of them, unlike in Confluence.
                servlet.init(getServletConfig());
            }
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
            String path = request.getPathInfo() == null ? "" : request.getPathInfo();
            for (Map.Entry<String, HttpServlet> servlet : host.servlets.entrySet()) {
                if (path.equals(servlet.getKey()) || path.startsWith(servlet.getKey() + "/")) {
                    servlet.getValue().service(request, response);
                    return;
                }
            }
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
