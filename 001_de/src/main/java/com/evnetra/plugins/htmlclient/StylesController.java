/*
 * Serves the widget's stylesheet as a Spring MVC controller mapped to two URL patterns. Each
 * request gets a caching header and a text/css content type, the referer path is put into a model
 * map, and the "plugin.widget.styles" view is named to render it. handleRequest wraps that work,
 * done in doHandleRequest, with the iPOJO instance manager's onEntry, onExit and onError
 * callbacks. It does so only when setInstanceManager, run once from the constructor, found the
 * handleRequest signature among the manager's registered methods. The public constructor passes
 * null, so an instance built through it serves requests with no callbacks.
 */
package com.evnetra.plugins.htmlclient;

import com.evnetra.plugins.core.views.annotations.UrlMappings;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Instantiate;
import org.apache.felix.ipojo.annotations.Provides;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 *
 * The StylesController is the dynamically hosted HTML/CSS version of the HTML Widget
 *
 */
@UrlMappings(mappings = { "/*/resources/styles/htmlClient-styles.css",
        "/*/portal/htmlClient-styles.css" })
@Component
@Instantiate(name = "StylesController")
@Provides
public class StylesController implements Controller, Pojo {
    private InstanceManager instanceManager;

    // set when the instance manager intercepts handleRequest
    private boolean handleRequestIntercepted;

    /**
     * Constructor calling the other constructor without an instance manager.
     */
    public StylesController() {
        this(null);
    }

    /**
     * Constructor registering the given instance manager.
     */
    private StylesController(InstanceManager instanceManager) {
        setInstanceManager(instanceManager);
    }

    @Override
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The body runs directly unless a manager was registered and it intercepts handleRequest.
        // That keeps a null instanceManager from being dereferenced.
        if (!handleRequestIntercepted) {
            return doHandleRequest(request, response);
        }
        try {
            // onEntry runs before the body and receives the request and response as its argument
            // array, keyed by the same signature string that setInstanceManager looked for.
            instanceManager.onEntry(
                    this,
                    "handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
                    new Object[] { request, response });
            ModelAndView result = doHandleRequest(request, response);
            instanceManager.onExit(
                    this,
                    "handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
                    result);
            return result;
        } catch (Throwable throwable) {
            // Any throwable, including one thrown by onEntry or onExit, reaches onError and is
            // then rethrown unchanged, so the caller still sees the original exception.
            instanceManager.onError(this,
                    "handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
                    throwable);
            throw throwable;
        }
    }

    private ModelAndView doHandleRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        ControllerUtils.addStaticCachingHeader(response);
        response.setContentType("text/css");
        Map<String, Object> context = new HashMap<String, Object>();
        // The model map is filled only through addRefererPathToContext before it is handed to the
        // view.
        ControllerUtils.addRefererPathToContext(request, context);

        return new ModelAndView("plugin.widget.styles", context);
    }

    private void setInstanceManager(InstanceManager instanceManager) {
        // Leaving instanceManager null also leaves the flag false, so handleRequest never calls
        // into the manager.
        if (instanceManager == null) {
            return;
        }
        this.instanceManager = instanceManager;
        // A null set of registered methods, or a set without the handleRequest signature, leaves
        // the flag false. The manager is still stored and is returned by getComponentInstance.
        Set methods = this.instanceManager.getRegistredMethods();
        if (methods != null) {

            if (methods
                    .contains("handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse")) {
                handleRequestIntercepted = true;
            }
        }
    }

    // Returns the stored manager, which is null for an instance created through the public
    // constructor.
    public ComponentInstance getComponentInstance() {
        return instanceManager;
    }
}
