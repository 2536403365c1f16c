// Test helper: starts the stand-in host once per test run, in-process on free ports, and drives
// it over HTTP with a cookie-keeping client per simulated browser.
package de.calbezo.stubhost;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jetty.server.Server;

final class HostFixture {

    static final StandInConfluence CONFLUENCE;
    static final String BASE;
    static final String WIDGET_BASE;

    static {
        try {
            Server widget = WidgetServer.start("127.0.0.1", 0);
            WIDGET_BASE = widget.getURI().toString().replaceAll("/$", "");
            CONFLUENCE = new StandInConfluence(Main.siteData(null));
            BASE = CONFLUENCE.start("127.0.0.1", 0).getURI().toString().replaceAll("/$", "");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private HostFixture() {
    }

    /** A browser: keeps its cookies, follows no redirect. */
    static final class Browser {
        final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.NEVER).build();

        /** The host's session id of this browser, or null. */
        String sessionId() {
            return ((CookieManager) http.cookieHandler().get()).getCookieStore().getCookies().stream()
                    .filter(c -> c.getName().equals("JSESSIONID")).map(c -> c.getValue().replaceAll("\\..*", ""))
                    .findFirst().orElse(null);
        }

        Browser login(String user, String... extra) {
            Map<String, String> form = form("os_username", user, "os_password", user, "login", "Log in");
            form.putAll(form(extra));
            post("/login.action", form);
            return this;
        }

        HttpResponse<String> get(String path, String... headers) {
            return send(HttpRequest.newBuilder(URI.create(BASE + path)).headers(headers.length == 0
                    ? new String[] { "Accept", "*/*" } : headers).GET());
        }

        HttpResponse<String> post(String path, Map<String, String> form) {
            String body = form.entrySet().stream().map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)
                    + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
            return send(HttpRequest.newBuilder(URI.create(BASE + path))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(body)));
        }

        private HttpResponse<String> send(HttpRequest.Builder request) {
            try {
                return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Map<String, String> form(String... keysAndValues) {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return form;
    }
}
