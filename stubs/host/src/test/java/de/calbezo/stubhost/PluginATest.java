// Tests of plug-in A (001_de with 003_widget) as the stand-in host joins it: the widget macros,
// the configuration screens, the servlets, the logout listener and the remote controllers.
package de.calbezo.stubhost;

import static de.calbezo.stubhost.HostFixture.BASE;
import static de.calbezo.stubhost.HostFixture.CONFLUENCE;
import static de.calbezo.stubhost.HostFixture.WIDGET_BASE;
import static de.calbezo.stubhost.HostFixture.form;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.sun.net.httpserver.HttpServer;

import de.calbezo.confluence.plugins.evnetra_htmlclient.EvnetraHtmlClientContainerManager;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PluginATest {

    private static final String WIDGET_URL = WIDGET_BASE + "/widget";

    @BeforeAll
    static void configure() {
        save(new HostFixture.Browser().login("admin"), WIDGET_URL);
    }

    private static HttpResponse<String> save(HostFixture.Browser admin, String url) {
        return admin.post("/useractions/doHtmlClientConfig.action", form("evnetraURL", url,
                "specificCss", ".evnetra-htmlclient &gt; p { color: navy; }", "optionalParameters", "edShowCreate=true"));
    }

    private static String pageWith(String title, String macro, String... parameters) {
        StringBuilder body = new StringBuilder("<ac:structured-macro ac:name=\"" + macro + "\">");
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            body.append("<ac:parameter ac:name=\"").append(parameters[i]).append("\">").append(parameters[i + 1])
                    .append("</ac:parameter>");
        }
        Page page = new Page();
        page.setTitle(title);
        page.setSpace(CONFLUENCE.component(SpaceManager.class).getSpace("DOC"));
        page.setBodyAsString(body.append("</ac:structured-macro>").toString());
        CONFLUENCE.component(PageManager.class).saveContentEntity(page);
        return "/pages/viewpage.action?pageId=" + page.getId();
    }

    @Test
    void widgetMacroRendersTypedAndEscapedParameters() {
        String page = pageWith("Widget A1", "evnetra-htmlclient", "widgetId", "w1",
                "additionalParameters", "count=5;flag=false;name=O'Brien \"x\"", "additionalCSSUrl", "http://css.example/a.css");
        String html = new HostFixture.Browser().login("bob").get(page).body();

        assertTrue(html.contains("id=\"evnetra-htmlclient-w1\""), html);
        assertTrue(html.contains("var proxyPath = '/plugins/servlet/evnetra-proxy';"), html);
        assertTrue(html.contains("\"count\":5"), html);
        assertTrue(html.contains("\"flag\":false"), html);
        assertTrue(html.contains("\"name\":\"O\\'Brien \\\"x\\\"\""), html);
        assertTrue(html.contains("\"edShowCreate\":true"), html);
        assertTrue(html.contains("\"lang\":\"de_DE\""), html);
        assertTrue(html.contains("\"utcTimeZoneOffset\":"), html);
        assertTrue(html.contains("\"msgHomeUrl\":'" + WIDGET_URL + "'"), html);
        assertTrue(html.contains("\"cssFiles\":[confluenceURL + proxyPath + '/resources/styles/htmlClient-styles.css',"
                + "confluenceURL+'/useractions/customCssAction.action?decorator=none','http:\\/\\/css.example\\/a.css']"), html);

        // a stray percent sign still shows the widget; the offset follows daylight saving time
        String percent = pageWith("Widget A1 percent", "evnetra-htmlclient", "widgetId", "w2", "additionalParameters", "rate=50%");
        UserAccessor users = CONFLUENCE.component(UserAccessor.class);
        ConfluenceUserPreferences bob = users.getConfluenceUserPreferences(users.getUserByName("bob"));
        HostFixture.Browser reader = new HostFixture.Browser().login("bob");
        try {
            for (String zone : new String[] { "Europe/Berlin", "Australia/Sydney" }) {
                bob.setTimeZone(TimeZone.getInstance(zone));
                html = reader.get(percent).body();
                assertTrue(html.contains("id=\"evnetra-htmlclient-w2\""), html);
                int offset = java.util.TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis()) / 60000;
                assertTrue(html.contains("\"utcTimeZoneOffset\":" + offset), zone + html);
            }
        } finally {
            bob.setTimeZone(null);
        }
    }

    @Test
    void deprecatedMacroMapsOldParameterNames() {
        String html = new HostFixture.Browser().login("bob")
                .get(pageWith("Widget A2", "evnetra-widget", "showTagInput", "true", "maxCount", "3")).body();

        assertTrue(html.contains("\"edShowTag\":true"), html);
        assertTrue(html.contains("\"edShowTagField\":true"), html);
        assertTrue(html.contains("\"msgMaxCount\":3"), html);
        assertFalse(html.contains("showTagInput"), html);
    }

    @Test
    void configurationScreenIsForAdminsAndValidatesTheUrl() {
        HostFixture.Browser admin = new HostFixture.Browser().login("admin");
        assertTrue(admin.get("/useractions/htmlClientConfig.action").body().contains("value=\"" + WIDGET_URL + "\""));

        String rejected = save(admin, "ftp://nowhere").body();
        assertTrue(rejected.contains("Please enter a valid URL"), rejected);
        assertTrue(admin.get("/useractions/htmlClientConfig.action").body().contains("value=\"" + WIDGET_URL + "\""));

        assertEquals(403, new HostFixture.Browser().login("bob").get("/useractions/htmlClientConfig.action").statusCode());
        HttpResponse<String> anonymous = new HostFixture.Browser().get("/useractions/htmlClientConfig.action");
        assertEquals(302, anonymous.statusCode());
        assertTrue(anonymous.headers().firstValue("Location").orElse("").endsWith("/login.action"));
    }

    @Test
    void customCssIsServedAsCss() {
        HttpResponse<String> css = new HostFixture.Browser().get("/useractions/customCssAction.action?decorator=none");

        assertTrue(css.headers().firstValue("Content-Type").orElse("").startsWith("text/css"));
        assertEquals(".evnetra-htmlclient > p { color: navy; }", css.body().trim());
    }

    @Test
    void authenticationServletFindsUsersOrAnswers401() {
        String servlet = "/plugins/servlet/evnetra-authentication";
        HostFixture.Browser anonymous = new HostFixture.Browser();
        HostFixture.Browser bob = new HostFixture.Browser().login("bob");

        assertTrue(new HostFixture.Browser().login("admin").get(servlet).body().contains("\"login\":\"admin\""));
        assertTrue(anonymous.get(servlet + "?username=bob&password=bob").body()
                .contains("{\"login\":\"bob\",\"email\":\"bob@example.com\",\"firstName\":\"Bob\",\"lastName\":\"Reader\",\"lang\":\"de\"}"));
        assertTrue(anonymous.get(servlet + "?login=bob@example.com&password=bob").body().contains("\"login\":\"bob\""));
        assertTrue(bob.get(servlet + "?userLookup=admin").body().matches("\\{\"login\":\"admin\".*\"userFound\":true}"));
        assertTrue(bob.get(servlet + "?search=nobody@example.com").body().contains("\"userFound\":false"));
        assertEquals(401, anonymous.get(servlet + "?userLookup=bob").statusCode(), "no lookup for anonymous callers");
        assertEquals(401, anonymous.get(servlet + "?username=bob&password=wrong").statusCode());
        assertEquals(401, anonymous.get(servlet).statusCode());
    }

    @Test
    void proxyForwardsToTheWidgetServerAndLogoutDropsTheRemoteSession() {
        HostFixture.Browser bob = new HostFixture.Browser().login("bob");
        HttpResponse<String> css = bob.get("/plugins/servlet/evnetra-proxy/portal/htmlClient-styles.css",
                "Referer", BASE + "/display/DOC/Home");

        assertEquals(200, css.statusCode());
        assertTrue(css.body().contains("requested from /display/DOC/Home"), css.body());
        String session = bob.sessionId();
        assertTrue(EvnetraHtmlClientContainerManager.getInstance().getSessionMapping().containsKey(session));

        bob.get("/logout.action");
        assertFalse(EvnetraHtmlClientContainerManager.getInstance().getSessionMapping().containsKey(session));
    }

    @Test
    void proxyCutsTheUriAndAddsTokenAndBaseUrl() throws Exception {
        AtomicReference<URI> forwarded = new AtomicReference<>();
        AtomicReference<String> headers = new AtomicReference<>();
        HttpServer remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        remote.createContext("/", exchange -> {
            forwarded.set(exchange.getRequestURI());
            headers.set(exchange.getRequestHeaders().get("Host") + " " + exchange.getRequestHeaders().get("Accept-encoding"));
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        remote.start();
        HostFixture.Browser admin = new HostFixture.Browser().login("admin");
        try {
            save(admin, "http://127.0.0.1:" + remote.getAddress().getPort() + "/base");
            // a bodiless answer with a gzip encoding; only gzip is asked for, from the remote host itself
            assertEquals(204, admin.get("/plugins/servlet/evnetra-proxy/api/notes", "Accept-Encoding", "deflate").statusCode());
            assertEquals("[127.0.0.1:" + remote.getAddress().getPort() + "] [gzip]", headers.get());
        } finally {
            save(admin, WIDGET_URL);
            remote.stop(0);
        }
        String query = URLDecoder.decode(forwarded.get().getRawQuery(), StandardCharsets.UTF_8);
        assertEquals("/base/api/notes", forwarded.get().getPath());
        assertTrue(query.contains("confluence_token=" + admin.sessionId()), query);
        assertTrue(query.contains("baseUrl=/plugins/servlet/evnetra-proxy"), query);
        assertFalse(query.contains("doPublicAccess"), query);
    }

    @Test
    void proxyWithoutSessionAnswers400() {
        HttpResponse<String> response = new HostFixture.Browser().get("/plugins/servlet/evnetra-proxy/portal/tagData.json");

        assertEquals(400, response.statusCode());
        assertTrue(response.body().startsWith("{\"status\":\"ERROR\",\"message\":"), response.body());
    }

    @Test
    void userPictureServletServesPictureOrDefaultAndRefusesAnonymousWithoutPermission() {
        String servlet = "/plugins/servlet/evnetra-userpicture?alias=";
        HttpResponse<String> picture = new HostFixture.Browser().get(servlet + "bob");
        assertEquals("image/svg+xml", picture.headers().firstValue("Content-Type").orElse(""));
        assertTrue(picture.body().startsWith("<svg"));
        HttpResponse<String> fallback = new HostFixture.Browser().get(servlet + "admin");
        assertEquals("image", fallback.headers().firstValue("Content-Type").orElse(""));
        assertTrue(fallback.body().contains("PNG"));

        PermissionManager permissions = CONFLUENCE.component(PermissionManager.class);
        permissions.setAnonymousViewAllowed(false);
        try {
            assertEquals(403, new HostFixture.Browser().get(servlet + "bob").statusCode());
            assertEquals(200, new HostFixture.Browser().login("admin").get(servlet + "bob").statusCode());
        } finally {
            permissions.setAnonymousViewAllowed(true);
        }
    }

    @Test
    void remoteControllersServeScriptStylesAndTags() throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        HttpResponse<String> script = http.send(HttpRequest.newBuilder(URI.create(
                WIDGET_URL + "/resources/javascripts/htmlClient-scripts.js")).build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(script.headers().firstValue("Content-Type").orElse("").startsWith("text/javascript"));
        assertTrue(script.headers().firstValue("Cache-Control").orElse("").contains("max-age"));
        assertTrue(script.body().contains("window.evnetraHtmlClient"));

        HttpResponse<String> standalone = http.send(HttpRequest.newBuilder(URI.create(
                WIDGET_URL + "/resources/styles/htmlClient-standalone-styles.css")).header("Referer", "http://x/spaces/a")
                .build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(standalone.body().contains("requested from /spaces/a"), standalone.body());

        HttpResponse<String> tags = http.send(HttpRequest.newBuilder(URI.create(WIDGET_URL + "/portal/tagData.json?query="
                + URLEncoder.encode("ABL", StandardCharsets.UTF_8))).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals("[{ \"label\": \"allgemeine Abl\u00e4ufe\", \"category\": \"CorporateTags\",\"id\":13,\"context\":\"/\"}]",
                tags.body().trim());

        assertEquals(404, http.send(HttpRequest.newBuilder(URI.create(WIDGET_URL + "/other")).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode());
    }
}
