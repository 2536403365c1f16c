// Stand-in for the remote widget server (not available here): Jetty plus Spring's real
// DispatcherServlet. It maps each controller by its @UrlMapping/@UrlMappings patterns and renders
// the view names from the .vm views that 001_de ships; other paths get 404.
package de.calbezo.stubhost;

import com.evnetra.plugins.core.views.annotations.UrlMapping;
import com.evnetra.plugins.core.views.annotations.UrlMappings;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.mvc.SimpleControllerHandlerAdapter;

public final class WidgetServer {

    /** Where the views of a view name lie: {@code <VIEWS><view name>.vm}. */
    static final String VIEWS = "com/evnetra/plugins/htmlclient/views/";

    private WidgetServer() {
    }

    /** The URL patterns of every controller under the package, from its annotations. */
    static Map<String, Object> controllers(String basePackage) throws Exception {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(UrlMapping.class));
        scanner.addIncludeFilter(new AnnotationTypeFilter(UrlMappings.class));
        Map<String, Object> urlMap = new LinkedHashMap<>();
        for (BeanDefinition definition : scanner.findCandidateComponents(basePackage)) {
            Class<?> type = Class.forName(definition.getBeanClassName());
            Object controller = type.getConstructor().newInstance();
            UrlMapping single = type.getAnnotation(UrlMapping.class);
            if (single != null) {
                urlMap.put(single.value(), controller);
            }
            UrlMappings several = type.getAnnotation(UrlMappings.class);
            if (several != null) {
                for (String pattern : several.mappings()) {
                    urlMap.put(pattern, controller);
                }
            }
        }
        return urlMap;
    }

    public static Server start(String host, int port) throws Exception {
        Map<String, Object> urlMap = controllers("com.evnetra.plugins.htmlclient");
        GenericWebApplicationContext context = new GenericWebApplicationContext();
        context.registerBean(SimpleUrlHandlerMapping.class, () -> new SimpleUrlHandlerMapping(urlMap));
        context.registerBean(SimpleControllerHandlerAdapter.class);
        context.registerBean(ViewResolver.class, () -> (viewName, locale) -> velocityView(viewName));

        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        // Like a real server it keeps a session per visitor, so callers get a JSESSIONID.
        handler.addFilter(new FilterHolder((Filter) (request, response, chain) -> {
            ((HttpServletRequest) request).getSession();
            chain.doFilter(request, response);
        }), "/*", EnumSet.of(DispatcherType.REQUEST));
        handler.addServlet(new ServletHolder(new DispatcherServlet(context)), "/*");
        Server server = Main.server(host, port);
        server.setHandler(handler);
        server.start();
        return server;
    }

    private static View velocityView(String viewName) {
        return new View() {
            @Override
            public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
                @SuppressWarnings("unchecked")
                Map<String, Object> values = new LinkedHashMap<>((Map<String, Object>) model);
                response.setCharacterEncoding("UTF-8");
                response.getWriter().write(Views.render(VIEWS + viewName + ".vm", values));
            }
        };
    }
}
