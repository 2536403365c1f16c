// Stand-in for the host application's API (the host is not available here): renders a Velocity template with a context. The rendering itself is done by a renderer the host plugs in.
package com.atlassian.confluence.plugin.services;

import java.util.Map;
import java.util.function.BiFunction;

public class VelocityHelperService {

    private volatile BiFunction<String, Map<String, Object>, String> renderer;

    public void setRenderer(BiFunction<String, Map<String, Object>, String> renderer) {
        this.renderer = renderer;
    }

    public String getRenderedTemplate(String templatePath, Map<String, Object> context) {
        BiFunction<String, Map<String, Object>, String> currentRenderer = renderer;
        if (currentRenderer == null) {
            throw new IllegalStateException("No template renderer has been set");
        }
        return currentRenderer.apply(templatePath, context);
    }
}
