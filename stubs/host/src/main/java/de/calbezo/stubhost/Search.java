// Stand-in for the host's search (the host is not available here): the backends of SearchManager
// and CQLSearchService over the in-memory content (pages, blog posts, their comments and
// attachments, space descriptions and users' profiles). SearchManager's queries are matched as
// they are; of CQL it runs what the plug-ins send: siteSearch ~, space =, space.type =, type =,
// lastmodified > now("-1w") (units d, w, M, y) and contributor =, joined by AND and OR. Only what
// the viewing user may see is found; excerpts mark the searched words with the API's highlight
// markers.
package de.calbezo.stubhost;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.model.people.User;
import com.atlassian.confluence.api.model.reference.Reference;
import com.atlassian.confluence.api.model.search.ContentSearchResult;
import com.atlassian.confluence.api.model.search.SearchOptions;
import com.atlassian.confluence.api.model.search.SpaceSearchResult;
import com.atlassian.confluence.api.model.search.UserSearchResult;
import com.atlassian.confluence.api.service.exceptions.BadRequestException;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SpaceCategoryEnum;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.search.v2.query.ActiveUserQuery;
import com.atlassian.confluence.search.v2.query.ArchivedSpacesQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.SpaceCategoryQuery;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.HtmlUtil;

import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Search {

    static final String HIGHLIGHT_START = "@@@hl@@@";
    static final String HIGHLIGHT_END = "@@@endhl@@@";
    private static final int EXCERPT_LENGTH = 200;

    private final StandInConfluence host;

    private Search(StandInConfluence host) {
        this.host = host;
    }

    /** Plugs the backends into the host's SearchManager and CQLSearchService. */
    static void install(StandInConfluence host) {
        Search search = new Search(host);
        host.component(SearchManager.class).setBackend(search::findMatches);
        host.component(CQLSearchService.class).setBackend(search::cql);
    }

    /** Everything that can be found, whoever looks. */
    private List<ContentEntityObject> content() {
        List<ContentEntityObject> all = new ArrayList<>();
        for (AbstractPage page : host.component(PageManager.class).getAllAbstractPages()) {
            all.add(page);
            page.getComments().stream().filter(c -> !c.isDeleted()).forEach(all::add);
            page.getAttachments().stream().filter(a -> !a.isDeleted()).forEach(all::add);
        }
        for (Space space : host.component(SpaceManager.class).getAllSpaces()) {
            all.add(space.getDescription());
        }
        for (ConfluenceUser user : host.component(UserAccessor.class).getUsers()) {
            all.add(host.component(PersonalInformationManager.class).getOrCreatePersonalInformation(user));
        }
        return all;
    }

    // ---- SearchManager

    List<SearchResult> findMatches(SearchQuery query) throws InvalidSearchException {
        List<SearchResult> hits = new ArrayList<>();
        for (ContentEntityObject entity : content()) {
            if (matches(query, entity)) {
                hits.add(new SearchResult(entity, contentType(entity).getRepresentation(), title(entity),
                        space(entity) != null ? space(entity).getKey() : null, entity.getCreationDate()));
            }
        }
        return hits;
    }

    private boolean matches(SearchQuery query, ContentEntityObject entity) throws InvalidSearchException {
        if (query instanceof BooleanQuery) {
            BooleanQuery bool = (BooleanQuery) query;
            for (SearchQuery must : bool.getMustQueries()) {
                if (!matches(must, entity)) {
                    return false;
                }
            }
            for (SearchQuery mustNot : bool.getMustNotQueries()) {
                if (matches(mustNot, entity)) {
                    return false;
                }
            }
            if (bool.getShouldQueries().isEmpty()) {
                return true;
            }
            for (SearchQuery should : bool.getShouldQueries()) {
                if (matches(should, entity)) {
                    return true;
                }
            }
            return false;
        }
        if (query instanceof ContentTypeQuery) {
            return ((ContentTypeQuery) query).getContentTypes().contains(contentType(entity));
        }
        if (query instanceof InSpaceQuery) {
            return space(entity) != null && ((InSpaceQuery) query).getSpaceKey().equals(space(entity).getKey());
        }
        if (query instanceof SpaceCategoryQuery) {
            return inCategory(space(entity), ((SpaceCategoryQuery) query).getSpaceCategory());
        }
        if (query instanceof SiteSearchPermissionsQueryFactory.PermissionsQuery) {
            return host.component(PermissionManager.class).hasPermission(
                    ((SiteSearchPermissionsQueryFactory.PermissionsQuery) query).getUser(), Permission.VIEW, entity);
        }
        if (query instanceof ArchivedSpacesQuery || query instanceof ActiveUserQuery) {
            // There are no archived spaces and no deactivated users here.
            return true;
        }
        // Any other query type is refused here, though Confluence's SearchManager runs many more
        // kinds of query.
        throw new InvalidSearchException("Unsupported query " + query.getClass().getName());
    }

    private boolean inCategory(Space space, SpaceCategoryEnum category) {
        if (space == null) {
            return false;
        }
        switch (category) {
            case GLOBAL:
                return !space.isPersonal();
            case PERSONAL:
                return space.isPersonal();
            case FAVOURITES:
                return favouriteSpaces().contains(space);
            default:
                return true;
        }
    }

    private List<Space> favouriteSpaces() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return user == null ? List.of()
                : host.component(LabelManager.class).getSpacesWithLabel(new Label("favourite", Namespace.PERSONAL, user));
    }

    // ---- CQL

    List<com.atlassian.confluence.api.model.search.SearchResult> cql(String cql, SearchOptions options)
            throws BadRequestException {
        // The SearchOptions argument is ignored here, while Confluence's CQL search applies it.
        Cql parsed = new Cql(cql);
        Predicate<ContentEntityObject> query = parsed.parse();
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        PermissionManager permissions = host.component(PermissionManager.class);
        List<ContentEntityObject> found = new ArrayList<>();
        for (ContentEntityObject entity : content()) {
            if (permissions.hasPermission(user, Permission.VIEW, entity) && query.test(entity)) {
                found.add(entity);
            }
        }
        // Results come newest first, then by title, with no ranking by relevance; Confluence ranks
        // CQL text searches by relevance when no ORDER BY is given.
        found.sort(Comparator.comparing(Search::modified, Comparator.nullsLast(Comparator.<Date>reverseOrder()))
                .thenComparing(Search::title, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
        List<com.atlassian.confluence.api.model.search.SearchResult> results = new ArrayList<>();
        for (ContentEntityObject entity : found) {
            results.add(result(entity, parsed.terms));
        }
        return results;
    }

    private com.atlassian.confluence.api.model.search.SearchResult result(ContentEntityObject entity, List<String> terms) {
        String title = highlight(title(entity), terms);
        String excerpt = highlight(excerpt(body(entity), terms), terms);
        Date modified = modified(entity);
        String lastModified = modified == null ? null : new DateFormatter(null, Locale.ENGLISH).formatServerDate(modified);
        if (entity instanceof PersonalInformation) {
            ConfluenceUser user = ((PersonalInformation) entity).getUser();
            return new UserSearchResult(new User(user.getName(), user.getKey()), title,
                    "/users/viewuserprofile.action?username=" + HtmlUtil.urlEncode(user.getName(), StandardCharsets.UTF_8),
                    excerpt, lastModified);
        }
        if (entity instanceof SpaceDescription) {
            Space space = ((SpaceDescription) entity).getSpace();
            return new SpaceSearchResult(space, title,
                    "/spaces/viewspacesummary.action?key=" + HtmlUtil.urlEncode(space.getKey(), StandardCharsets.UTF_8),
                    excerpt, lastModified);
        }
        Space space = space(entity);
        Content content = new Content(ContentId.of(entity.getId()), new ContentType(cqlType(entity)),
                space != null ? Reference.to("key", space.getKey()) : Reference.empty());
        return new ContentSearchResult(content, title, url(entity), excerpt, lastModified);
    }

    /** The start of the text, or the stretch around the first searched word; " ..." marks a cut end. */
    private static String excerpt(String text, List<String> terms) {
        int first = -1;
        String lower = text.toLowerCase(Locale.ROOT);
        for (String term : terms) {
            int at = lower.indexOf(term);
            if (at >= 0 && (first < 0 || at < first)) {
                first = at;
            }
        }
        int start = first > EXCERPT_LENGTH / 2 ? text.lastIndexOf(' ', first - EXCERPT_LENGTH / 4) + 1 : 0;
        if (text.length() - start <= EXCERPT_LENGTH) {
            return text.substring(start);
        }
        int end = text.lastIndexOf(' ', start + EXCERPT_LENGTH);
        return text.substring(start, end > start ? end : start + EXCERPT_LENGTH) + " ...";
    }

    private static String highlight(String text, List<String> terms) {
        if (text == null || terms.isEmpty()) {
            return text;
        }
        StringBuilder pattern = new StringBuilder();
        for (String term : terms) {
            pattern.append(pattern.length() == 0 ? "" : "|").append(Pattern.quote(term));
        }
        Matcher matcher = Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
        return matcher.replaceAll(m -> Matcher.quoteReplacement(HIGHLIGHT_START + m.group() + HIGHLIGHT_END));
    }

    /** The searched text of the entity, as plain text. */
    private static String body(ContentEntityObject entity) {
        if (entity instanceof PersonalInformation) {
            ConfluenceUser user = ((PersonalInformation) entity).getUser();
            return user.getName();
        }
        if (entity instanceof Attachment) {
            return ((Attachment) entity).getFileName();
        }
        String body = entity.getBodyAsString() == null ? "" : entity.getBodyAsString();
        return body.replaceAll("</?(strong|em|b|i|u|a|span|code)\\b[^>]*>", "").replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    private static String title(ContentEntityObject entity) {
        if (entity instanceof Attachment) {
            return ((Attachment) entity).getFileName();
        }
        if (entity instanceof Comment) {
            ContentEntityObject container = ((Comment) entity).getContainer();
            return container != null ? container.getTitle() : entity.getTitle();
        }
        return entity.getTitle();
    }

    private static Date modified(ContentEntityObject entity) {
        return entity.getLastModificationDate() != null ? entity.getLastModificationDate() : entity.getCreationDate();
    }

    private static String url(ContentEntityObject entity) {
        if (entity instanceof AbstractPage) {
            return ((AbstractPage) entity).getUrlPath();
        }
        ContentEntityObject container = entity instanceof Comment ? ((Comment) entity).getContainer()
                : ((Attachment) entity).getContainer();
        String containerUrl = container instanceof AbstractPage ? ((AbstractPage) container).getUrlPath() : "";
        return entity instanceof Comment ? containerUrl + "#comment-" + entity.getId() : containerUrl;
    }

    private static Space space(ContentEntityObject entity) {
        if (entity instanceof AbstractPage) {
            return ((AbstractPage) entity).getSpace();
        }
        if (entity instanceof Comment) {
            return space(((Comment) entity).getContainer());
        }
        if (entity instanceof Attachment) {
            return space(((Attachment) entity).getContainer());
        }
        if (entity instanceof SpaceDescription) {
            return ((SpaceDescription) entity).getSpace();
        }
        return null;
    }

    private static ContentTypeEnum contentType(ContentEntityObject entity) {
        if (entity instanceof Page) {
            return ContentTypeEnum.PAGE;
        }
        if (entity instanceof BlogPost) {
            return ContentTypeEnum.BLOG;
        }
        if (entity instanceof Comment) {
            return ContentTypeEnum.COMMENT;
        }
        if (entity instanceof Attachment) {
            return ContentTypeEnum.ATTACHMENT;
        }
        if (entity instanceof PersonalInformation) {
            return ContentTypeEnum.PERSONAL_INFORMATION;
        }
        return space(entity) != null && space(entity).isPersonal()
                ? ContentTypeEnum.PERSONAL_SPACE_DESCRIPTION : ContentTypeEnum.SPACE_DESCRIPTION;
    }

    /** CQL's names of the types: page, blogpost, comment, attachment, user, space. */
    private static String cqlType(ContentEntityObject entity) {
        if (entity instanceof PersonalInformation) {
            return "user";
        }
        if (entity instanceof SpaceDescription) {
            return "space";
        }
        return contentType(entity).getRepresentation();
    }

    private static boolean isContributor(ContentEntityObject entity, String name) {
        return (entity.getCreator() != null && entity.getCreator().getName().equalsIgnoreCase(name))
                || (entity.getLastModifier() != null && entity.getLastModifier().getName().equalsIgnoreCase(name));
    }

    /** A CQL query: clauses "field op value" joined by AND (binding closer) and OR, with parentheses. */
    private final class Cql {
        private final Matcher tokens;
        private final String text;
        private int position;
        private String token;
        private final List<String> terms = new ArrayList<>();

        Cql(String text) {
            this.text = text == null ? "" : text;
            this.tokens = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[()]|!=|>=|<=|[~=><]|[A-Za-z_][A-Za-z0-9_.]*)")
                    .matcher(this.text);
            next();
        }

        Predicate<ContentEntityObject> parse() {
            Predicate<ContentEntityObject> query = or();
            if (token != null) {
                throw bad("Unexpected '" + token + "'");
            }
            return query;
        }

        private Predicate<ContentEntityObject> or() {
            Predicate<ContentEntityObject> query = and();
            while ("OR".equalsIgnoreCase(token)) {
                next();
                query = query.or(and());
            }
            return query;
        }

        private Predicate<ContentEntityObject> and() {
            Predicate<ContentEntityObject> query = clause();
            while ("AND".equalsIgnoreCase(token)) {
                next();
                query = query.and(clause());
            }
            return query;
        }

        private Predicate<ContentEntityObject> clause() {
            if ("(".equals(token)) {
                next();
                Predicate<ContentEntityObject> inner = or();
                expect(")");
                return inner;
            }
            String field = word();
            String operator = token;
            next();
            String value = value();
            switch (field.toLowerCase(Locale.ROOT) + " " + operator) {
                case "sitesearch ~":
                case "text ~":
                    List<String> words = new ArrayList<>();
                    for (String word : value.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                        if (!word.isEmpty()) {
                            words.add(word);
                        }
                    }
                    terms.addAll(words);
                    return entity -> {
                        // A comment is found by its own text; it is shown under its page's title.
                        String searched = ((entity instanceof Comment ? "" : title(entity)) + " " + body(entity))
                                .toLowerCase(Locale.ROOT);
                        // Words match as plain substrings of the title and text, so "art" finds
                        // "start"; Confluence's search matches indexed words instead.
                        return words.stream().allMatch(searched::contains);
                    };
                case "space =":
                    return entity -> space(entity) != null && space(entity).getKey().equalsIgnoreCase(value);
                case "space.type =":
                    SpaceCategoryEnum category = "favorite".equals(value) || "favourite".equals(value)
                            ? SpaceCategoryEnum.FAVOURITES : "personal".equals(value) ? SpaceCategoryEnum.PERSONAL
                            : "global".equals(value) ? SpaceCategoryEnum.GLOBAL : null;
                    if (category == null) {
                        throw bad("Unknown space type " + value);
                    }
                    return entity -> inCategory(space(entity), category);
                case "type =":
                    return entity -> cqlType(entity).equals(value);
                case "lastmodified >":
                case "lastmodified >=":
                    Date since = since(value);
                    return entity -> modified(entity) != null && !modified(entity).before(since);
                case "contributor =":
                    return entity -> isContributor(entity, value);
                default:
                    throw bad("Unsupported clause " + field + " " + operator);
            }
        }

        /** A quoted or bare value, or now("offset") as the date it names. */
        private String value() {
            if (token == null) {
                throw bad("Missing value");
            }
            if (token.startsWith("\"")) {
                String value = token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
                next();
                return value;
            }
            String word = word();
            if ("now".equalsIgnoreCase(word)) {
                expect("(");
                String offset = token != null && token.startsWith("\"") ? value() : "";
                expect(")");
                return "now" + offset;
            }
            return word;
        }

        /** The date of now("-1w") and the like: a signed number of d, w, M or y. */
        private Date since(String value) {
            Matcher offset = Pattern.compile("now([+-]?\\d+)([dwMy])").matcher(value);
            if (!offset.matches()) {
                throw bad("Unsupported date " + value);
            }
            ChronoUnit unit = switch (offset.group(2)) {
                case "w" -> ChronoUnit.WEEKS;
                case "M" -> ChronoUnit.MONTHS;
                case "y" -> ChronoUnit.YEARS;
                default -> ChronoUnit.DAYS;
            };
            return Date.from(ZonedDateTime.now().plus(Long.parseLong(offset.group(1)), unit).toInstant());
        }

        private String word() {
            if (token == null || !Character.isLetter(token.charAt(0))) {
                throw bad("Expected a name but found " + (token == null ? "the end" : "'" + token + "'"));
            }
            String word = token;
            next();
            return word;
        }

        private void expect(String expected) {
            if (!expected.equals(token)) {
                throw bad("Expected '" + expected + "'");
            }
            next();
        }

        private void next() {
            tokens.region(position, text.length());
            if (tokens.lookingAt()) {
                token = tokens.group(1);
                position = tokens.end();
            } else if (text.substring(position).isBlank()) {
                token = null;
            } else {
                throw bad("Cannot read the CQL at '" + text.substring(position) + "'");
            }
        }

        private BadRequestException bad(String message) {
            return new BadRequestException(message + " in CQL: " + text);
        }
    }
}
