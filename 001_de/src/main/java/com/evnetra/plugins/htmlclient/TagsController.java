/*
 * Serves tag suggestions by building a fixed list of fifteen tags on each request, keeping those
 * whose lowercased label contains the lowercased "query" parameter, and putting them as a JSON
 * array string under "json" for the view "plugin.widget.tags". The public handleRequest either
 * calls doHandleRequest directly or, when an iPOJO instance manager has registered the method,
 * wraps that call in onEntry, onExit and onError notifications. setInstanceManager, run from the
 * constructor, stores the manager and sets the handleRequestIntercepted flag that handleRequest
 * reads.
 */
package com.evnetra.plugins.htmlclient;

import com.evnetra.plugins.core.views.annotations.UrlMapping;

import java.util.ArrayList;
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
 * Provides tag suggestions matching a query as JSON.
 * 
 * 
 */
@UrlMapping("/*/portal/tagData.json")
@Component
@Provides
@Instantiate(name = "TagsController")
public class TagsController implements Controller, Pojo {

    /**
     * The instance Manager.
     */
    private InstanceManager instanceManager;
    
    /**
     * Passes a null manager, so the interception flag stays false and handleRequest calls
     * doHandleRequest directly.
     */
    public TagsController() {
        this(null);
    }
    
    @SuppressWarnings("unused")
    private TagsController(InstanceManager instanceManager) {
        // setInstanceManager returns early on null and otherwise decides whether handleRequest is
        // intercepted.
        setInstanceManager(instanceManager);
    }

    /**
     * handle the request and render a widget
     * 
     * @param request
     *            the http request
     * @param response
     *            the response
     * @return a model and view object with the rendered widget
     */
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // not intercepted: call the implementation directly
        if (!handleRequestIntercepted) {
            return doHandleRequest(request, response);
        }
         
        try {
            // Notifies the manager before handling, passing the method identifier and the request
            // and response as arguments.
            instanceManager
                    .onEntry(
                            this,
                            "handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
                            new Object[] { request, response });
                    // onExit is reached only when this returns normally; an exception goes
                    // straight to the catch block instead.
                    ModelAndView result = doHandleRequest(request, response);
                    instanceManager
                            .onExit(
                                    this,
                                    "handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
                                    result);
                    return result;
            } catch (Throwable e) {
                // Any Throwable from onEntry, the handling or onExit is reported to onError and
                // then rethrown, so the caller still sees the failure.
                instanceManager
                        .onError(
                                this,
                                "handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse",
                                e);
                    throw e;
                }
    }

     /*
     * Contains the actual request handling.
     */
    private ModelAndView doHandleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, Object> model = new HashMap<String, Object>();
        
        // Lowercasing both the query here and each label below makes matching case-insensitive, so
        // "SCHL" matches "Schlagwort".
        String query = request.getParameter("query").toLowerCase();
        
        ArrayList<Tag> tags = new ArrayList<Tag>();
        
        // The list is rebuilt on every request; ids equal list positions 0 to 14 and the last
        // argument is the category.
        tags.add(new Tag(0,"todo", "/projects/todos", "MyTags"));
        tags.add(new Tag(1,"topic permissions", "topic/permissions", "MyTags"));
        tags.add(new Tag(2,"cebit", "/cebit", "MyTags"));
        tags.add(new Tag(3,"acmecorp", "/local/acmecorp", "MyTags"));
        tags.add(new Tag(4,"design", "projects/design", "MyTags"));
        tags.add(new Tag(5,"\u00d6ffentlich", "/public", "MyTags"));
        tags.add(new Tag(6,"fragen", "/questions", "MyTags"));
        tags.add(new Tag(7,"idee", "/ideation", "MyTags"));
        tags.add(new Tag(8,"bug", "/projects/bugs", "CorporateTags"));
        // This label repeats id 3 with another breadcrumb and category, so a matching query
        // returns both entries.
        tags.add(new Tag(9,"acmecorp", "/global/acmecorp", "CorporateTags"));
        tags.add(new Tag(10,"evnetra", "/global/evnetra", "CorporateTags"));
        tags.add(new Tag(11,"feature", "/features", "CorporateTags"));
        tags.add(new Tag(12,"fehler", "/projects/error", "CorporateTags"));
        tags.add(new Tag(13,"allgemeine Abl\u00e4ufe", "/", "CorporateTags"));
        tags.add(new Tag(14,"Schlagwort", "/tagging", "CorporateTags"));
        
        String jsonString = "[";
        
        for(int i=0;i<tags.size();i++)
        {
            Tag tag = tags.get(i);
            // contains is a substring test, so an empty query matches all fifteen tags, while "ac"
            // matches only ids 3 and 9 and yields two objects.
            if(tag.getLabel().toLowerCase().contains(query))
            {
                // A length above one means an object already follows the opening bracket, so a
                // comma separates the next one and the first match gets none.
                if(jsonString.length()>1)
                {
                    jsonString+=",";
                }
                jsonString += tag.toJSONString();
            }
        }
        
        // With no match the result is just "[]".
        jsonString+="]";
        // The view named below receives the whole array as this single string entry.
        model.put("json", jsonString);
        
        return new ModelAndView("plugin.widget.tags", model);
    }

    /**
     * Just an object holding the information of a tag
     */
    class Tag
    {
        private final int id;
        private final String label;
        private final String breadcrumb;
        private final String category;
        
        /**
         * Simple constructor to build the object
         * 
         * @param id The id of the tag
         * @param label The label of the tag
         * @param breadcrumb The breadcrumb of the tag
         * @param category The category of the tag
         */
        public Tag(int id, String label, String breadcrumb, String category)
        {
            this.label = label;
            this.id = id;
            this.breadcrumb = breadcrumb;
            this.category = category;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getBreadcrumb() {
            return breadcrumb;
        }

        public String getCategory() {
            return category;
        }
        
        public String toJSONString()
        {
            // Writes keys label, category, id as an unquoted number, and context holding the
            // breadcrumb, inserting each value between quotes as it stands.
            return "{ \"label\": \""+ this.getLabel() + "\", \"category\": \""+this.getCategory()+"\",\"id\":"+this.getId()+",\"context\":\""+this.getBreadcrumb()+"\"}";
        }
    }

    /**
     * Setter method for the instance manager.
     * 
     * @param manager
     *            the instance manager.
     */
    @SuppressWarnings("unchecked")
    private void setInstanceManager(InstanceManager manager) {
        if (manager == null) {
            return;
        }
        this.instanceManager = manager;
        // Interception turns on only if the registered set contains exactly the identifier used in
        // handleRequest; a null set leaves it off.
        Set<?> methods = this.instanceManager.getRegistredMethods();
        if (methods != null
                && methods.contains("handleRequest$javax_servlet_http_HttpServletRequest$javax_servlet_http_HttpServletResponse")) {
            this.handleRequestIntercepted = true;
        }
    }

    /**
     * Getter method for the component instance.
     * 
     * @return the component instance.
     */
    public ComponentInstance getComponentInstance() {
        // Returns the manager itself as the component instance, which is null when built through
        // the public constructor.
        return this.instanceManager;
    }

    /**
     * Starts false and is set only by setInstanceManager, then read on each request.
     */
    private boolean handleRequestIntercepted;
}
