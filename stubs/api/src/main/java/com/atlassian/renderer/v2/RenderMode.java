// Stand-in for the host application's API (the host is not available here): the set of rendering steps allowed on a macro body, as bit flags. Only the members this project calls.
package com.atlassian.renderer.v2;

public final class RenderMode {

    public static final RenderMode ALL = new RenderMode(~0L);
    public static final RenderMode NO_RENDER = new RenderMode(0L);

    private final long flags;

    private RenderMode(long flags) {
        this.flags = flags;
    }

    public static RenderMode allow(long flags) {
        return new RenderMode(flags);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderMode && ((RenderMode) o).flags == flags;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(flags);
    }
}
