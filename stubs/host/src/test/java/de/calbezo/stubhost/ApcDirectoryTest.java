// Tests of plug-in B's directory screens (B19-B29): blog list, search, spaces, people, profiles,
// favourites. Behind the licence filter: each action runs through the host's own dispatch with the
// fake request of HostFixture, and its view is rendered as the descriptor maps it.
package de.calbezo.stubhost;

import static de.calbezo.stubhost.HostFixture.CONFLUENCE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUserImpl;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.UserDetailsManager;

import de.calbezo.confluence.plugins.apc.action.APCPeopleDirectoryAction;
import de.calbezo.confluence.plugins.apc.action.APCSearchAction;
import de.calbezo.confluence.plugins.apc.action.APCViewBlogPostsAction;
import de.calbezo.confluence.plugins.apc.bucket.core.actions.PaginationSupport;
import de.calbezo.stubhost.HostFixture.Call;
import de.calbezo.stubhost.HostFixture.Visitor;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApcDirectoryTest {

    @BeforeAll
    static void content() {
        // A space of its own with twelve blog posts, one a day from 2025-03-01; two of them on
        // 2025-03-05 and one in April.
        Space space = new Space("BLOGS", "Blog space");
        CONFLUENCE.component(SpaceManager.class).saveSpace(space);
        for (int i = 1; i <= 12; i++) {
            LocalDate day = i == 12 ? LocalDate.of(2025, 4, 2) : LocalDate.of(2025, 3, Math.min(i, 10) == 10 ? 5 : i);
            BlogPost post = new BlogPost();
            post.setSpace(space);
            post.setTitle("Post " + i);
            post.setBodyAsString("<p>Entry " + i + "</p>");
            post.setCreationDate(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant().plusSeconds(i)));
            CONFLUENCE.component(PageManager.class).saveContentEntity(post);
        }
        if (CONFLUENCE.component(UserAccessor.class).getUserByName("carol") == null) {
            CONFLUENCE.component(UserAccessor.class).addUser(new ConfluenceUserImpl("carol", "Carol Tester", "carol@example.com"), "carol");
        }
    }

    @Test
    void b19BlogPostsPageByTen() {
        Call run = run(null, "/apc/pages/viewblogposts.action", "spaceKey", "BLOGS");
        assertEquals("success", run.result);
        assertEquals(10, count(run.body, "/apc/pages/viewpage.action?pageId="));
        assertTrue(run.body.contains("Post 12") && !run.body.contains("Post 2<"), run.body);
        assertTrue(run.body.contains("startIndex=10"));
        assertTrue(run.body.contains("<a id=\"apc-page-add-blogpost\" href=\"/apc/pages/createblogpost.action?spaceKey=BLOGS\">Create blog post</a>"));
    }

    @Test
    void paginationIndexesThroughTheActions() {
        PaginationSupport<?> second = ((APCViewBlogPostsAction) run(null, "/apc/pages/viewblogposts.action",
                "spaceKey", "BLOGS", "startIndex", "10").action).getPaginationSupport();
        assertEquals(List.of(11, 12, 12, 0, -1), List.of(second.getNiceStartIndex(), second.getNiceEndIndex(),
                second.getTotal(), second.getPreviousStartIndex(), second.getNextStartIndex()));
        assertEquals(2, second.getPage().size());
        assertEquals(List.of(0), second.getPreviousStartIndexes());
        assertNull(second.getNextStartIndexes());
        // Past the end: the last page's start; the search action's pagination does the same.
        Call beyond = run(null, "/apc/apcdosearchsite.action", "queryString", "entry", "startIndex", "40");
        PaginationSupport<?> search = ((APCSearchAction) beyond.action).getPaginationSupport();
        assertEquals(List.of(12, 10, 40), List.of(search.getTotal(), search.getStartIndex(), search.getStartIndexValue()));
        assertTrue(beyond.body.contains("queryString=entry&amp;where=all") || beyond.body.contains("queryString=entry&where=all"), beyond.body);
    }

    @Test
    void blogDateViewForDayAndMonth() {
        Call day = run(null, "/apc/pages/viewblogposts.action", "key", "BLOGS", "postingDate", "2025/03/05");
        APCViewBlogPostsAction action = (APCViewBlogPostsAction) day.action;
        assertTrue(action.isDateView() && action.isOldestPage());
        assertEquals(List.of("Post 11", "Post 10", "Post 5"), titles(action));
        assertEquals("Mar 05, 2025", action.getFormattedDateRangeDescription());
        assertTrue(day.body.contains("05 March 2025"), day.body);

        Call month = run(null, "/apc/pages/viewblogposts.action", "spaceKey", "BLOGS", "postingDate", "2025/04/20", "period", "2");
        assertEquals(List.of("Post 12"), titles((APCViewBlogPostsAction) month.action));
        assertTrue(month.body.contains("April, 2025"), month.body);

        Call none = run(null, "/apc/pages/viewblogposts.action", "spaceKey", "BLOGS", "postingDate", "2024/01/01");
        assertTrue(none.body.contains("There are no blog posts."));

        Call past = run(null, "/apc/pages/viewblogposts.action", "spaceKey", "BLOGS", "postingDate", "2025/03/05", "startIndex", "10");
        assertTrue(titles((APCViewBlogPostsAction) past.action).isEmpty(), "past the period's last post");

        // a post the reader may not view stays out
        Space hidden = new Space("HIDDEN", "Hidden blog");
        CONFLUENCE.component(SpaceManager.class).saveSpace(hidden);
        BlogPost secret = new BlogPost();
        secret.setSpace(hidden);
        secret.setTitle("Secret post");
        secret.setCreationDate(Date.from(LocalDate.of(2025, 3, 5).atStartOfDay(ZoneId.systemDefault()).toInstant()));
        secret.getViewRestrictedToUserNames().add("admin");
        CONFLUENCE.component(PageManager.class).saveContentEntity(secret);
        for (String user : new String[] { "bob", "admin" }) {
            assertEquals(user.equals("admin"), titles((APCViewBlogPostsAction) run(user, "/apc/pages/viewblogposts.action",
                    "spaceKey", "HIDDEN", "postingDate", "2025/03/05").action).contains("Secret post"), user);
        }

        Call bad = run(null, "/apc/pages/viewblogposts.action", "spaceKey", "BLOGS", "postingDate", "2025-03-05");
        assertEquals("error", bad.result);
        assertTrue(bad.body.contains("The date 2025-03-05 is not valid"), bad.body);
    }

    @Test
    void b20SearchFindsTheOnePageWithTheWord() {
        Call run = run("bob", "/apc/apcdosearchsite.action", "queryString", "zebra");
        APCSearchAction action = (APCSearchAction) run.action;
        assertEquals("success", run.result);
        assertEquals("siteSearch ~ \"zebra\"", action.getCql());
        assertEquals(1, action.getTotalSearchResults());
        assertEquals("Release notes", action.getResults().get(0).getTitle());
        assertEquals("Documentation", action.getResults().get(0).getSpaceName());
        assertTrue(run.body.contains("Release notes") && !run.body.contains("Getting started</a>"), run.body);
        assertTrue(run.body.contains("<option value=\"DOC\">Documentation</option>")
                && run.body.contains("<option value=\"favourites\">Favourite spaces</option>"), run.body);
    }

    @Test
    void searchFormBecomesCqlAndCleansTheExcerpts() {
        Space space = new Space("SRCH", "Search space");
        CONFLUENCE.component(SpaceManager.class).saveSpace(space);
        Page page = new Page();
        page.setSpace(space);
        page.setTitle("Longread");
        page.setCreator(CONFLUENCE.component(UserAccessor.class).getUserByName("bob"));
        page.setBodyAsString("<p>Longread about the quokka. " + "Filler words follow here. ".repeat(20) + "</p>");
        CONFLUENCE.component(PageManager.class).saveContentEntity(page);

        Call run = run("admin", "/apc/apcdosearchsite.action", "queryString", "quokka", "where", "SRCH",
                "type", "page", "lastModifiedFilter", "lastweek", "contributor", "bob");
        APCSearchAction action = (APCSearchAction) run.action;
        assertEquals("siteSearch ~ \"quokka\" AND space = \"SRCH\" AND type = \"page\" AND lastmodified > now(\"-1w\")"
                + " AND contributor = \"bob\"", action.getCql());
        String summary = action.getResults().get(0).getSummary();
        assertTrue(summary.startsWith(" about the quokka. Filler") && summary.endsWith("Filler words"), summary);
        assertFalse(summary.contains("@@@") || action.getResults().get(0).getTitle().contains("@@@"));
        assertEquals(0, ((APCSearchAction) run("admin", "/apc/apcdosearchsite.action", "queryString", "quokka",
                "contributor", "admin").action).getTotalSearchResults());
        assertEquals(0, ((APCSearchAction) run("admin", "/apc/apcdosearchsite.action", "queryString", "quokka",
                "where", "personal").action).getTotalSearchResults());

        APCSearchAction.SearchResultTransfer attachment = ((APCSearchAction) run("admin", "/apc/apcdosearchsite.action",
                "queryString", "notes", "type", "attachment").action).getResults().get(0);
        assertEquals(List.of("notes.txt", "attachment"), List.of(attachment.getTitle(), attachment.getContentType()));
        assertTrue(attachment.getAttachmentDownloadPath().endsWith("/notes.txt"), attachment.getAttachmentDownloadPath());
        APCSearchAction people = (APCSearchAction) run("admin", "/apc/apcdosearchsite.action", "queryString", "reader",
                "type", "userinfo").action;
        assertEquals("siteSearch ~ \"reader\" AND type = \"user\"", people.getCql());
        assertEquals(List.of("bob", "userinfo"), List.of(people.getResults().get(0).getUsername(), people.getResults().get(0).getContentType()));

        Call bad = run("admin", "/apc/apcdosearchsite.action", "cql", "title ~ \"quokka\"");
        assertEquals("error", bad.result);
        assertTrue(bad.body.contains("Unsupported clause title ~"), bad.body);
    }

    @Test
    void b21SpacesDirectoryListsGlobalAndPersonalSpaces() {
        Call run = run(null, "/apc/spacedirectory/view.action");
        String global = run.body.substring(run.body.indexOf("id=\"apc-skiplink-spaces-global"), run.body.indexOf("id=\"apc-skiplink-spaces-personal"));
        String personal = run.body.substring(run.body.indexOf("id=\"apc-skiplink-spaces-personal"));
        assertTrue(global.contains("href=\"/display/DOC\">Documentation</a>") && !global.contains("Bob Reader"), global);
        assertTrue(personal.contains("href=\"/display/~bob\">Bob Reader</a>") && !personal.contains("Documentation"), personal);
    }

    @Test
    void b22SpaceSummaryShowsTheSpace() {
        Call run = run(null, "/apc/spaces/viewspacesummary.action", "key", "DOC");
        assertTrue(run.body.contains("How the team works.") && run.body.contains(">Home</a>"), run.body);
        Call unknown = run(null, "/apc/spaces/viewspacesummary.action", "key", "NOPE");
        assertEquals("error", unknown.result);
        assertTrue(unknown.body.contains("There is no space with the key NOPE."));
    }

    @Test
    void b23EditSpaceSavesNameAndDescription() {
        CONFLUENCE.component(SpaceManager.class).saveSpace(new Space("EDS", "Old name"));
        Call form = run("admin", "/apc/spaces/editspace.action", "key", "EDS");
        assertEquals("input", form.result);
        assertTrue(form.body.contains("name=\"name\" value=\"Old name\""), form.body);
        assertEquals("permissiondenied", run("bob", "/apc/spaces/editspace.action", "key", "EDS").result);
        Call empty = run("admin", "/apc/spaces/editspace.action", "key", "EDS", "name", " ");
        assertTrue(empty.body.contains("Enter a name for the space."), empty.body);

        Call saved = run("admin", "/apc/spaces/editspace.action", "key", "EDS", "name", "New name", "description", "About it");
        assertEquals("/apc/spaces/viewspacesummary.action?key=EDS", saved.redirect);
        Space space = CONFLUENCE.component(SpaceManager.class).getSpace("EDS");
        assertEquals(List.of("New name", "About it"), List.of(space.getName(), space.getDescription().getBodyAsString()));
    }

    @Test
    void b24CategoryDashboardShowsItsCategory() {
        Call run = run(null, "/apc/categorydashboard.action", "categoryKey", "team", "key", "DOC");
        assertTrue(run.body.contains("<title>Category: team</title>") && run.body.contains(">Documentation</a>"), run.body);
    }

    @Test
    void b25PeopleDirectoryBrowsesAndSearches() {
        Call all = run(null, "/apc/browsepeople.action");
        assertTrue(all.body.contains("Anna Admin") && all.body.contains("Bob Reader"), all.body);
        assertEquals("browsepeople.action?", ((APCPeopleDirectoryAction) all.action).getPaginationContextUrl());
        Call found = run(null, "/apc/dopeopledirectorysearch.action", "queryString", "bob r");
        assertTrue(found.body.contains("Bob Reader") && !found.body.contains("Anna Admin"), found.body);
        assertEquals("dopeopledirectorysearch.action?queryString=bob+r&search=Search&showOnlyPersonal=false&",
                ((APCPeopleDirectoryAction) found.action).getPaginationContextUrl());
    }

    @Test
    void b26UserProfileShowsTheUserOrNotFound() {
        Call run = run("admin", "/apc/users/viewuserprofile.action", "username", "bob");
        assertTrue(run.body.contains("<h1 id=\"apc-skiplink-title\">Bob Reader</h1>")
                && run.body.contains("bob at example dot com") && !run.body.contains("Edit my profile"), run.body);
        assertFalse(run("carol", "/apc/users/viewuserprofile.action", "username", "bob").body.contains("bob at example"));
        assertTrue(run("bob", "/apc/users/viewmyprofile.action").body.contains("Edit my profile"));
        assertEquals("pagenotfound", run("admin", "/apc/users/viewuserprofile.action", "username", "nobody").result);
        assertEquals("pagenotfound", run(null, "/apc/users/viewmyprofile.action").result);
    }

    @Test
    void b27EditMyProfileSavesNameAndFields() {
        Call form = run("carol", "/apc/users/editmyprofile.action");
        assertEquals("input", form.result);
        assertTrue(form.body.contains("name=\"fullName\" value=\"Carol Tester\"") && form.body.contains("name=\"userparam-phone\""), form.body);
        Call empty = run("carol", "/apc/users/doeditmyprofile.action", "fullName", "");
        assertTrue(empty.body.contains("Enter your full name."), empty.body);

        Call saved = run("carol", "/apc/users/doeditmyprofile.action", "fullName", "Carol Tester", "userparam-phone", "555-0101");
        assertEquals("/apc/users/viewmyprofile.action", saved.redirect);
        assertEquals("555-0101", CONFLUENCE.component(UserDetailsManager.class).getStringProperty(
                CONFLUENCE.component(UserAccessor.class).getUserByName("carol"), "phone"));
        assertTrue(run("carol", "/apc/users/viewmyprofile.action").body.contains("<dd>555-0101</dd>"));
    }

    @Test
    void b28ProfilePictureShowsTheCurrentPicture() {
        assertTrue(run("bob", "/apc/users/editmyprofilepicture.action").body.contains("bob.svg"));
        String carol = run("carol", "/apc/users/editmyprofilepicture.action").body;
        assertTrue(carol.contains("/images/icons/profilepics/default.png") && carol.contains("The default picture"), carol);
    }

    @Test
    void b29FavouritesOfASpaceAndAPageCanBeAddedAndRemoved() {
        String pageId = String.valueOf(CONFLUENCE.component(PageManager.class).getPage("DOC", "Getting started").getId());
        String favourites = "/apc/users/viewmyfavourites.action";
        assertTrue(run("carol", favourites).body.contains("You have no favourites."));

        assertEquals(favourites, run("carol", "/apc/users/addfavourite.action", "contentType", "space", "contentId", "DOC").redirect);
        assertEquals(favourites, run("carol", "/apc/users/addfavourite.action", "contentType", "page", "contentId", pageId).redirect);
        String both = run("carol", favourites).body;
        assertTrue(both.contains(">Documentation</a>") && both.contains(">Getting started</a>"), both);
        assertFalse(run("bob", favourites).body.contains(">Documentation</a>"));

        run("carol", "/apc/users/removefavourite.action", "contentType", "space", "contentId", "DOC");
        run("carol", "/apc/users/removefavourite.action", "contentType", "page", "contentId", pageId);
        assertTrue(run("carol", favourites).body.contains("You have no favourites."));

        Call bad = run("carol", "/apc/users/addfavourite.action", "contentType", "page", "contentId", "987654321");
        assertEquals("error", bad.result);
        assertTrue(bad.body.contains("There is no content with the id 987"), bad.body);
        assertEquals("error", run("carol", "/apc/users/removefavourite.action", "contentType", "page", "contentId", "987654321").result);
    }

    // ---- helpers

    private static List<String> titles(APCViewBlogPostsAction action) {
        return action.getPaginationSupport().getPage().stream().map(BlogPost::getTitle).toList();
    }

    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** Runs the action at the path as the host dispatches it, without the filter chain. */
    static Call run(String user, String path, String... parameters) {
        return new Visitor(user).get(path, parameters);
    }
}
