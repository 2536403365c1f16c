package com.evnetra.plugins.htmlclient;

import com.evnetra.plugins.core.views.annotations.UrlMapping;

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
 * The StandaloneStylesController is the dynamically hosted standalone CSS version of the HTML
 * Widget
 *
 */
@UrlMapping("/*/resources/styles/htmlClient-standalone-styles.css")
@Component
@Instantiate(name = "StandaloneStylesController")
@Provides
public class StandaloneStylesController implements Controller, Pojo {
    private InstanceManager instanceManager;

    // set when the instance manager intercepts handleRequest
    private boolean handleRequestIntercepted;

    /**
     * Constructor calling the other constructor without an instance manager.
     */
    public StandaloneStylesController() {
        this(null);
    }

    /**
     * Constructor registering the given instance manager.
     */
    private StandaloneStylesController(InstanceManager instanceManager) {
        setInstanceManager(instanceManager);
    }

    @Override
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The callbacks run only when a manager was registered and it lists handleRequest.
        // Otherwise the body runs directly and instanceManager, possibly null, is never used.
        if (!handleRequestIntercepted) {
            return doHandleRequest(request, response);
        }
        try {
            // onEntry is inside the try, so a failure there also reaches onError before being
            // rethrown.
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
            instanceManager.onError(this,
                    "handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
                    throwable);
            // The same throwable propagates to the caller. onError only observes it.
            throw throwable;
        }
    }

    private ModelAndView doHandleRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // Caching header and content type are set before the view writes any output. Headers
        // changed after the response is committed are lost.
        ControllerUtils.addStaticCachingHeader(response);
        response.setContentType("text/css");
        Map<String, Object> context = new HashMap<String, Object>();
        // The referer path is the only model entry the standalone styles view receives.
        ControllerUtils.addRefererPathToContext(request, context);

        return new ModelAndView("plugin.widget.styles.standalone", context);
    }

    private void setInstanceManager(InstanceManager instanceManager) {
        // With no manager, instanceManager stays null and the interception flag stays false, which
        // the guard in handleRequest relies on.
        if (instanceManager == null) {
            return;
        }
        this.instanceManager = instanceManager;
        Set methods = this.instanceManager.getRegistredMethods();
        if (methods != null) {

            // The flag turns on only for this exact id string, the same one used in the callbacks.
            // Renaming or retyping handleRequest requires updating all copies together.
            if (methods
                    .contains("handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse")) {
                handleRequestIntercepted = true;
            }
        }
    }

    /**
     * Null whenever the instance was created through the public no-argument constructor.
     */
    public ComponentInstance getComponentInstance() {
        return instanceManager;
    }
}
