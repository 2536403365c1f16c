// Stand-in host (the host application is not available here): its wiki renderer, which turns
// wiki markup into the storage format. It covers what plug-in B's SFtoWMTransformer writes:
// paragraphs and line breaks, headings, rules, bold, italic and the other text effects, lists,
// links, tables, {color} and macros ({name:params}body{name} and {name:params}, e.g. the
// non-editable element placeholders). The result is well-formed XML.
package de.calbezo.stubhost;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Image embeds such as !file.png! and emoticons such as :) stay as escaped plain text here.
 * Confluence's wiki renderer turns these into images and emoticons.
 */
final class WikiMarkup {

    private static final Pattern BODY_MACRO = Pattern.compile(
            "\\{([a-zA-Z][\\w-]*)(?::([^}]*))?\\}(.*?)\\{\\1\\}", Pattern.DOTALL);
    private static final Pattern MACRO = Pattern.compile("\\{([a-zA-Z][\\w-]*)(?::([^}]*))?\\}");
    private static final Pattern LINK = Pattern.compile("\\[([^\\[\\]]+)\\]");
    private static final Pattern TOKEN = Pattern.compile("\uE000(\\d+)\uE001");
    private static final Pattern HEADING = Pattern.compile("h([1-6])\\.\\s+(.*)");
    /**
     * Only "*" and "#" start list items in this stub, so a line like "- item" falls into the
     * current paragraph as plain text. Confluence's wiki renderer shows such a line as a bulleted
     * list item.
     */
    private static final Pattern LIST_ITEM = Pattern.compile("([*#]+)\\s+(.*)");
    private static final Pattern BLOG_POST = Pattern.compile("/(\\d{4}/\\d{2}/\\d{2})/(.*)");
    private static final List<String> PLAIN_TEXT_MACROS = List.of("noformat", "code");
    // Text effects: wiki marker, storage element.
    private static final String[][] EFFECTS = {
        { "*", "strong" }, { "_", "em" }, { "+", "u" }, { "^", "sup" }, { "~", "sub" }, { "-", "del" }, { "??", "cite" } };

    /** Pieces of storage format that stand in the markup as tokens until the end. */
    private final List<String> tokens = new ArrayList<>();
    /** The tokens of macros that stand as blocks (all but {color}). */
    private final Set<Integer> blockTokens = new HashSet<>();

    private WikiMarkup() {
    }

    static String toStorage(String wikiMarkup) {
        if (wikiMarkup == null || wikiMarkup.isBlank()) {
            return "";
        }
        WikiMarkup converter = new WikiMarkup();
        return converter.restore(converter.blocks(wikiMarkup));
    }

    private String token(String storage) {
        tokens.add(storage);
        return "\uE000" + (tokens.size() - 1) + "\uE001";
    }

    private String restore(String text) {
        String restored = text;
        while (TOKEN.matcher(restored).find()) {
            Matcher matcher = TOKEN.matcher(restored);
            StringBuilder out = new StringBuilder();
            while (matcher.find()) {
                matcher.appendReplacement(out, Matcher.quoteReplacement(tokens.get(Integer.parseInt(matcher.group(1)))));
            }
            matcher.appendTail(out);
            restored = out.toString();
        }
        return restored;
    }

    /** Block structure: paragraphs, headings, rules, lists, tables and macros on lines of their own. */
    private String blocks(String markup) {
        String text = links(macros(markup.replace("\r\n", "\n")));
        StringBuilder out = new StringBuilder();
        List<String> paragraph = new ArrayList<>();
        List<String> listLines = new ArrayList<>();
        List<String> tableLines = new ArrayList<>();
        for (String rawLine : (text + "\n").split("\n", -1)) {
            String line = rawLine.trim();
            boolean listItem = LIST_ITEM.matcher(line).matches();
            if (!listItem) {
                flushList(listLines, out);
            }
            if (!line.startsWith("|")) {
                flushTable(tableLines, out);
            }
            Matcher heading = HEADING.matcher(line);
            if (line.isEmpty()) {
                flushParagraph(paragraph, out);
            } else if (heading.matches()) {
                flushParagraph(paragraph, out);
                out.append("<h").append(heading.group(1)).append('>').append(inline(heading.group(2)))
                        .append("</h").append(heading.group(1)).append('>');
            } else if (line.matches("-{4,}")) {
                flushParagraph(paragraph, out);
                out.append("<hr />");
            } else if (line.startsWith("|")) {
                flushParagraph(paragraph, out);
                tableLines.add(line);
            } else if (listItem) {
                flushParagraph(paragraph, out);
                listLines.add(line);
            } else if (isBlockMacroLine(line)) {
                flushParagraph(paragraph, out);
                out.append(line);
            } else {
                paragraph.add(line);
            }
        }
        return out.toString();
    }

