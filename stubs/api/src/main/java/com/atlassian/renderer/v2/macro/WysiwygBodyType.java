// Stand-in for the host application's API (the host is not available here): how the rich-text editor treats a macro body. Only the members this project calls.
package com.atlassian.renderer.v2.macro;

public enum WysiwygBodyType {
    PREFORMAT
}
