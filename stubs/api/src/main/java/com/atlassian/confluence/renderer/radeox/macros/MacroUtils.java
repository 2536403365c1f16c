// Stand-in for the host application's API (the host is not available here): gives a macro a fresh template context. Only the members this project calls.
package com.atlassian.confluence.renderer.radeox.macros;

import java.util.HashMap;
import java.util.Map;

public final class MacroUtils {

    private MacroUtils() {
    }

    public static Map<String, Object> defaultVelocityContext() {
        return new HashMap<>();
    }
}
