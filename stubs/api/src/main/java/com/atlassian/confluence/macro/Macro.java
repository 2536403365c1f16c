// Stand-in for the host application's API (the host is not available here): a macro of the storage format; the host calls execute with the macro's parameters and body when it renders content. Only the members this project calls.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

public interface Macro {

    String execute(Map<String, String> parameters, String body, ConversionContext conversionContext) throws MacroExecutionException;

    BodyType getBodyType();

    OutputType getOutputType();

    enum BodyType {
        NONE,
        PLAIN_TEXT
    }

    enum OutputType {
        INLINE,
        BLOCK
    }
}
