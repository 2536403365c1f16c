// Stand-in for the host application's API (the host is not available here): the HTTP methods an action method accepts. Only the members this project uses.
package com.atlassian.xwork;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface PermittedMethods {
    HttpMethod[] value();
}
