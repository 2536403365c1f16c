// Stand-in for the host's API (Confluence is not available here): the "/display/*" servlet; it converts the path with the path converters and forwards to the action it stands for. Only the members this project calls.
package com.atlassian.confluence.servlet.simpledisplay;

import com.atlassian.confluence.util.HtmlUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SimpleDisplayServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private transient PathConverterManager pathConverterManager;

    public void setPathConverterManager(PathConverterManager pathConverterManager) {
        this.pathConverterManager = pathConverterManager;
    }

    // Removes the slashes at both ends: "/DOC/Home/" gives "DOC/Home". Null stays null.
    public static String stripSlashes(String path) {
        if (path == null) {
            return null;
        }
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The container decodes the path info's percent escapes; its '+' for a space is decoded here.
        String simplePath = stripSlashes(HtmlUtil.urlDecode(request.getPathInfo(), StandardCharsets.UTF_8));
        ConvertedPath convertedPath = pathConverterManager == null || simplePath == null || simplePath.isEmpty()
                ? null : pathConverterManager.getPath(simplePath);
        if (convertedPath == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        request.getRequestDispatcher(convertedPath.getPath(request.getParameterMap())).forward(request, response);
    }
}
