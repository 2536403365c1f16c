// Stand-in for the host's API (Confluence is not available here): the namespace of a label (shared, or personal to its owner). Only the members this project calls.
package com.atlassian.confluence.labels;

public final class Namespace {

    public static final Namespace GLOBAL = new Namespace("global", false);
    public static final Namespace PERSONAL = new Namespace("my", true);

    private final String prefix;
    private final boolean personal;

    private Namespace(String prefix, boolean personal) {
        this.prefix = prefix;
        this.personal = personal;
    }

    public String getPrefix() {
        return prefix;
    }

    public boolean isPersonal() {
        return personal;
    }

    public static Namespace getNamespace(String prefix) {
        if (PERSONAL.prefix.equalsIgnoreCase(prefix)) {
            return PERSONAL;
        }
        if (prefix == null || prefix.isEmpty() || GLOBAL.prefix.equalsIgnoreCase(prefix)) {
            return GLOBAL;
        }
        return null;
    }

    @Override
    public String toString() {
        return prefix;
    }
}
