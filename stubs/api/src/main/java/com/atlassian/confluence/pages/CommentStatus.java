// Stand-in for the host application's API (the host is not available here): the state of an inline comment thread. Only the members this project calls.
package com.atlassian.confluence.pages;

public enum CommentStatus {
    OPEN,
    REOPENED,
    RESOLVED,
    DANGLING;

    public boolean isOpen() {
        return this == OPEN;
    }

    public boolean isReopened() {
        return this == REOPENED;
    }

    public boolean isResolved() {
        return this == RESOLVED;
    }

    public boolean isDangling() {
        return this == DANGLING;
    }
}
