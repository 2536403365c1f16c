// Stand-in for the remote widget server's API (that server is not available here): maps a controller to several URL patterns. Only the members this project calls.
package com.evnetra.plugins.core.views.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UrlMappings {

    String[] mappings();
}
