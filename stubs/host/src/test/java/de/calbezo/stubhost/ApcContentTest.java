// Plug-in B's content screens (B4-B18): pages, blog posts and comments in wiki markup. /apc/* is
// behind the licence filter, which always refuses here, so each request (HostFixture's Visitor)
// runs through the host's own action dispatch (route, autowiring, parameters, contexts,
// validation, result, view) without the filter chain.
package de.calbezo.stubhost;

import static de.calbezo.stubhost.HostFixture.CONFLUENCE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.mail.notification.NotificationManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.core.filters.ServletContextThreadLocal;

import de.calbezo.confluence.plugins.apc.util.APCUtils;
import de.calbezo.stubhost.HostFixture.Call;
import de.calbezo.stubhost.HostFixture.Visitor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ApcContentTest {

    private static final PageManager PAGES = CONFLUENCE.component(PageManager.class);
    private static final String TWO_CELLS = "<ac:layout><ac:layout-section ac:type=\"two_equal\">"
            + "<ac:layout-cell><p>Left <strong>side</strong></p><ac:structured-macro ac:name=\"roadmap\">"
            + "<ac:parameter ac:name=\"source\">q3</ac:parameter></ac:structured-macro></ac:layout-cell>"
            + "<ac:layout-cell><h2>Right</h2><ul><li>one</li><li>two</li></ul></ac:layout-cell>"
            + "</ac:layout-section></ac:layout>";

    private static Page page(String title, String body) {
        Page page = new Page();
        page.setSpace(CONFLUENCE.component(SpaceManager.class).getSpace("DOC"));
        page.setParent(PAGES.getPage("DOC", "Home"));
        page.setTitle(title);
        page.setBodyAsString(body);
        PAGES.saveContentEntity(page);
        return page;
    }

    private static BlogPost blogPost(String title, String body) {
        BlogPost post = new BlogPost();
        post.setSpace(CONFLUENCE.component(SpaceManager.class).getSpace("DOC"));
        post.setTitle(title);
        post.setBodyAsString(body);
        PAGES.saveContentEntity(post);
        return post;
    }

    private static Comment comment(AbstractPage page, String creator, String body) {
        Comment comment = CONFLUENCE.component(CommentManager.class).addCommentToObject(page, null, body);
        comment.setCreator(CONFLUENCE.component(UserAccessor.class).getUserByName(creator));
        return comment;
    }

    /** The form fields of a rendered form: hidden and text inputs, and text areas. */
    private static Map<String, String> fields(String html) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher input = Pattern.compile("<input type=\"(?:hidden|text)\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(html);
        while (input.find()) {
            fields.put(input.group(1), unescape(input.group(2)));
        }
        Matcher area = Pattern.compile("<textarea id=\"[^\"]*\" name=\"([^\"]+)\"[^>]*>([^<]*)</textarea>").matcher(html);
        while (area.find()) {
            fields.put(area.group(1), unescape(area.group(2)));
        }
        return fields;
    }

    private static String unescape(String html) {
        return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private static String[] asParams(Map<String, String> fields) {
        return fields.entrySet().stream().flatMap(e -> Stream.of(e.getKey(), e.getValue())).toArray(String[]::new);
    }

    @Test
    void b4ViewPageShowsBodyTreeSkipLinksBreadcrumbsAttachmentsCommentsAndLikes() {
        String html = new Visitor("admin").get("/apc/pages/viewpage.action", "spaceKey", "DOC", "title", "Getting started").body;
        assertTrue(html.contains("<h1 id=\"apc-skiplink-title\">Getting started</h1>"), html);
        assertTrue(html.contains("Install the client and <strong>log in</strong>."));
        assertTrue(html.contains("<a href=\"#apc-skiplink-comments\">Skip to the comments</a>"));
        assertTrue(html.contains("<a href=\"#apc-skiplink-comment\">Skip to the new comment</a>"));
        assertTrue(html.contains("<a href=\"/apc/pages/viewpagestructure.action?spaceKey=DOC\">Page structure</a>"));
        // the page tree keeps the current page's siblings below their parent
        String tree = html.substring(html.indexOf("id=\"apc-skiplink-pagestructure\""));
        assertTrue(tree.matches("(?s).*>Home</a>\\s*<ul>.*<strong aria-current=\"page\">Getting started</strong>.*>Team widget</a>.*>Release notes</a>.*"), tree);
        assertTrue(html.contains(">notes.txt</a>"));
        assertTrue(html.matches("(?s).*<p>Very helpful.</p>.*<p>Thanks!</p>.*"));
        assertFalse(html.contains("Is this still current?"), "inline comments have their own screen");
        assertTrue(html.contains("Likes: 0"));
        assertTrue(html.contains("<form id=\"apc-skiplink-comment\""));
        // over HTTP the same screen stays behind the licence filter
        assertEquals(HostFixture.BASE + "/dashboard.action", new HostFixture.Browser().login("admin")
                .get("/apc/pages/viewpage.action?pageId=1").headers().firstValue("Location").orElse(null));
    }

    @Test
    void b5ViewInlineCommentsListsTheInlineOnes() {
        String html = new Visitor("bob").get("/apc/pages/viewinlinecomments.action", "pageId",
                String.valueOf(PAGES.getPage("DOC", "Getting started").getId())).body;
        assertTrue(html.contains("<a href=\"#apc-skiplink-inlinecomments\">"));
        assertTrue(html.matches("(?s).*id=\"apc-skiplink-inlinecomments\".*<span class=\"apc-comment-status\">open</span>.*Is this still current\\?.*"), html);
        assertFalse(html.contains("Very helpful."));
        assertTrue(html.contains("<li>Inline comments</li>"), "the action's own breadcrumb");

        // a thread's own links, the forms they open, and resolve and reopen through the host
        Page page = page("Inline actions", "<p>i</p>");
        Comment inline = comment(page, "bob", "<p>Check this</p>");
        inline.setInlineComment(true);
        String id = String.valueOf(inline.getId());
        String action = "/apc/pages/viewinlinecomments.action";
        String pageId = String.valueOf(page.getId());
        String screen = action + "?pageId=" + pageId;
        Visitor bob = new Visitor("bob");
        String links = bob.get(action, "pageId", pageId).body;
        for (String key : new String[] { "edit", "reply", "remove" }) {
            assertTrue(links.contains("<a id=\"apc-inline-comment-" + key + "-" + id + "\" href=\"" + screen + "&"), links);
        }
        String edit = bob.get(action, "pageId", pageId, "editComment", "true", "commentId", id).body;
        assertTrue(edit.matches("(?s).*<form id=\"apc-edit-comment\".*<a href=\"" + Pattern.quote(screen) + "#comment-" + id + "\">.*"), edit);
        HostFixture.Browser browser = new HostFixture.Browser().login("bob");
        for (String[] step : new String[][] { { "resolve", "reopen" }, { "reopen", "resolve" } }) {
            String path = "/rest/inlinecomments/1.0/comments/" + id + "/";
            assertTrue(bob.get(action, "pageId", pageId).body.contains("<form method=\"post\" action=\"" + path + step[0] + "\">"));
            assertEquals(HostFixture.BASE + screen, browser.postFrom(screen, path + step[0]));
            assertTrue(bob.get(action, "pageId", pageId).body.contains("action=\"" + path + step[1] + "\""), step[0]);
        }
        assertEquals("error", bob.get(action, "pageId", "99999").result);
    }

    @Test
    void b6SharePageShowsItsLink() {
        Page page = PAGES.getPage("DOC", "Release notes");
        String html = new Visitor("bob").get("/apc/pages/sharepage.action", "pageId", String.valueOf(page.getId())).body;
        assertTrue(html.contains("value=\"/display/DOC/Release+notes\""), html);
        assertTrue(html.matches("(?s).*<ol>\\s*<li>Release notes</li>.*"), "the shared page leads the breadcrumbs");
    }

    @Test
    void b7WatchAndUnwatchAPage() {
        Page page = page("Watched page", "<p>w</p>");
        Visitor bob = new Visitor("bob");
        NotificationManager notifications = CONFLUENCE.component(NotificationManager.class);
        Call watch = bob.post("/apc/pages/startwatching.action", "pageId", String.valueOf(page.getId()));
        assertEquals("/apc/pages/viewpage.action?pageId=" + page.getId(), watch.redirect);
        assertNotNull(notifications.getNotificationByUserAndContent(bob.user, page));
        assertTrue(bob.get("/apc/users/viewnotifications.action").body.contains(">Watched page</a>"));
        bob.post("/apc/pages/stopwatching.action", "pageId", String.valueOf(page.getId()));
        assertNull(notifications.getNotificationByUserAndContent(bob.user, page));
    }

    @Test
    void b8EditLabels() {
        Page page = page("Labelled page", "<p>l</p>");
        Visitor bob = new Visitor("bob");
        assertNotNull(bob.post("/apc/pages/editlabels.action", "pageId", String.valueOf(page.getId()), "labels", "alpha beta").redirect);
        assertEquals("[alpha, beta]", CONFLUENCE.component(LabelManager.class).getLabels(page).stream().map(l -> l.getName()).toList().toString());
        String html = bob.get("/apc/pages/viewpage.action", "pageId", String.valueOf(page.getId())).body;
        assertTrue(html.contains("<input type=\"text\" name=\"labels\" value=\"alpha beta\">"), html);
        // an anonymous reader may view the page, not edit it
        assertEquals("login", new Visitor(null).post("/apc/pages/editlabels.action", "pageId", String.valueOf(page.getId()), "labels", "spam").result);
        assertEquals(2, CONFLUENCE.component(LabelManager.class).getLabels(page).size());
    }

    @Test
    void b9PageStructureShowsTheTreeDownToMaxDepth() {
        Visitor bob = new Visitor("bob");
        String all = bob.get("/apc/pages/viewpagestructure.action", "spaceKey", "DOC").body;
        assertTrue(all.matches("(?s).*>Home</a>\\s*<ul>\\s*<li>.*>Getting started</a>.*"), all);
        String top = bob.get("/apc/pages/viewpagestructure.action", "spaceKey", "DOC", "maxDepth", "1").body;
        assertTrue(top.contains(">Home</a>"));
        assertFalse(top.contains("Getting started"));
    }

    @Test
    void b10CreatePageFromWikiMarkupStoresItsStorageBody() {
        Visitor bob = new Visitor("bob");
        long home = PAGES.getPage("DOC", "Home").getId();
        Map<String, String> form = fields(bob.get("/apc/pages/createpage.action", "spaceKey", "DOC").body);
        assertEquals(String.valueOf(home), form.get("fromPageId"));
        form.put("title", "Made in wiki markup");
        form.put("layout-cell_0", "h2. Plan\n\nSome *bold* and _italic_ text.\n\n* one\n* two");
        form.put("labelsString", "plan");
        Call created = bob.post("/apc/pages/docreatepage.action", asParams(form));
        Page page = PAGES.getPage("DOC", "Made in wiki markup");
        assertEquals("/apc/pages/viewpage.action?pageId=" + page.getId(), created.redirect);
        assertEquals("<h2>Plan</h2><p>Some <strong>bold</strong> and <em>italic</em> text.</p><ul><li>one</li><li>two</li></ul>",
                page.getBodyAsString());
        assertEquals(home, page.getParent().getId());
        assertEquals("plan", CONFLUENCE.component(LabelManager.class).getLabels(page).get(0).getName());
    }

    @Test
    void b11TwoCellPageEditedTwiceKeepsItsCellsAndNonEditableMacro() {
        Page page = page("Two cells", TWO_CELLS);
        Visitor bob = new Visitor("bob");
        String body = TWO_CELLS;
        for (String[] edit : new String[][] { { "Left", "Changed" }, { "Changed", "Again" } }) {
            Map<String, String> form = fields(bob.get("/apc/pages/editpage.action", "pageId", String.valueOf(page.getId())).body);
            String left = form.keySet().stream().filter(k -> k.startsWith("layout-cell_") && form.get(k).contains(edit[0]))
                    .findFirst().orElseThrow();
            assertTrue(form.get(left).contains("{apc-noneditable-element-placeholder:id=1}"), form.toString());
            assertTrue(form.get("storageFormatWithPlaceholders").contains("placeholder-"));
            form.put(left, form.get(left).replace(edit[0], edit[1]));
            assertEquals("/apc/pages/viewpage.action?pageId=" + page.getId(),
                    bob.post("/apc/pages/doeditpage.action", asParams(form)).redirect);
            body = body.replace(edit[0], edit[1]);
            assertEquals(body, page.getBodyAsString());
        }
        // Cell ids are node indices: 3380 paragraphs put the second cell at 7512, whose marker starts with the first's.
        String wide = "<ac:layout><ac:layout-section ac:type=\"two_equal\"><ac:layout-cell>" + "<p>x</p>".repeat(3380)
                + "</ac:layout-cell><ac:layout-cell><p>Right</p></ac:layout-cell></ac:layout-section></ac:layout>";
        Page longer = page("Long left cell", wide);
        Map<String, String> form = fields(bob.get("/apc/pages/editpage.action", "pageId", String.valueOf(longer.getId())).body);
        assertTrue(form.containsKey("layout-cell_751") && form.containsKey("layout-cell_7512"), form.keySet().toString());
        bob.post("/apc/pages/doeditpage.action", asParams(form));
        assertTrue(wide.equals(longer.getBodyAsString()), "each cell in place of its own marker");
    }

    @Test
    void b12CreateBlogPost() {
        Visitor bob = new Visitor("bob");
        Map<String, String> form = fields(bob.get("/apc/pages/createblogpost.action", "spaceKey", "DOC").body);
        assertFalse(form.containsKey("labelsString"), "the action saves no labels");
        form.put("title", "Wiki news");
        form.put("layout-cell_0", "First *news*.");
        Call created = bob.post("/apc/pages/docreateblogpost.action", asParams(form));
        BlogPost post = PAGES.getBlogPosts("DOC").stream().filter(p -> p.getTitle().equals("Wiki news")).findFirst().orElseThrow();
        assertEquals("/apc/pages/viewpage.action?pageId=" + post.getId(), created.redirect);
        assertEquals("<p>First <strong>news</strong>.</p>", post.getBodyAsString());
    }

    @Test
    void b13EditBlogPost() {
        BlogPost post = blogPost("Post to edit", "<p>Before</p>");
        Visitor admin = new Visitor("admin");
        Map<String, String> form = fields(admin.get("/apc/pages/editblogpost.action", "pageId", String.valueOf(post.getId())).body);
        assertEquals("Before", form.get("layout-cell_0").trim());
        form.put("layout-cell_0", "After _all_");
        assertNotNull(admin.post("/apc/pages/doeditblogpost.action", asParams(form)).redirect);
        assertEquals("<p>After <em>all</em></p>", post.getBodyAsString());
    }

    @Test
    void b14RemovePage() {
        Page page = page("Page to remove", "<p>r</p>");
        Visitor bob = new Visitor("bob");
        assertTrue(bob.get("/apc/pages/removepage.action", "pageId", String.valueOf(page.getId())).body
                .contains("action=\"/apc/pages/doremovepage.action\""));
        Call removed = bob.post("/apc/pages/doremovepage.action", "pageId", String.valueOf(page.getId()));
        assertEquals("/apc/pages/viewpagestructure.action?spaceKey=DOC", removed.redirect);
        assertNull(PAGES.getAbstractPage(page.getId()));
    }

    @Test
    void b15RemoveBlogPost() {
        BlogPost post = blogPost("Post to remove", "<p>r</p>");
        Call removed = new Visitor("bob").post("/apc/pages/doremoveblogpost.action", "pageId", String.valueOf(post.getId()));
        assertEquals("/apc/pages/viewblogposts.action?spaceKey=DOC", removed.redirect);
        assertNull(PAGES.getAbstractPage(post.getId()));
    }

    @Test
    void b16AddCommentFromWikiMarkupAndWatch() {
        Page page = page("Commented page", "<p>c</p>");
        Visitor bob = new Visitor("bob");
        Call added = bob.post("/apc/pages/addcomment.action", "pageId", String.valueOf(page.getId()),
                "wikiMarkupContent", "Nice *work*", "watchPageAfterComment", "true");
        Comment comment = page.getComments().get(0);
        assertEquals("/apc/pages/viewpage.action?pageId=" + page.getId() + "#comment-" + comment.getId(), added.redirect);
        assertEquals("<p>Nice <strong>work</strong></p>", comment.getBodyAsString());
        assertNotNull(CONFLUENCE.component(NotificationManager.class).getNotificationByUserAndContent(bob.user, page));
    }

    @Test
    void b17EditCommentKeepsItsNonEditableElement() {
        Page page = page("Page with edited comment", "<p>e</p>");
        Comment comment = comment(page, "bob", "<p>Old</p><ac:structured-macro ac:name=\"jirachart\" />");
        Visitor bob = new Visitor("bob");
        String html = bob.get("/apc/pages/viewpage.action", "pageId", String.valueOf(page.getId()),
                "editComment", "true", "commentId", String.valueOf(comment.getId())).body;
        int start = html.indexOf("<form id=\"apc-edit-comment\"");
        Map<String, String> form = fields(html.substring(start, html.indexOf("</form>", start)));
        assertEquals("Old\n\n{apc-noneditable-element-placeholder:id=1}", form.get("wikiMarkupContent").trim());
        form.put("wikiMarkupContent", form.get("wikiMarkupContent").replace("Old", "New"));
        assertNotNull(bob.post("/apc/pages/editcomment.action", asParams(form)).redirect);
        assertEquals("<p>New</p><ac:structured-macro ac:name=\"jirachart\"/>", comment.getBodyAsString());
    }

    @Test
    void b18RemoveComment() {
        Page page = page("Page with removed comment", "<p>r</p>");
        Comment comment = comment(page, "bob", "<p>Gone soon</p>");
        Call removed = new Visitor("bob").post("/apc/pages/removecomment.action", "commentId", String.valueOf(comment.getId()));
        assertEquals("/apc/pages/viewpage.action?pageId=" + page.getId(), removed.redirect);
        assertNull(CONFLUENCE.component(CommentManager.class).getComment(comment.getId()));
    }

    @Test
    void storageToWikiToStorageRoundTripKeepsLayoutCellsAndNonEditableElements() {
        String cell1 = "<h1>Title</h1><p>Text with <strong>bold</strong>, <em>italic</em> and a break<br/>here.</p>"
                + "<ul><li>one<ul><li>nested</li></ul></li><li>two</li></ul><ol><li>first</li></ol>"
                + "<ac:structured-macro ac:name=\"jirachart\"><ac:parameter ac:name=\"jql\">a &amp; b</ac:parameter></ac:structured-macro>";
        String cell2 = "<table><tbody><tr><th>A</th><th>B</th></tr><tr><td>1</td><td>2</td></tr></tbody></table>"
                + "<p><a href=\"http://example.com/\">Example</a>, <a href=\"http://example.com/a.pdf?v=2\">file</a> and <ac:link><ri:page ri:content-title=\"Home\" ri:space-key=\"DOC\"/>"
                + "<ac:plain-text-link-body><![CDATA[home]]></ac:plain-text-link-body></ac:link></p>"
                + "<ac:structured-macro ac:name=\"info\"><ac:parameter ac:name=\"title\">Note</ac:parameter>"
                + "<ac:rich-text-body><p>Inside</p></ac:rich-text-body></ac:structured-macro>"
                + "<ac:structured-macro ac:name=\"roadmap\"/>";
        String storage = "<ac:layout><ac:layout-section ac:type=\"two_equal\"><ac:layout-cell>" + cell1
                + "</ac:layout-cell><ac:layout-cell>" + cell2 + "</ac:layout-cell></ac:layout-section></ac:layout>";
        Page page = page("Round trip", storage);
        Visitor bob = new Visitor("bob");
        Map<String, String> form = fields(bob.get("/apc/pages/editpage.action", "pageId", String.valueOf(page.getId())).body);
        assertTrue(form.values().stream().anyMatch(cell -> cell.contains("* one\n** nested\n* two")
                && cell.endsWith("{apc-noneditable-element-placeholder:id=1}")), form.toString());
        bob.post("/apc/pages/doeditpage.action", asParams(form));
        assertEquals(storage, page.getBodyAsString());
    }

    @Test
    void apcUrlsMapToTheStandardOnesAndBack() {
        APCUtils apcUtils = (APCUtils) CONFLUENCE.pluginBeans.getBean("apcUtils");
        Map<String, String> standard = Map.of("/pages/viewpage.action", "/pages/viewpage.action",
                "/pages/viewinlinecomments.action", "/pages/viewpage.action",
                "/pages/createpage.action", "/pages/createpage.action", "/pages/editpage.action", "/pages/editpage.action",
                "/pages/removepage.action", "/pages/removepage.action", "/pages/createblogpost.action", "/pages/createblogpost.action",
                "/pages/editblogpost.action", "/pages/editblogpost.action", "/pages/removeblogpost.action", "/pages/removeblogpost.action",
                "/pages/removecomment.action", "/pages/removecomment.action");
        standard.forEach((apc, cf) -> {
            assertNotNull(CONFLUENCE.actions.find("/apc" + apc), apc);
            assertEquals(cf, apcUtils.getDefaultUrlByAPCUrl("/apc" + apc));
        });
        // the redirect filter's mapping, also from the host's /display paths of a page and a blog post
        BlogPost post = blogPost("Displayed post", "<p>d</p>");
        Map<String, String> paths = Map.of("/pages/editblogpost.action", "/apc/pages/editblogpost.action?pageId=42",
                "/display/DOC/Getting+started", "/apc/pages/viewpage.action?pageId=" + PAGES.getPage("DOC", "Getting started").getId(),
                post.getUrlPath(), "/apc/pages/viewpage.action?pageId=" + post.getId());
        paths.forEach((path, apc) -> {
            Call call = new Call(new Visitor(null), "GET", path, path.startsWith("/display") ? new String[0] : new String[] { "pageId", "42" });
            ServletContextThreadLocal.setRequest(call.request);
            try {
                assertEquals(apc, apcUtils.getAPCRelativeUrl(call.request), path);
            } finally {
                ServletContextThreadLocal.clear();
            }
        });
    }

    @Test
    void pageActionsRefuseAPageTheUserMayNotView() {
        Page page = page("Admin only", "<p>secret</p>");
        page.getViewRestrictedToUserNames().add("admin");
        String id = String.valueOf(page.getId());
        Visitor bob = new Visitor("bob");
        for (String action : new String[] { "editpage", "removepage", "sharepage" }) {
            Call refused = bob.get("/apc/pages/" + action + ".action", "pageId", id);
            assertEquals("permissiondenied", refused.result, action);
            assertFalse(refused.body.contains("Admin only"));
        }
        assertEquals("permissiondenied", bob.post("/apc/pages/editlabels.action", "pageId", id, "labels", "seen").result);
        assertTrue(CONFLUENCE.component(LabelManager.class).getLabels(page).isEmpty());
        assertEquals("input", new Visitor("admin").get("/apc/pages/editpage.action", "pageId", id).result);
    }

    @Test
    void commentFormsFollowTheRequestAndAReplyIsAdded() {
        Page page = page("Page with comment forms", "<p>f</p>");
        Comment first = comment(page, "bob", "<p>First</p>");
        Comment second = comment(page, "bob", "<p>Second</p>");
        Visitor bob = new Visitor("bob");
        String id = String.valueOf(page.getId());
        String edit = bob.get("/apc/pages/viewpage.action", "pageId", id, "editComment", "true", "commentId", String.valueOf(second.getId())).body;
        assertTrue(edit.matches("(?s).*<p>First</p>.*<form id=\"apc-edit-comment\".*>\\s*Second\\s*</textarea>.*"), edit);
        String reply = bob.get("/apc/pages/viewpage.action", "pageId", id, "replyToComment", String.valueOf(first.getId())).body;
        assertTrue(reply.matches("(?s).*<p>First</p>.*<input type=\"hidden\" name=\"parentId\" value=\"" + first.getId()
                + "\">.*<p>Second</p>.*"), reply);
        String remove = bob.get("/apc/pages/viewpage.action", "pageId", id, "notConfirmed", "true", "focusedCommentId", String.valueOf(first.getId())).body;
        assertTrue(remove.matches("(?s).*<p>First</p>\\s*</div>.*<form id=\"apc-remove-comment\".*name=\"commentId\" value=\""
                + first.getId() + "\">.*<p>Second</p>.*"), remove);
        String plain = bob.get("/apc/pages/viewpage.action", "pageId", id).body;
        assertFalse(plain.contains("apc-edit-comment") || plain.contains("apc-remove-comment") || plain.contains("name=\"parentId\""));
        bob.post("/apc/pages/addcomment.action", "pageId", id, "parentId", String.valueOf(first.getId()), "wikiMarkupContent", "Agreed");
        assertEquals("<p>Agreed</p>", first.getChildren().get(0).getBodyAsString());
        Call preview = bob.post("/apc/pages/addcomment.action", "pageId", id, "wikiMarkupContent", "Maybe *not*", "preview", "Preview");
        assertTrue(preview.body.contains("<div class=\"apc-comment-body\"><p>Maybe <strong>not</strong></p></div>"), preview.body);
        assertEquals(3, page.getComments().size(), "a preview adds nothing");

        // another's comment: rendered, not editable by the reader, liked through the host
        Comment admins = comment(page, "admin", "<p>Third</p><ac:structured-macro ac:name=\"apc-noneditable-element-placeholder\" />");
        String view = bob.get("/apc/pages/viewpage.action", "pageId", id, "editComment", "true", "commentId", String.valueOf(admins.getId())).body;
        assertTrue(view.contains("<p>Third</p>This element cannot be edited in the screen-reader mode.</div>"), view);
        assertFalse(view.contains("apc-edit-comment"));
        assertEquals("success", bob.get("/apc/pages/viewpage.action", "pageId", id, "replyToComment", "abc").result, "a failing condition leaves its link out");
        String like = "/rest/likes/1.0/content/" + admins.getId() + "/likes";
        assertTrue(view.contains("<form method=\"post\" action=\"" + like + "\">"));
        String screen = "/apc/pages/viewpage.action?pageId=" + id;
        assertEquals(HostFixture.BASE + screen, new HostFixture.Browser().login("bob").postFrom(screen, like));
        String liked = bob.get("/apc/pages/viewpage.action", "pageId", id).body;
        assertTrue(liked.contains("Likes: 1 (you like this)") && !liked.contains(like), liked);
    }

    @Test
    void createAndEditWithoutContentGiveTheErrorResult() {
        Visitor bob = new Visitor("bob");
        Call create = bob.post("/apc/pages/docreatepage.action", "spaceKey", "DOC", "title", "Never made", "apcform", "true");
        assertNull(create.redirect);
        assertTrue(create.body.contains("The content could not be saved"), create.body);
        assertNull(PAGES.getPage("DOC", "Never made"));
        Page page = page("Kept two cells", TWO_CELLS);
        Map<String, String> form = fields(bob.get("/apc/pages/editpage.action", "pageId", String.valueOf(page.getId())).body);
        form.keySet().removeIf(k -> k.startsWith("layout-cell_") && !form.get(k).contains("Right"));
        Call edit = bob.post("/apc/pages/doeditpage.action", asParams(form));
        assertNull(edit.redirect, "one cell for a layout of two is no content");
        assertTrue(edit.body.contains("The content could not be saved"));
        assertEquals(TWO_CELLS, page.getBodyAsString());
    }
}
