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
 * The ScriptController is the dynamic JavaScript version of the HTML Widget.
 *
 */
@UrlMappings(mappings = { "/*/resources/javascripts/htmlClient-scripts.js",
        "/*/portal/htmlClient-scripts.js" })
@Component
@Instantiate(name = "ScriptController")
@Provides
public class ScriptController implements Controller, Pojo {
    private InstanceManager instanceManager;

    // set when the instance manager intercepts handleRequest
    private boolean handleRequestIntercepted;

    /**
     * Constructor calling the other constructor without an instance manager.
     */
    public ScriptController() {
        this(null);
    }

    /**
     * Constructor registering the given instance manager.
     */
    private ScriptController(InstanceManager instanceManager) {
        setInstanceManager(instanceManager);
    }

    @Override
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Without a registered instance manager, or when it does not intercept handleRequest, the
        // body runs with no onEntry, onExit or onError callbacks. This check also keeps a null
        // instanceManager from being touched.
        if (!handleRequestIntercepted) {
            return doHandleRequest(request, response);
        }
        try {
            // onEntry sits inside the try, so an exception it throws is still reported through
            // onError and rethrown.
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
            // Callers get the original throwable unchanged. onError only observes it.
            throw throwable;
        }
    }

    private ModelAndView doHandleRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // The script view gets an empty model, unlike the styles controllers.
        Map<String, Object> context = new HashMap<String, Object>();
        // Headers must be set here, before the view writes the body. A committed response drops
        // later header changes.
        ControllerUtils.addStaticCachingHeader(response);
        response.setContentType("text/javascript");

        return new ModelAndView("plugin.widget.scripts", context);
    }

    private void setInstanceManager(InstanceManager instanceManager) {
        // A null manager leaves instanceManager null and the flag false, so handleRequest never
        // calls into instanceManager.
        if (instanceManager == null) {
            return;
        }
        this.instanceManager = instanceManager;
        Set methods = this.instanceManager.getRegistredMethods();
        if (methods != null) {

            // This id must match the one passed to onEntry, onExit and onError exactly. Changing
            // the handleRequest signature means updating every copy.
            if (methods
                    .contains("handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse")) {
                handleRequestIntercepted = true;
            }
        }
    }

    // Returns null when built through the public constructor.
    public ComponentInstance getComponentInstance() {
        return instanceManager;
    }
}
