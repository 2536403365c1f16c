package com.evnetra.plugins.htmlclient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers shared by the widget controllers.
 */
public final class ControllerUtils {

    /**
     * The model key under which the styles views find the path of the referring page.
     */
    public static final String REFERER_PATH_KEY = "refererPath";

    /**
     * How long browsers may keep the static widget resources, in seconds (one day).
     */
    private static final long CACHE_SECONDS = 24L * 60L * 60L;

    /**
     * Hides the constructor of the utility class.
     */
    private ControllerUtils() {
    }

    /**
     * Lets browsers and proxies cache the response. Must be called before the body is written.
     * 
     * @param response
     *            the response
     */
    public static void addStaticCachingHeader(HttpServletResponse response) {
        response.setHeader("Cache-Control", "public, max-age=" + CACHE_SECONDS);
        response.setDateHeader("Expires", System.currentTimeMillis() + CACHE_SECONDS * 1000L);
    }

    /**
     * Puts the path of the page that requested the resource (the path of the Referer header) into
     * the model. Without a usable Referer the path is empty.
     * 
     * @param request
     *            the request
     * @param context
     *            the model of the view
     */
    public static void addRefererPathToContext(HttpServletRequest request, Map<String, Object> context) {
        String path = "";
        String referer = request.getHeader("Referer");
        if (referer != null && referer.trim().length() > 0) {
            try {
                String refererPath = new URI(referer.trim()).getPath();
                if (refererPath != null) {
                    path = refererPath;
                }
            } catch (URISyntaxException e) {
                // not a URI: no path
            }
        }
        context.put(REFERER_PATH_KEY, path);
    }
}
