// Stand-in for the host application's API (the host is not available here): renders a view template with a context through the renderer the host sets. Only the members this project calls.
package com.atlassian.confluence.util.velocity;

import java.util.Map;
import java.util.function.BiFunction;

public final class VelocityUtils {

    // Set by the host: (template name, context) -> rendered text.
    public static volatile BiFunction<String, Map<String, Object>, String> renderer;

    private VelocityUtils() {
    }

    public static String getRenderedTemplate(String templateName, Map<String, Object> context) {
        BiFunction<String, Map<String, Object>, String> r = renderer;
        if (r == null) {
            throw new IllegalStateException("No template renderer set; cannot render " + templateName);
        }
        return r.apply(templateName, context);
    }
}
