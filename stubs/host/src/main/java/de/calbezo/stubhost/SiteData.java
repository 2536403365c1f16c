// Stand-in for Confluence's database (not available here): loads the site data (users, spaces,
// pages, blog posts, comments, attachments, labels) from JSON into the managers of stubs/api.
package de.calbezo.stubhost;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.languages.Language;
import com.atlassian.confluence.languages.LanguageManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.CommentStatus;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserImpl;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the site from one JSON tree instead of Confluence's database: users first, then spaces
 * with their page trees, blog posts, labels, attachments and nested comments. Creators are looked
 * up by name among the users already added.
 */
final class SiteData {

    private final StandInConfluence host;

    private SiteData(StandInConfluence host) {
        this.host = host;
    }

    static void load(StandInConfluence host, JsonNode data) {
        new SiteData(host).load(data);
    }

    private void load(JsonNode data) {
        host.component(PermissionManager.class).setAnonymousViewAllowed(data.path("anonymousView").asBoolean());
        // The language list is fixed at these three locales whatever the data holds, whereas
        // Confluence's LanguageManager lists the languages of its installed language packs.
        for (String locale : new String[] { "en_GB", "en_US", "de_DE" }) {
            host.component(LanguageManager.class).addLanguage(new Language(Locale.forLanguageTag(locale.replace('_', '-'))));
        }
        for (JsonNode user : data.path("users")) {
            user(user);
        }
        for (JsonNode space : data.path("spaces")) {
            space(space);
        }
    }

    private void user(JsonNode json) {
        ConfluenceUserImpl user = new ConfluenceUserImpl(json.path("name").asText(), json.path("fullName").asText(),
                json.path("email").asText());
        user.setAdministrator(json.path("admin").asBoolean());
        UserAccessor users = host.component(UserAccessor.class);
        users.addUser(user, json.path("password").asText());
        if (json.has("locale")) {
            host.component(LocaleManager.class).setLocale(user,
                    Locale.forLanguageTag(json.path("locale").asText().replace('_', '-')));
        }
        JsonNode picture = json.path("picture");
        if (picture.has("fileName")) {
            ContentEntityObject information = host.component(PersonalInformationManager.class)
                    .getOrCreatePersonalInformation(user);
            Attachment attachment = attachment(picture, information);
            users.setUserProfilePicture(user, new ProfilePictureInfo(attachment.getFileName(), attachment.getDownloadPath()));
        }
    }

    private void space(JsonNode json) {
        Space space = new Space(json.path("key").asText(), json.path("name").asText());
        space.setPersonal("personal".equals(json.path("type").asText()));
        space.getDescription().setBodyAsString(json.path("description").asText());
        host.component(SpaceManager.class).saveSpace(space);
        for (JsonNode page : json.path("pages")) {
            Page created = page(page, space, null);
            if (space.getHomePage() == null) {
                space.setHomePage(created);
            }
        }
        for (JsonNode post : json.path("blogPosts")) {
            BlogPost blogPost = new BlogPost();
            blogPost.setCreationDate(Date.from(LocalDate.parse(post.path("date").asText())
                    .atStartOfDay(ZoneId.systemDefault()).toInstant()));
            content(post, blogPost, space);
        }
    }

    private Page page(JsonNode json, Space space, Page parent) {
        Page page = new Page();
        page.setParent(parent);
        content(json, page, space);
        for (JsonNode child : json.path("children")) {
            page(child, space, page);
        }
        return page;
    }

    private void content(JsonNode json, AbstractPage page, Space space) {
        page.setSpace(space);
        page.setTitle(json.path("title").asText());
        page.setBodyAsString(json.path("body").asText());
        page.setCreator(user(json.path("creator").asText()));
        page.setLastModifier(page.getCreator());
        host.component(PageManager.class).saveContentEntity(page);
        for (JsonNode label : json.path("labels")) {
            host.component(LabelManager.class).addLabel(page, new Label(label.asText(), Namespace.GLOBAL, null));
        }
        for (JsonNode attachment : json.path("attachments")) {
            page.addAttachment(attachment(attachment, page));
        }
        for (JsonNode comment : json.path("comments")) {
            comment(comment, page, null);
        }
    }

    private void comment(JsonNode json, AbstractPage page, Comment parent) {
        Comment comment = host.component(CommentManager.class).addCommentToObject(page, parent, json.path("body").asText());
        comment.setCreator(user(json.path("creator").asText()));
        comment.setInlineComment(json.path("inline").asBoolean());
        if (json.has("resolved")) {
            comment.setStatus(json.path("resolved").asBoolean() ? CommentStatus.RESOLVED : CommentStatus.OPEN);
        }
        for (JsonNode reply : json.path("replies")) {
            comment(reply, page, comment);
        }
    }

    private Attachment attachment(JsonNode json, ContentEntityObject container) {
        Attachment attachment = new Attachment(json.path("fileName").asText(), json.path("contentType").asText(),
                json.path("content").asText().getBytes(StandardCharsets.UTF_8));
        attachment.setContainer(container);
        host.component(AttachmentManager.class).saveAttachment(attachment);
        return attachment;
    }

    private ConfluenceUser user(String name) {
        return host.component(UserAccessor.class).getUserByName(name);
    }
}