    /** A line made of block macros alone. */
    private boolean isBlockMacroLine(String line) {
        Matcher token = TOKEN.matcher(line);
        StringBuilder rest = new StringBuilder();
        while (token.find()) {
            token.appendReplacement(rest, blockTokens.contains(Integer.parseInt(token.group(1))) ? "" : "x");
        }
        token.appendTail(rest);
        return rest.toString().isBlank();
    }

    private void flushParagraph(List<String> lines, StringBuilder out) {
        if (!lines.isEmpty()) {
            out.append("<p>").append(inline(String.join("\n", lines)).replace("\n", "<br />")).append("</p>");
            lines.clear();
        }
    }

    /** Nested lists: the markers of each item ("*", "*#", ...) give its list and depth. */
    private void flushList(List<String> lines, StringBuilder out) {
        String open = "";
        for (String line : lines) {
            Matcher item = LIST_ITEM.matcher(line);
            item.matches();
            String markers = item.group(1);
            int common = 0;
            while (common < open.length() && common < markers.length() && open.charAt(common) == markers.charAt(common)) {
                common++;
            }
            if (common == markers.length() && common == open.length()) {
                out.append("</li>");
            }
            for (int i = open.length() - 1; i >= common; i--) {
                out.append("</li>").append(listTag(open.charAt(i), true));
            }
            if (common == markers.length() && common < open.length()) {
                out.append("</li>");
            }
            for (int i = common; i < markers.length(); i++) {
                out.append(listTag(markers.charAt(i), false));
            }
            out.append("<li>").append(inline(item.group(2)));
            open = markers;
        }
        for (int i = open.length() - 1; i >= 0; i--) {
            out.append("</li>").append(listTag(open.charAt(i), true));
        }
        lines.clear();
    }

    private static String listTag(char marker, boolean close) {
        return (close ? "</" : "<") + (marker == '#' ? "ol" : "ul") + ">";
    }

    /** Rows "|| a || b ||" (header cells) and "| a | b |". */
    private void flushTable(List<String> lines, StringBuilder out) {
        if (lines.isEmpty()) {
            return;
        }
        out.append("<table><tbody>");
        for (String line : lines) {
            out.append("<tr>");
            int i = 0;
            while (i < line.length()) {
                boolean header = line.startsWith("||", i);
                int start = i + (header ? 2 : 1);
                int end = line.indexOf('|', start);
                if (end < 0) {
                    break;
                }
                String cell = line.substring(start, end).trim();
                String tag = header ? "th" : "td";
                out.append('<').append(tag).append('>').append(inline(cell)).append("</").append(tag).append('>');
                i = end;
            }
            out.append("</tr>");
        }
        out.append("</tbody></table>");
        lines.clear();
    }

    /** Text effects and forced line breaks of one block's text, HTML-escaped. */
    private String inline(String text) {
        String html = escape(text).replace("\\\\", "<br />");
        html = html.replaceAll("\\{\\{(.+?)}}", "<code>$1</code>");
        for (String[] effect : EFFECTS) {
            String marker = effect[0].replaceAll("(.)", "\\\\$1");
            String edge = "[\\w\\" + effect[0].charAt(0) + "]";
            String element = "<" + effect[1] + ">$1</" + effect[1] + ">";
            html = html.replaceAll("\\{" + marker + "}(.+?)\\{" + marker + "}", element);
            html = html.replaceAll("(?<!" + edge + ")" + marker + "(\\S|\\S.*?\\S)" + marker + "(?!" + edge + ")", element);
        }
        return html.trim();
    }

