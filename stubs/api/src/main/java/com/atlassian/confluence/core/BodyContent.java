// Stand-in for the host application's API (the host is not available here): the body of a piece of content with its format. Only the members this project calls.
package com.atlassian.confluence.core;

public class BodyContent {

    private String body;
    private BodyType bodyType;

    public BodyContent(String body, BodyType bodyType) {
        this.body = body;
        this.bodyType = bodyType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public BodyType getBodyType() {
        return bodyType;
    }

    public void setBodyType(BodyType bodyType) {
        this.bodyType = bodyType;
    }
}
