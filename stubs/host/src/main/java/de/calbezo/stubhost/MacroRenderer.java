// Stand-in for Confluence's renderer (not available here): renders a storage-format body by
// replacing each <ac:structured-macro ac:name="..."> with the output of the plug-in macro of that
// name. Nested macros are not rendered.
package de.calbezo.stubhost;

import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.renderer.v2.macro.BaseMacro;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

final class MacroRenderer {

    private static final Pattern MACRO = Pattern.compile(
            "<ac:structured-macro\\s+ac:name=\"([^\"]+)\"[^>]*?(?:/>|>(.*?)</ac:structured-macro>)", Pattern.DOTALL);
    private static final Pattern PARAMETER = Pattern.compile(
            "<ac:parameter\\s+ac:name=\"([^\"]*)\"[^>]*>(.*?)</ac:parameter>", Pattern.DOTALL);
    private static final Pattern BODY = Pattern.compile(
            "<ac:(plain-text|rich-text)-body>(.*?)</ac:(?:plain-text|rich-text)-body>", Pattern.DOTALL);

    private final StandInConfluence host;

    MacroRenderer(StandInConfluence host) {
        this.host = host;
    }

    String render(String storage, ContentEntityObject content) {
        if (storage == null) {
            return "";
        }
        Matcher macro = MACRO.matcher(storage);
        StringBuffer out = new StringBuffer();
        while (macro.find()) {
            String inner = macro.group(2) == null ? "" : macro.group(2);
            Map<String, String> parameters = new HashMap<>();
            Matcher parameter = PARAMETER.matcher(inner);
            while (parameter.find()) {
                parameters.put(parameter.group(1), StringEscapeUtils.unescapeXml(parameter.group(2)));
            }
            Matcher body = BODY.matcher(inner);
            String bodyText = "";
            if (body.find()) {
                bodyText = body.group(1).equals("plain-text")
                        ? body.group(2).replaceFirst("^<!\\[CDATA\\[", "").replaceFirst("]]>$", "") : body.group(2);
            }
            macro.appendReplacement(out, Matcher.quoteReplacement(execute(macro.group(1), parameters, bodyText, content)));
        }
        // Text outside the macros is copied as stored, so ac:link, ac:image and other
        // storage-format elements reach the page unconverted, while Confluence turns them into
        // view HTML.
        macro.appendTail(out);
        return out.toString();
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private String execute(String name, Map<String, String> parameters, String body, ContentEntityObject content) {
        Object macro = host.macros.get(name);
        PageContext context = content == null ? new PageContext() : new PageContext(content);
        try {
            if (macro instanceof BaseMacro) {
                return ((BaseMacro) macro).execute((Map) parameters, body, context);
            }
            if (macro instanceof com.atlassian.confluence.macro.Macro) {
                return ((com.atlassian.confluence.macro.Macro) macro).execute(parameters, body,
                        new DefaultConversionContext(context));
            }
            return "<div class=\"error\">Unknown macro: " + StringEscapeUtils.escapeHtml4(name) + "</div>";
        } catch (Exception e) {
            return "<div class=\"error\">Error rendering macro '" + StringEscapeUtils.escapeHtml4(name) + "': "
                    + StringEscapeUtils.escapeHtml4(String.valueOf(e.getMessage())) + "</div>";
        }
    }
}