    /** Replaces each macro by a token holding its storage format. */
    private String macros(String text) {
        Matcher macro = BODY_MACRO.matcher(text);
        StringBuilder out = new StringBuilder();
        while (macro.find()) {
            String name = macro.group(1);
            String body = macro.group(3);
            String storage;
            if (name.equals("color")) {
                storage = "<span style=\"color: " + escape(macro.group(2) == null ? "" : macro.group(2).trim()) + ";\">"
                        + restore(inline(links(macros(body)))) + "</span>";
            } else if (PLAIN_TEXT_MACROS.contains(name)) {
                storage = macro(name, macro.group(2), "<ac:plain-text-body><![CDATA[" + body.replace("]]>", "]]]]><![CDATA[>")
                        + "]]></ac:plain-text-body>");
            } else {
                storage = macro(name, macro.group(2), "<ac:rich-text-body>" + toStorage(body) + "</ac:rich-text-body>");
            }
            String token = token(storage);
            if (!name.equals("color")) {
                blockTokens.add(tokens.size() - 1);
            }
            macro.appendReplacement(out, Matcher.quoteReplacement(token));
        }
        macro.appendTail(out);
        Matcher single = MACRO.matcher(out.toString());
        StringBuilder result = new StringBuilder();
        while (single.find()) {
            single.appendReplacement(result, Matcher.quoteReplacement(token(macro(single.group(1), single.group(2), ""))));
            blockTokens.add(tokens.size() - 1);
        }
        single.appendTail(result);
        return result.toString();
    }

    /** "default|name=value|..." become the macro's parameters; a part without "=" is the default one. */
    private static String macro(String name, String parameters, String body) {
        StringBuilder storage = new StringBuilder("<ac:structured-macro ac:name=\"").append(escape(name)).append("\">");
        if (parameters != null && !parameters.isEmpty()) {
            for (String parameter : parameters.split("\\|")) {
                int equals = parameter.indexOf('=');
                String key = equals < 0 ? "" : parameter.substring(0, equals).trim();
                String value = equals < 0 ? parameter : parameter.substring(equals + 1);
                storage.append("<ac:parameter ac:name=\"").append(escape(key)).append("\">").append(escape(value))
                        .append("</ac:parameter>");
            }
        }
        return storage.append(body).append("</ac:structured-macro>").toString();
    }

    /** Replaces each link [body|target] or [target] by a token holding its storage format. */
    private String links(String text) {
        Matcher link = LINK.matcher(text);
        StringBuilder out = new StringBuilder();
        while (link.find()) {
            String content = link.group(1);
            int bar = content.lastIndexOf('|');
            String body = bar < 0 ? "" : content.substring(0, bar).trim();
            String target = content.substring(bar + 1).trim();
            link.appendReplacement(out, Matcher.quoteReplacement(target.isEmpty() ? link.group() : token(link(body, target))));
        }
        link.appendTail(out);
        return out.toString();
    }

    private String link(String body, String target) {
        if (target.startsWith("mailto:") || target.contains("://")) {
            return "<a href=\"" + escape(target) + "\">" + (body.isEmpty() ? escape(target) : restore(inline(body))) + "</a>";
        }
        String linkBody = body.isEmpty() ? "" : "<ac:plain-text-link-body><![CDATA[" + restore(body) + "]]></ac:plain-text-link-body>";
        if (target.startsWith("~")) {
            return "<ac:link><ri:user ri:username=\"" + escape(target.substring(1)) + "\" />" + linkBody + "</ac:link>";
        }
        String anchor = "";
        int hash = target.indexOf('#');
        if (hash >= 0) {
            anchor = " ac:anchor=\"" + escape(target.substring(hash + 1)) + "\"";
            target = target.substring(0, hash);
        }
        String attachment = null;
        int caret = target.indexOf('^');
        if (caret >= 0) {
            attachment = target.substring(caret + 1);
            target = target.substring(0, caret);
        }
        String content = content(target);
        String resource = attachment == null ? content
                : "<ri:attachment ri:filename=\"" + escape(attachment) + "\""
                        + (content.isEmpty() ? " />" : ">" + content + "</ri:attachment>");
        return "<ac:link" + anchor + ">" + resource + linkBody + "</ac:link>";
    }

    /** "SPACE:Title", "Title" or "SPACE:/yyyy/MM/dd/Title" as a page or blog post reference. */
    private static String content(String target) {
        if (target.isEmpty()) {
            return "";
        }
        int colon = target.indexOf(':');
        String space = colon < 0 ? "" : " ri:space-key=\"" + escape(target.substring(0, colon)) + "\"";
        String title = target.substring(colon + 1);
        Matcher blogPost = BLOG_POST.matcher(title);
        if (blogPost.matches()) {
            return "<ri:blog-post" + space + " ri:posting-day=\"" + blogPost.group(1) + "\" ri:content-title=\""
                    + escape(blogPost.group(2)) + "\" />";
        }
        return "<ri:page" + space + " ri:content-title=\"" + escape(title) + "\" />";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
