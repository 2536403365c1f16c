// Stand-in for the host application's API (the host is not available here): whether an action method needs the request's security token. Only the members this project uses.
package com.atlassian.xwork;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface RequireSecurityToken {
    boolean value();
}
