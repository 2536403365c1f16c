// Stand-in for the host application's API (the host is not available here): a macro found in stored content: its name, parameters and body text. Only the members this project calls.
package com.atlassian.confluence.xhtml.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MacroDefinition {

    private final String name;
    private final Map<String, String> parameters;
    private final String bodyText;

    public MacroDefinition(String name, Map<String, String> parameters, String bodyText) {
        this.name = name;
        this.parameters = new LinkedHashMap<>(parameters);
        this.bodyText = bodyText;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }

    public String getBodyText() {
        return bodyText;
    }
}
