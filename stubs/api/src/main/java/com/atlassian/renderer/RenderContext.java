// Stand-in for the host application's API (the host is not available here): the context a wiki-renderer macro runs in. Only the members this project calls.
package com.atlassian.renderer;

public class RenderContext {
}
