// Stand-in for the host's API (Confluence is not available here): the registered path converters, in order; the first one that handles a path converts it. Only the members this project calls, plus registration for the host.
package com.atlassian.confluence.servlet.simpledisplay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PathConverterManager {

    private final List<PathConverter> pathConverters = new CopyOnWriteArrayList<>();

    public PathConverterManager() {
    }

    public void addPathConverter(PathConverter pathConverter) {
        if (pathConverter != null && !pathConverters.contains(pathConverter)) {
            pathConverters.add(pathConverter);
        }
    }

    public void removePathConverter(PathConverter pathConverter) {
        pathConverters.remove(pathConverter);
    }

    public List<PathConverter> getPathConverters() {
        return List.copyOf(pathConverters);
    }

    // Null when no converter handles the path.
    public ConvertedPath getPath(String simplePath) {
        for (PathConverter pathConverter : pathConverters) {
            if (pathConverter.handles(simplePath)) {
                return pathConverter.getPath(simplePath);
            }
        }
        return null;
    }
}
