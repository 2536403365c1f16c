// Stand-in for the host application's API (the host is not available here): the emoticons of the storage format; getType() is the name an emoticon element carries. Only the members this project calls.
package com.atlassian.confluence.content.render.xhtml.model.inline;

public enum Emoticon {
    SMILE,
    SAD,
    CHEEKY,
    LAUGH,
    WINK,
    THUMBS_UP,
    THUMBS_DOWN,
    INFORMATION,
    TICK,
    CROSS,
    WARNING,
    PLUS,
    MINUS,
    QUESTION,
    LIGHT_ON,
    LIGHT_OFF,
    YELLOW_STAR,
    RED_STAR,
    GREEN_STAR,
    BLUE_STAR;

    // The lower-case name with hyphens, e.g. "thumbs-up".
    public String getType() {
        return name().toLowerCase().replace('_', '-');
    }
}
