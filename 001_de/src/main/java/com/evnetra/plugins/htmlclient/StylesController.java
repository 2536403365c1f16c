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
    private InstanceManager __IM;

    // set when the instance manager intercepts handleRequest
    private boolean __MhandleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse;

    /**
     * Constructor calling the other constructor without an instance manager.
     */
    public StylesController() {
        this(null);
    }

    /**
     * Constructor registering the given instance manager.
     */
    private StylesController(InstanceManager __IM) {
        _setInstanceManager(__IM);
    }

    @Override
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The body runs directly unless a manager was registered and it intercepts handleRequest.
        // That keeps a null __IM from being dereferenced.
        if (!__MhandleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse) {
            return __handleRequest(request, response);
        }
        try {
            // Because onEntry is inside the try, an exception from it is still passed to onError
            // and rethrown.
            __IM.onEntry(
                    this,
                    "handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
                    new Object[] { request, response });
            ModelAndView result = __handleRequest(request, response);
            __IM.onExit(
                    this,
                    "handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
                    result);
            return result;
        } catch (Throwable throwable) {
            __IM.onError(this,
                    "handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
                    throwable);
            // Rethrows the original throwable after onError has seen it. Callers see no wrapping.
            throw throwable;
        }
    }

    private ModelAndView __handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // Headers are set before the view renders, since changes after the response is committed
        // have no effect.
        ControllerUtils.addStaticCachingHeader(response);
        response.setContentType("text/css");
        Map<String, Object> context = new HashMap<String, Object>();
        // Unlike the script controller, this view gets the referer path in its model.
        ControllerUtils.addRefererPathToContext(request, context);

        return new ModelAndView("plugin.widget.styles", context);
    }

    private void _setInstanceManager(InstanceManager __IM) {
        // Leaving __IM null also leaves the flag false, so handleRequest never calls into the
        // manager.
        if (__IM == null) {
            return;
        }
        this.__IM = __IM;
        java.util.Set fields = this.__IM.getRegistredFields();
        if (fields != null) {

        }
        java.util.Set methods = this.__IM.getRegistredMethods();
        if (methods != null) {

            // The id must equal the string passed to onEntry, onExit and onError. A changed
            // handleRequest signature needs every copy changed together.
            if (methods
                    .contains("handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse")) {
                __MhandleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse = true;
            }
        }
    }

    // Null for instances made through the public no-argument constructor.
    public ComponentInstance getComponentInstance() {
        return __IM;
    }
}
