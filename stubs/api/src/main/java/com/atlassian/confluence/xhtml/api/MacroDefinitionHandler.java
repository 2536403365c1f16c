// Stand-in for the host application's API (the host is not available here): called for each macro found in stored content. Only the members this project calls.
package com.atlassian.confluence.xhtml.api;

@FunctionalInterface
public interface MacroDefinitionHandler {

    void handle(MacroDefinition macroDefinition);
}
