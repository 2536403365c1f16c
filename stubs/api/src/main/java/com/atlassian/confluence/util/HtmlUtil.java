// Stand-in for the host's API (Confluence is not available here): HTML escaping and URL encoding helpers, done with the JDK. Only the members this project calls.
package com.atlassian.confluence.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public final class HtmlUtil {

    private static final Pattern PERCENT_ESCAPE = Pattern.compile("%[0-9a-fA-F]{2}");

    private HtmlUtil() {
    }

    // Escapes &, <, >, " and ' for use in HTML text and attributes. Null gives "".
    public static String htmlEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    result.append("&amp;");
                    break;
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '"':
                    result.append("&quot;");
                    break;
                case '\'':
                    result.append("&#39;");
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }

    // Form encoding of a query parameter value. Null gives "".
    public static String urlEncode(String text, Charset charset) {
        return text == null ? "" : URLEncoder.encode(text, charset);
    }

    // Form encoding in UTF-8. Null gives "".
    public static String urlEncode(String text) {
        return urlEncode(text, StandardCharsets.UTF_8);
    }

    // Decodes a form-encoded value. Null gives null; a malformed escape leaves the text as it is.
    public static String urlDecode(String text, Charset charset) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, charset);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    // True when the text still holds a percent escape such as "%20", so it has not been decoded yet.
    public static boolean shouldUrlDecode(String text) {
        return text != null && PERCENT_ESCAPE.matcher(text).find();
    }
}
