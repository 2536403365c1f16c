// Stand-in host (Confluence and the remote widget server are not available here): renders the
// plug-ins' Velocity views (.vm on the classpath) with Apache Velocity.
package de.calbezo.stubhost;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public final class Views {

    private static final VelocityEngine ENGINE = new VelocityEngine();

    static {
        ENGINE.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        ENGINE.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        ENGINE.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        ENGINE.init();
    }

    private Views() {
    }

    /** Renders a template given as text, such as a web item's link. */
    public static String evaluate(String template, Map<String, Object> context) {
        StringWriter out = new StringWriter();
        ENGINE.evaluate(new VelocityContext(context), out, "inline", template);
        return out.toString();
    }

    /** Renders the template at the given classpath path with the given context. */
    public static String render(String template, Map<String, Object> context) {
        StringWriter out = new StringWriter();
        ENGINE.getTemplate(template.startsWith("/") ? template.substring(1) : template)
                .merge(new VelocityContext(context), out);
        return out.toString();
    }
}
