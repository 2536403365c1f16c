// Plug-in B, core (B1-B3, B30-B36): the mode screen, the login mode, the filters, the page-tree
// REST resource, the macros, the web-item and web-resource conditions and the page event
// listener, as the stand-in host joins them. Licence-gated parts run behind the check, through
// the host's action dispatch or their own methods; the gate itself is tested as refusing.
package de.calbezo.stubhost;

import static de.calbezo.stubhost.HostFixture.CONFLUENCE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.CommentStatus;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.webresource.api.QueryParams;
import com.atlassian.webresource.api.url.UrlBuilder;
import com.atlassian.webresource.spi.condition.UrlReadingCondition;

import de.calbezo.confluence.plugins.apc.condition.APCIsPluginEnabledCondition;
import de.calbezo.confluence.plugins.apc.condition.APCIsPluginEnabledWebResourceCondition;
import de.calbezo.confluence.plugins.apc.condition.APCLicenseWebResourceCondition;
import de.calbezo.confluence.plugins.apc.condition.APCModeCondition;
import de.calbezo.confluence.plugins.apc.license.APCLicenseService;
import de.calbezo.confluence.plugins.apc.macro.recentlycontent.search.RecentlyContentSearcher;
import de.calbezo.confluence.plugins.apc.util.APCUtils;
import de.calbezo.stubhost.HostFixture.Call;
import de.calbezo.stubhost.HostFixture.Visitor;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpResponse;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ApcCoreTest {

    private static final String MODE = "de.calbezo.confluence.plugins.apc.mode.active";
    private static final String PLUGIN_B = "de.calbezo.confluence.plugins.apc";

    @AfterEach
    void clearThread() {
        AuthenticatedUserThreadLocal.reset();
        com.opensymphony.xwork2.ActionContext.clear();
        com.opensymphony.xwork.ActionContext.setContext(null);
        CONFLUENCE.component(ConfluenceWebResourceManager.class).clear();
    }

    private static ConfluenceUser user(String name) {
        return name == null ? null : CONFLUENCE.component(UserAccessor.class).getUserByName(name);
    }

    /** Binds a request of the user for the path to the thread, as the host's dispatch does. */
    private static Call bind(String user, String path, String... params) {
        return new Call(new Visitor(user), "POST", path, params).bind();
    }

    private static Boolean preference(String user) {
        return CONFLUENCE.component(UserAccessor.class).getConfluenceUserPreferences(user(user)).getBoolean(MODE).orElse(null);
    }

    private static <T> T bean(Class<T> type) {
        return CONFLUENCE.pluginBeans.getBean(type);
    }

    /** This test's content lives in a space of its own, so page trees and lists of the others stay as they were. */
    private static Space space() {
        SpaceManager spaces = CONFLUENCE.component(SpaceManager.class);
        if (spaces.getSpace("APCCORE") == null) {
            spaces.saveSpace(new Space("APCCORE", "APC core tests"));
        }
        return spaces.getSpace("APCCORE");
    }

    /** Saves a new page; outside an action it binds an empty one, as the page listener reads the request through it. */
    private static Page page(String title, String body) {
        if (com.opensymphony.xwork2.ActionContext.getContext() == null) {
            bind(null, "/");
        }
        Page page = new Page();
        page.setSpace(space());
        page.setTitle(title);
        page.setBodyAsString(body);
        CONFLUENCE.component(PageManager.class).saveContentEntity(page);
        return page;
    }

    private static List<String> items(String section, Map<String, Object> context) {
        return CONFLUENCE.webItems.getDisplayableItems(section, context).stream().map(WebItems.Item::getKey)
                .collect(Collectors.toList());
    }

    // B1: the form shows the mode; switching on sets session and preference and goes to the APC
    // dashboard; switching off does both and shows the form again.
    @Test
    void modeScreenSwitchesSessionAndPreference() throws Exception {
        Call form = new Visitor("admin").post("/apc/users/editmysettings.action");
        assertTrue(form.body.contains("The screen-reader mode is off."), form.body);
        assertTrue(form.body.contains("name=\"apcModeActive\""));

        Call on = new Visitor("admin").post("/apc/users/doeditmysettings.action", "apcModeActive", "true");
        assertEquals("/apc/dashboard.action", on.redirect);
        assertEquals(true, on.session.get("screenReaderMode"));
        assertEquals(true, preference("admin"));
        Call dashboard = new Visitor("admin").get(on.redirect);
        assertTrue(dashboard.body.contains("href=\"#apc-skiplink-dashboard-pages\"")
                && dashboard.body.contains(">Documentation: Home</a>"), dashboard.body);

        Call off = new Visitor("admin").post("/apc/users/doeditmysettings.action");
        assertNull(off.redirect);
        assertTrue(off.body.contains("The screen-reader mode is off."));
        assertEquals(false, off.session.get("screenReaderMode"));
        assertEquals(false, preference("admin"));
    }

    // The session's mode wins over the stored preference; a true preference is copied into an
    // empty session; without a session the mode is off.
    @Test
    void sessionModeComesBeforePreference() throws Exception {
        APCUtils apcUtils = bean(APCUtils.class);
        ConfluenceUser admin = user("admin");
        Visitor visitor = new Visitor(null);
        try {
            apcUtils.setAPCMode(admin, null, true);
            visitor.session.put("screenReaderMode", false);
            assertFalse(apcUtils.isAPCMode(admin, visitor.httpSession));
            visitor.session.clear();
            assertTrue(apcUtils.isAPCMode(admin, visitor.httpSession));
            assertEquals(true, visitor.session.get("screenReaderMode"));
            assertFalse(apcUtils.isAPCMode(admin, null));
            assertFalse(apcUtils.isAPCMode(null, new Visitor(null).httpSession));
        } finally {
            apcUtils.setAPCMode(admin, null, false);
        }
    }

    // B2: the login form's apc_login_mode, else the APC_MODE cookie, sets the mode at login.
    @Test
    void loginSetsModeFromFormOrCookie() {
        new HostFixture.Browser().login("bob", "apc_login_mode", "on");
        assertEquals(true, preference("bob"));
        new HostFixture.Browser().login("bob");
        assertEquals(false, preference("bob"));

        HostFixture.Browser withCookie = new HostFixture.Browser();
        HttpCookie cookie = new HttpCookie("APC_MODE", "on");
        cookie.setPath("/");
        ((CookieManager) withCookie.http.cookieHandler().get()).getCookieStore().add(URI.create(HostFixture.BASE), cookie);
        withCookie.login("bob");
        assertEquals(true, preference("bob"));
        new HostFixture.Browser().login("bob", "apc_login_mode", "off");
        assertEquals(false, preference("bob"));
    }

    // B3 and the licence gate: no licence, so /apc/* goes to the dashboard without running the
    // action, and a standard page is neither redirected nor given the APC meta tags or resources.
    @Test
    void filtersRefuseWithoutLicence() {
        assertFalse(bean(APCLicenseService.class).isValidLicense());
        assertEquals("No installed license found.", bean(APCLicenseService.class).getLicenseError());

        HostFixture.Browser bob = new HostFixture.Browser().login("bob", "apc_login_mode", "on");
        try {
            HttpResponse<String> apc = bob.get("/apc/users/doeditmysettings.action?apcModeActive=false");
            assertEquals(302, apc.statusCode());
            assertEquals(HostFixture.BASE + "/dashboard.action", apc.headers().firstValue("Location").orElse(""));
            assertEquals(true, preference("bob"));

            HttpResponse<String> home = bob.get("/display/DOC/Home");
            assertEquals(200, home.statusCode());
            assertFalse(home.body().contains("ajs-apc"), home.body());
            assertFalse(home.body().contains("apc.js"));
        } finally {
            new HostFixture.Browser().login("bob");
        }
    }

    // B30: the page tree as JSON; 400 for an id that is no number, 404 for an unknown page.
    @Test
    void pageTreeRest() {
        HostFixture.Browser browser = new HostFixture.Browser();
        long id = CONFLUENCE.component(PageManager.class).getPage("DOC", "Getting started").getId();
        HttpResponse<String> tree = browser.get("/rest/apc/1.0/pageTree/" + id);
        assertEquals(200, tree.statusCode());
        assertTrue(tree.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
        long home = CONFLUENCE.component(PageManager.class).getPage("DOC", "Home").getId();
        assertTrue(tree.body().contains("{\"displayTitle\":\"Home\",\"id\":\"" + home + "\""), tree.body());
        assertTrue(tree.body().contains("{\"displayTitle\":\"Getting started\",\"id\":\"" + id + "\""));
        assertTrue(tree.body().contains("\"isCurrentPage\":true"));

        Page big = new Page();
        big.setId(1L << 32);
        big.setSpace(space());
        big.setTitle("Core page past the int range");
        CONFLUENCE.component(PageManager.class).saveContentEntity(big);
        assertEquals(200, browser.get("/rest/apc/1.0/pageTree/" + big.getId()).statusCode());

        HttpResponse<String> bad = browser.get("/rest/apc/1.0/pageTree/abc");
        assertEquals(400, bad.statusCode());
        assertEquals("\"Cannot parse id. Wrong page id string provided: abc\"", bad.body());
        HttpResponse<String> missing = browser.get("/rest/apc/1.0/pageTree/987654");
        assertEquals(404, missing.statusCode());
        assertEquals("\"Could not find page with id: 987654\"", missing.body());
    }

    // B31: the accessibility-template macro refuses without a licence when a page is shown.
    @Test
    void accessibilityTemplateMacroRefusesWithoutLicence() {
        Page page = page("Core template page", "<p>Before</p><ac:structured-macro ac:name=\"accessibilitytemplate\">"
                + "<ac:plain-text-body><![CDATA[h1. Template text]]></ac:plain-text-body></ac:structured-macro>");
        String body = new HostFixture.Browser().get("/pages/viewpage.action?pageId=" + page.getId()).body();
        assertTrue(body.contains("<p>Before</p>"));
        assertTrue(body.contains("The screen-reader mode has no valid licence."), body);
        assertFalse(body.contains("Template text"));
    }

    // B32: the placeholder of a non-editable element shows its message in a rendered page.
    @Test
    void placeholderMacroShowsMessage() {
        Page page = page("Core placeholder page", "<p>Text</p><ac:structured-macro ac:name=\"apc-noneditable-element-placeholder\">"
                + "<ac:parameter ac:name=\"id\">1</ac:parameter></ac:structured-macro>");
        String body = new HostFixture.Browser().get("/pages/viewpage.action?pageId=" + page.getId()).body();
        assertTrue(body.contains("<p>Text</p>This element cannot be edited in the screen-reader mode."), body);
    }

    // B33: the macro refuses without a licence; behind the check, the searcher finds the newest
    // pages or blog posts and the macro's view lists them.
    @Test
    void recentlyContentMacro() {
        Page macroPage = page("Core recent page", "<ac:structured-macro ac:name=\"recentlycontent\">"
                + "<ac:parameter ac:name=\"searchBlogPosts\">true</ac:parameter></ac:structured-macro>");
        String shown = new HostFixture.Browser().get("/pages/viewpage.action?pageId=" + macroPage.getId()).body();
        assertTrue(shown.contains("The screen-reader mode has no valid licence."), shown);

        Page newest = new Page();
        newest.setSpace(macroPage.getSpace());
        newest.setTitle("Core newest page");
        newest.setCreationDate(new Date(4102444800000L));
        CONFLUENCE.component(PageManager.class).saveContentEntity(newest);
        RecentlyContentSearcher searcher = bean(RecentlyContentSearcher.class);
        List<AbstractPage> pages = searcher.findRecentlyContent(false);
        assertEquals(newest, pages.get(0));
        assertTrue(pages.size() <= 5 && pages.stream().allMatch(p -> p instanceof Page));
        List<AbstractPage> posts = searcher.findRecentlyContent(true);
        assertTrue(!posts.isEmpty() && posts.stream().allMatch(p -> p instanceof BlogPost));

        Map<String, Object> context = new HashMap<>();
        context.put("recentlyContent", pages);
        context.put("searchBlogPosts", false);
        String view = CONFLUENCE.component(VelocityHelperService.class)
                .getRenderedTemplate("/vm/macro/recentlycontent/recentlycontent.vm", context);
        assertTrue(view.contains("Recently created pages"));
        assertTrue(view.contains("<a href=\"/apc/pages/viewpage.action?pageId=" + newest.getId() + "\">Core newest page</a> (APC core tests)"), view);
    }

    // B34: the comment links: edit, reply and remove hide on the comment whose form is open and
    // never show on inline comments; like hides once the user liked the comment.
    @Test
    void commentItemConditions() {
        Page page = page("Core comment page", "<p>Comments</p>");
        Comment comment = CONFLUENCE.component(CommentManager.class).addCommentToObject(page, null, "<p>c</p>");
        Map<String, Object> context = Map.of("page", page, "comment", comment);
        String id = String.valueOf(comment.getId());
        String base = "/apc/pages/viewpage.action?pageId=" + page.getId();

        bind("bob", base);
        assertEquals(List.of("apc-comment-edit", "apc-comment-reply", "apc-comment-remove", "apc-comment-like"),
                items("apc.comment.actions", context));
        assertEquals(List.of(), items("apc.inline.comment.actions", context));
        assertEquals(base + "&editComment=true&commentId=" + id + "#comment-" + id,
                CONFLUENCE.webItems.getDisplayableItems("apc.comment.actions", context).get(0).getLink());

        bind("bob", base, "editComment", "true", "commentId", id);
        assertFalse(items("apc.comment.actions", context).contains("apc-comment-edit"));
        bind("bob", base, "replyToComment", id);
        assertFalse(items("apc.comment.actions", context).contains("apc-comment-reply"));
        bind("bob", base, "notConfirmed", "true", "focusedCommentId", id);
        assertFalse(items("apc.comment.actions", context).contains("apc-comment-remove"));

        bind("bob", base);
        CONFLUENCE.component(LikeManager.class).addLike(comment, user("bob"));
        assertFalse(items("apc.comment.actions", context).contains("apc-comment-like"));
    }

    // B34: the inline-comment links: edit, reply and remove on inline threads, reply and
    // resolve/reopen only on the top comment, resolve while open, reopen once resolved.
    @Test
    void inlineCommentItemConditions() {
        Page page = page("Core inline page", "<p>Inline</p>");
        Comment inline = CONFLUENCE.component(CommentManager.class).addCommentToObject(page, null, "<p>i</p>");
        inline.setInlineComment(true);
        Comment reply = CONFLUENCE.component(CommentManager.class).addCommentToObject(page, inline, "<p>r</p>");
        Map<String, Object> top = Map.of("page", page, "comment", inline);
        String id = String.valueOf(inline.getId());
        String base = "/apc/pages/viewinlinecomments.action";

        bind("bob", base);
        assertEquals(List.of("apc-inline-comment-edit", "apc-inline-comment-reply", "apc-inline-comment-remove",
                "apc-inline-comment-resolve"), items("apc.inline.comment.actions", top));
        assertEquals(List.of("apc-comment-like"), items("apc.comment.actions", Map.of("page", page, "comment", reply)));
        assertEquals(List.of("apc-inline-comment-edit", "apc-inline-comment-remove"),
                items("apc.inline.comment.actions", Map.of("page", page, "comment", reply)));

        bind("bob", base, "editComment", "true", "commentId", id, "replyToComment", id);
        assertEquals(List.of("apc-inline-comment-remove", "apc-inline-comment-resolve"),
                items("apc.inline.comment.actions", top));
        bind("bob", base, "notConfirmed", "true", "focusedCommentId", id);
        assertFalse(items("apc.inline.comment.actions", top).contains("apc-inline-comment-remove"));

        inline.setStatus(CommentStatus.RESOLVED);
        bind("bob", base);
        assertEquals(List.of("apc-inline-comment-edit", "apc-inline-comment-reply", "apc-inline-comment-remove",
                "apc-inline-comment-reopen"), items("apc.inline.comment.actions", top));
    }

    // B34: the page link shows on the blog posts screen only; the header link needs the licence,
    // so it never shows; the mode and plug-in-enabled conditions answer both ways.
    @Test
    void pageAndHeaderItemConditions() throws Exception {
        Map<String, Object> context = Map.of("space", CONFLUENCE.component(SpaceManager.class).getSpace("DOC"));
        bind("bob", "/apc/pages/viewblogposts.action");
        assertEquals(List.of("apc-page-add-blogpost"), items("apc.page.actions", context));
        assertEquals("/apc/pages/createblogpost.action?spaceKey=DOC",
                CONFLUENCE.webItems.getDisplayableItems("apc.page.actions", context).get(0).getLink());
        bind("bob", "/apc/pages/viewpage.action");
        assertEquals(List.of(), items("apc.page.actions", context));

        Call on = bind("bob", "/apc/pages/viewpage.action");
        on.session.put("screenReaderMode", true);
        assertEquals(List.of(), items("apc.header", Map.of()));
        APCModeCondition mode = (APCModeCondition) CONFLUENCE.create(APCModeCondition.class);
        assertTrue(mode.shouldDisplay(Map.of()));
        on.session.put("screenReaderMode", false);
        assertFalse(mode.shouldDisplay(Map.of()));

        APCIsPluginEnabledCondition enabled = (APCIsPluginEnabledCondition) CONFLUENCE.create(APCIsPluginEnabledCondition.class);
        enabled.init(Map.of("plugin-key", PLUGIN_B));
        assertTrue(enabled.shouldDisplay(Map.of()));
        enabled.init(Map.of("plugin-key", "no.such.plugin"));
        assertFalse(enabled.shouldDisplay(Map.of()));
    }

    // B35: the web resources of a required context stay out without a licence (the metadata
    // still goes in); the conditions decide from the URL they wrote.
    @Test
    void webResourceConditions() throws Exception {
        ConfluenceWebResourceManager manager = CONFLUENCE.component(ConfluenceWebResourceManager.class);
        manager.requireResourcesForContext("apc-resources");
        manager.putMetadata("apc-is-apc-mode-enabled", "true");
        assertEquals("<meta name=\"ajs-apc-is-apc-mode-enabled\" content=\"true\">", CONFLUENCE.webResources(null));
        assertEquals(404, new HostFixture.Browser().get(WebResources.PATH + "/" + PLUGIN_B + ":apc-resources/apc.js").statusCode());

        assertFalse(decides(CONFLUENCE.create(APCLicenseWebResourceCondition.class), Map.of()));
        assertTrue(decides(CONFLUENCE.create(APCIsPluginEnabledWebResourceCondition.class), Map.of("plugin-key", PLUGIN_B)));
        assertFalse(decides(CONFLUENCE.create(APCIsPluginEnabledWebResourceCondition.class), Map.of("plugin-key", "no.such.plugin")));
    }

    private static boolean decides(Object condition, Map<String, String> params) {
        UrlReadingCondition urlCondition = (UrlReadingCondition) condition;
        urlCondition.init(params);
        UrlBuilder url = new UrlBuilder();
        urlCondition.addToUrl(url);
        return urlCondition.shouldDisplay(QueryParams.of(url.getQueryParams()));
    }

    // B36: saving a page or blog post publishes the events; the listener reads the request of an
    // APC form.
    @Test
    void pageEventListenerRunsOnSave() {
        Call call = bind("admin", "/apc/pages/editpage.action", "apcform", "true", "wikiMarkupContent", "h1. x");
        Page page = page("Core event page", "<p>new</p>");
        assertEquals(List.of("apcform", "wikiMarkupContent"), call.read);
        page.setBodyAsString("<p>changed</p>");
        CONFLUENCE.component(PageManager.class).saveContentEntity(page);
        BlogPost post = new BlogPost();
        post.setSpace(page.getSpace());
        post.setTitle("Core event post");
        CONFLUENCE.component(PageManager.class).saveContentEntity(post);
        assertEquals(6, call.read.size());

        Call plain = bind("admin", "/pages/editpage.action");
        CONFLUENCE.component(PageManager.class).saveContentEntity(page);
        assertEquals(List.of("apcform"), plain.read);
    }
}
