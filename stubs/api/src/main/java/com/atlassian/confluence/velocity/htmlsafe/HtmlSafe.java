// Stand-in for the host application's API (the host is not available here): marks a method whose result is already HTML-safe for the views. Only the members this project calls.
package com.atlassian.confluence.velocity.htmlsafe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface HtmlSafe {
}
