/*
 * Builds the view data that the plugin's pages and templates read, mostly by delegating to
 * Confluence managers and plugin services injected through the constructor. It selects skip links
 * from a context string and permission flags, rewrites Confluence's breadcrumb trail to point at
 * the plugin's own actions, sorts attachment and page lists, and collects accessibility templates
 * from global page templates. Two page-tree builders share the permitted-children lookup:
 * getPageTree expands every permitted descendant, while getPageTreeReduced expands only the path
 * from a top-level page down to the current page. Permission-filtered lookups use the thread's
 * authenticated user, and the only state is the final fields set at construction.
 */
package de.calbezo.confluence.plugins.apc.util;

import com.atlassian.confluence.content.service.PageService;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.core.ListBuilder;
import com.atlassian.confluence.dashboard.actions.DashboardAction;
import com.atlassian.confluence.follow.FollowManager;
import com.atlassian.confluence.like.Like;
import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.CommentStatus;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.actions.RemovePageAction;
import com.atlassian.confluence.pages.actions.ViewPageAttachmentsAction;
import com.atlassian.confluence.pages.templates.PageTemplate;
import com.atlassian.confluence.pages.templates.PageTemplateManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.themes.GlobalHelper;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.actions.EditNotificationsAction;
import com.atlassian.confluence.util.AttachmentComparator;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.confluence.util.breadcrumbs.Breadcrumb;
import com.atlassian.confluence.util.breadcrumbs.PeopleBreadcrumb;
import com.atlassian.confluence.util.breadcrumbs.SimpleBreadcrumb;
import com.atlassian.confluence.util.breadcrumbs.spaceia.BlogCollectorBreadcrumb;
import com.atlassian.confluence.util.breadcrumbs.spaceia.PagesCollectorBreadcrumb;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;

import de.calbezo.confluence.plugins.apc.action.APCEditBlogPostAction;
import de.calbezo.confluence.plugins.apc.action.APCEditPageAction;
import de.calbezo.confluence.plugins.apc.action.APCRemovePageAction;
import de.calbezo.confluence.plugins.apc.action.APCSharePageAction;
import de.calbezo.confluence.plugins.apc.action.APCViewBlogPostsAction;
import de.calbezo.confluence.plugins.apc.action.APCViewInlineCommentsAction;
import de.calbezo.confluence.plugins.apc.common.AccessibilityTemplate;
import de.calbezo.confluence.plugins.apc.common.SkipLink;
import de.calbezo.confluence.plugins.apc.comparator.PageTitleComparator;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapper;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;
import de.calbezo.confluence.plugins.apc.entity.PageEntity;
import de.calbezo.confluence.plugins.apc.macro.page.AccessibilityTemplateMacro;
import de.calbezo.confluence.plugins.apc.service.APCPageService;
import de.calbezo.confluence.plugins.apc.service.CommentService;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.lang.NonNull;

public class APCHelper {
	/**
	 * Context names that callers pass to getSkipLinks; the two lists and the switch below compare
	 * against them with exact, case-sensitive string matches.
	 */
	private static final String CONTEXT_ATTACHMENTS = "attachments";
	private static final String CONTEXT_SEARCH = "search";
	private static final String CONTEXT_SEARCH_RESULTS = "searchresults";
	private static final String CONTEXT_SPACES = "spaces";
	private static final String CONTEXT_SPACE_EDIT = "spaceedit";
	private static final String CONTEXT_PAGE = "page";
	private static final String CONTEXT_BLOG_POST = "blogpost";
	private static final String CONTEXT_BLOG_POSTS = "blogposts";
	private static final String CONTEXT_DASHBOARD = "dashboard";
	private static final String CONTEXT_PROFILE = "profile";
	private static final String CONTEXT_EDIT_COMMENT = "editcomment";
	private static final String CONTEXT_INLINE_COMMENTS = "inlinecomments";
	/**
	 * Page, blog post and blog posts appear in both this list and the next, so those contexts get
	 * both the space-options link and the options link.
	 */
	private static final List<String> OPTION_SKIPLINK_CONTEXTS = Arrays.asList(CONTEXT_PAGE,
			CONTEXT_BLOG_POSTS, CONTEXT_BLOG_POST, CONTEXT_PROFILE, CONTEXT_EDIT_COMMENT);
	private static final List<String> SPACE_OPTION_SKIPLINK_CONTEXTS = Arrays.asList(CONTEXT_PAGE,
			CONTEXT_BLOG_POSTS, CONTEXT_BLOG_POST, CONTEXT_SPACE_EDIT);

	private final APCPageService apcPageService;
	private final APCUtils apcUtils;
	private final AttachmentManager attachmentManager;
	private final CommentManager commentManager;
	private final CommentService commentService;
	private final ContentPermissionManager contentPermissionManager;
	private final FollowManager followManager;
	private final PageTemplateManager pageTemplateManager;
	private final UserAccessor userAccessor;
	private final PageManager pageManager;
	private final PageService pageService;
	private final LikeManager likeManager;
	private final StrutsWrapper strutsWrapper;

	public APCHelper(
			APCPageService apcPageService,
			APCUtils apcUtils,
			AttachmentManager attachmentManager,
			CommentManager commentManager,
			CommentService commentService,
			ContentPermissionManager contentPermissionManager,
			FollowManager followManager,
			PageTemplateManager pageTemplateManager,
			UserAccessor userAccessor,
			PageManager pageManager,
			PageService pageService,
			LikeManager likeManager,
			StrutsWrapperFactory strutsWrapperFactory) {
		this.apcPageService = apcPageService;
		this.apcUtils = apcUtils;
		this.attachmentManager = attachmentManager;
		this.commentManager = commentManager;
		this.commentService = commentService;
		this.contentPermissionManager = contentPermissionManager;
		this.followManager = followManager;
		this.pageTemplateManager = pageTemplateManager;
		this.userAccessor = userAccessor;
		this.pageManager = pageManager;
		this.pageService = pageService;
		this.likeManager = likeManager;
		// The wrapper is fetched once from the factory here, and every breadcrumb lookup in this
		// class reuses that same instance.
		this.strutsWrapper = strutsWrapperFactory.getStrutsWrapper();
	}

	public String getAPCWikiMarkupContent(Comment comment) {
		return commentService.getAPCWikiMarkupContent(comment);
	}

	public ContentRepresentation getContentRepresentation(AbstractPage abstractPage) {
		return apcPageService.getContentRepresentation(abstractPage);
	}

	public ContentRepresentation getNewContentRepresentation() {
		// Starts new content from an empty body that has no page layout.
		return ContentRepresentation.createWithoutLayout("");
	}

	public boolean hasContentPermissions(AbstractPage page) {
		// A null page yields false; otherwise the page counts if it has its own restrictions or
		// inherits at least one permission set from an ancestor.
		return page != null
				&& (page.hasContentPermissions() || !contentPermissionManager
						.getInheritedContentPermissionSets(page).isEmpty());
	}

	public List<SkipLink> getSkipLinks(String context) {
		// Passes an empty permission map, so links gated on COMMENT or CREATEATTACHMENT are left
		// out.
		return getSkipLinks(context, new HashMap<>());
	}

	/**
	 * Links come in a fixed order: quick search, navigation, optional space options and options,
	 * content title, then links for the context. For example, context "page" with COMMENT mapped
	 * to true gives quicksearch, navigation, spaceoptions, options, title, comments, comment,
	 * metadata, pagestructure. The map is only read for page, blog post and attachments contexts,
	 * and it must not be null for those.
	 */
	public List<SkipLink> getSkipLinks(String context, Map<String, Boolean> permissions) {
		List<SkipLink> skipLinks = new ArrayList<>();

		skipLinks.add(new SkipLink("apc-skiplink-quicksearch",
				"de.calbezo.confluence.plugins.apc.messages.skip.links.quicksearch"));
		skipLinks.add(new SkipLink("apc-skiplink-navigation",
				"de.calbezo.confluence.plugins.apc.messages.skip.links.navigation"));
		// A null or blank context skips both list checks and the switch, which leaves only quick
		// search, navigation and content title.
		if (StringUtils.isNotBlank(context)
				&& SPACE_OPTION_SKIPLINK_CONTEXTS.contains(context)) {
			skipLinks.add(new SkipLink("apc-skiplink-spaceoptions",
					"de.calbezo.confluence.plugins.apc.messages.skip.links.spaceoptions"));
		}
		if (StringUtils.isNotBlank(context) && OPTION_SKIPLINK_CONTEXTS.contains(context)) {
			skipLinks.add(new SkipLink("apc-skiplink-options",
					"de.calbezo.confluence.plugins.apc.messages.skip.links.options"));
		}
		skipLinks.add(new SkipLink("apc-skiplink-title", "de.calbezo.confluence.plugins.apc.messages.skip.links.content"));

		if (StringUtils.isNotBlank(context)) {
			switch (context) {
				case CONTEXT_DASHBOARD:
					skipLinks.add(new SkipLink("apc-skiplink-dashboard-blogposts",
							"de.calbezo.confluence.plugins.apc.messages.skip.links.dashboard.blogposts"));
					skipLinks.add(new SkipLink("apc-skiplink-dashboard-pages",
							"de.calbezo.confluence.plugins.apc.messages.skip.links.dashboard.pages"));
					break;
				case CONTEXT_PAGE:
				case CONTEXT_BLOG_POST:
				case CONTEXT_INLINE_COMMENTS:
					// Inline comments share this case with pages and blog posts, but they get
					// inline and attachment comment links instead of the comments, add-comment and
					// metadata links.
					if (context.equals(CONTEXT_INLINE_COMMENTS)) {
						skipLinks.add(new SkipLink("apc-skiplink-inlinecomments",
								"de.calbezo.confluence.plugins.apc.messages.skip.links.page.inlinecomments"));
						skipLinks.add(new SkipLink("apc-skiplink-attachmentcomments",
								"de.calbezo.confluence.plugins.apc.messages.skip.links.page.attachmentcomments"));
					} else {
						skipLinks.add(new SkipLink("apc-skiplink-comments",
								"de.calbezo.confluence.plugins.apc.messages.skip.links.page.comments"));
						// Boolean.TRUE.equals treats a missing key or a null value as no
						// permission.
						if (Boolean.TRUE.equals(permissions.get("COMMENT"))) {
							skipLinks.add(new SkipLink("apc-skiplink-comment",
									"de.calbezo.confluence.plugins.apc.messages.skip.links.page.comment.add.new"));
						}
						skipLinks.add(new SkipLink("apc-skiplink-metadata",
								"de.calbezo.confluence.plugins.apc.messages.skip.links.page.metadata"));
					}
					// Only pages get the page-structure link; blog posts and inline comments do
					// not.
					if (context.equals(CONTEXT_PAGE)) {
						skipLinks.add(new SkipLink("apc-skiplink-pagestructure",
								"de.calbezo.confluence.plugins.apc.messages.skip.links.page.structure"));
					}
					break;
				case CONTEXT_PROFILE:
					skipLinks.add(new SkipLink("apc-skiplink-options",
							"de.calbezo.confluence.plugins.apc.messages.skip.links.profile.options"));
					break;
				case CONTEXT_SPACES:
					skipLinks.add(new SkipLink("apc-skiplink-spaces-global",
							"de.calbezo.confluence.plugins.apc.messages.skip.links.spaces.global"));
					skipLinks.add(new SkipLink("apc-skiplink-spaces-personal",
							"de.calbezo.confluence.plugins.apc.messages.skip.links.spaces.personal"));
					break;
				case CONTEXT_SEARCH:
					// Both search contexts target the element with id "query-string"; the results
					// context also adds a link to the result list.
					skipLinks.add(new SkipLink("query-string",
							"de.calbezo.confluence.plugins.apc.messages.skip.links.search"));
					break;
				case CONTEXT_SEARCH_RESULTS:
					skipLinks.add(new SkipLink("query-string",
							"de.calbezo.confluence.plugins.apc.messages.skip.links.search"));
					skipLinks.add(new SkipLink("apc-skiplink-searchresults",
							"de.calbezo.confluence.plugins.apc.messages.skip.links.search.results"));
					break;
				case CONTEXT_ATTACHMENTS:
					// The file-upload link appears only when the caller grants CREATEATTACHMENT.
					if (Boolean.TRUE.equals(permissions.get("CREATEATTACHMENT"))) {
						skipLinks.add(new SkipLink("apc-attachment-file",
								"de.calbezo.confluence.plugins.apc.messages.skip.links.attachment.file"));
					}
					break;
				default:
					break;
			}
		}
		return skipLinks;
	}

	/**
	 * A null action yields an empty list. Otherwise the method starts from Confluence's trail for
	 * the action and swaps page and blog collector entries for links to the plugin's structure
	 * views, scoped by the URL-encoded space key. People entries keep their title but lose their
	 * link. It may then append an entry for the current action, and for the share action it
	 * prepends the shared page's title.
	 */
	public List<Breadcrumb> getBreadcrumbs(ConfluenceActionSupport action) {
		List<Breadcrumb> breadcrumbs = new ArrayList<>();
		if (action != null) {
			GlobalHelper helper = new GlobalHelper(action);
			breadcrumbs = helper.getBreadcrumbs();
			// The lambda reassigns its parameter, so each crumb that is not replaced passes
			// through unchanged.
			breadcrumbs = breadcrumbs.stream().map((Breadcrumb breadcrumb) -> {
				if (breadcrumb instanceof PagesCollectorBreadcrumb) {
					breadcrumb = new APCBreadcrumb(
							action,
							"de.calbezo.confluence.plugins.apc.messages.page.structure.title",
							"/apc/pages/viewpagestructure.action"
									+ "?spaceKey="
									+ HtmlUtil.urlEncode(helper.getSpaceKey(),
											StandardCharsets.UTF_8));
				} else if (breadcrumb instanceof BlogCollectorBreadcrumb) {
					breadcrumb = new APCBreadcrumb(
							action,
							"de.calbezo.confluence.plugins.apc.messages.blogpost.structure",
							"/apc/pages/viewblogposts.action"
									+ "?spaceKey="
									+ HtmlUtil.urlEncode(helper.getSpaceKey(),
											StandardCharsets.UTF_8));
				} else if (breadcrumb instanceof PeopleBreadcrumb) {
					breadcrumb = new APCBreadcrumb(
							action,
							breadcrumb.getTitle(),
							null);
				}
				return breadcrumb;
			}).collect(Collectors.toList());

			if (shouldAddCurrentActionToBreadcrumb(action)) {
				// The list is copied because Collectors.toList makes no promise that the collected
				// list is mutable.
				breadcrumbs = new ArrayList<>(breadcrumbs);
				// These class checks use exact equality, so subclasses of these actions fall
				// through to the instanceof checks further down.
				if (action.getClass() == DashboardAction.class) {
					breadcrumbs.add(new SimpleBreadcrumb("dashboard.name", null));
				} else if (action.getClass() == APCRemovePageAction.class) {
					breadcrumbs.add(new SimpleBreadcrumb("title.remove.page", null));
				} else if (action.getClass() == EditNotificationsAction.class) {
					breadcrumbs.add(new SimpleBreadcrumb("de.calbezo.confluence.plugins.apc.messages.profile.options.manageWatches", null));
				} else if (useActionTitleInBreadcrumb(action)) {
					breadcrumbs.add(new APCBreadcrumb(action, action.getActionName(), null));
				} else if (action instanceof APCViewInlineCommentsAction && helper.getPage() != null) {
					// For inline comments the page crumb keeps its link target, and the action
					// name follows as the final, unlinked crumb.
					Breadcrumb pageBreadcrumb = strutsWrapper.getContentActionBreadcrumb(action, helper.getSpace(), helper.getPage(), helper.getLabel());

					breadcrumbs.add(new APCBreadcrumb(action, pageBreadcrumb.getTitle(), pageBreadcrumb.getTarget()));
					breadcrumbs.add(new APCBreadcrumb(action, action.getActionName(), null));
				} else {
					// The content crumb's title is used when one is found, otherwise the action
					// name; its target is dropped so that the last crumb is not a link.
					Breadcrumb lastBreadcrumb = strutsWrapper.getContentActionBreadcrumb(action, helper.getSpace(), helper.getPage(), helper.getLabel());

					breadcrumbs.add(new APCBreadcrumb(action, (lastBreadcrumb != null? lastBreadcrumb.getTitle() : action.getActionName()),null));
				}
			}

			if(action instanceof APCSharePageAction){
				// A crumb is inserted at index 0 only when the id is positive and the page locator
				// finds a page.
				long pageId = ((APCSharePageAction)action).getPageId();
				if(pageId > 0) {
					Page sharedPage = pageService.getIdPageLocator(pageId).getPage();
					if (sharedPage != null) {
						breadcrumbs.add(0, new APCBreadcrumb(action, sharedPage.getTitle(), null));
					}
				}
			}
		}
		return breadcrumbs;
	}

	private boolean shouldAddCurrentActionToBreadcrumb(ConfluenceActionSupport action){
		// This is false only for the blog-posts action in date view; every other action gets a
		// crumb for itself.
		return !(action instanceof APCViewBlogPostsAction) || !((APCViewBlogPostsAction)action).isDateView();
	}

	private boolean useActionTitleInBreadcrumb(ConfluenceActionSupport action) {
		return action instanceof ViewPageAttachmentsAction || action instanceof RemovePageAction
				|| action instanceof APCEditPageAction || action instanceof APCEditBlogPostAction;
	}

	public String getCurrentPostingDate() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
		// date uses the JVM's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject contentEntityObject) {
		// The manager's own list is sorted in place and returned, so the caller receives that same
		// list object.
		List<Attachment> latestVersionsOfAttachments = attachmentManager.getLatestVersionsOfAttachments(contentEntityObject);
		// Null lists and lists with zero or one entry are returned unsorted, since there is
		// nothing to order.
		if (latestVersionsOfAttachments != null && latestVersionsOfAttachments.size() > 1) {
			latestVersionsOfAttachments.sort(new AttachmentComparator("name", false));
		}
		return latestVersionsOfAttachments;
	}

	public List<AccessibilityTemplate> getAccessibilityTemplates() {
		ArrayList<AccessibilityTemplate> accessibilityTemplates = new ArrayList<>();
		// With no template manager the result is an empty list rather than null.
		if (pageTemplateManager != null) {
			for (Object pageTemplateObj : pageTemplateManager.getGlobalPageTemplates()) {
				if (pageTemplateObj instanceof PageTemplate) {
					PageTemplate pageTemplate = (PageTemplate) pageTemplateObj;
					// Only the latest version of each global template is scanned, so older
					// versions do not add duplicates. A template counts only if its content holds
					// the accessibility template macro, and the macro's body text becomes the
					// template body.
					if (pageTemplate.isLatestVersion()) {
						MacroDefinition accessibilityTemplateMacro =
								apcUtils.getSpecificMacroDef(new PageContext(), pageTemplate.getContent(), AccessibilityTemplateMacro.NAME);
						if (accessibilityTemplateMacro != null) {
							accessibilityTemplates.add(new AccessibilityTemplate(pageTemplate.getId(), pageTemplate.getTitle(), accessibilityTemplateMacro.getBodyText(), pageTemplate.getLabels()));
						}
					}
				}
			}
		}
		return accessibilityTemplates;
	}

	public Comment getCommentById(String id) {
		// Long.parseLong throws NumberFormatException for a null or non-numeric id.
		return commentManager.getComment(Long.parseLong(id));
	}

	public List<Page> sortPageList(List<Page> pageList) {
		// Sorting happens on a copy, so the caller's list keeps its order.
		List<Page> tempList = new ArrayList<>(pageList);
		tempList.sort(new PageTitleComparator());
		return tempList;
	}

	public List<Page> getPermittedChildren(Page page) {
		// Children are filtered by what the user in AuthenticatedUserThreadLocal may view.
		return contentPermissionManager.getPermittedChildren(page,
				AuthenticatedUserThreadLocal.get());
	}

	public List<PageEntity> getPermittedChildren(PageEntity pageEntity) {
		// No permission check is made here, because PageEntity children were already built from
		// permitted children.
		return pageEntity.getChildren();
	}


	public boolean hasPermittedChildren(Page page) {
		return !getPermittedChildren(page).isEmpty();
	}

	public List<Page> getTopLevelPages(AbstractPage abstractPage) {
		ListBuilder<Page> pagesBuilder = pageManager.getTopLevelPagesBuilder(abstractPage.getSpace());
		// Requests the whole range, from 0 to the available size, so all top-level pages of the
		// space are returned.
		return pagesBuilder.getRange(0, pagesBuilder.getAvailableSize());
	}

	/**
	 * The ancestors list, with the current page appended, marks the path to expand. Example:
	 * top-level pages A and B, and current page C under A with sibling D: the result is A with
	 * children C (current) and D, and B with no children.
	 */
	public List<PageEntity> getPageTreeReduced(Page currentPage) {
		List<Page> pageAncestors = currentPage.getAncestors();
		pageAncestors.add(currentPage);

		// A page with no space has no tree to place it in, so a single entity without home or
		// current flags is returned.
		if (currentPage.getSpace() == null) {
			String title = currentPage.getTitle();
			String pageId = currentPage.getIdAsString();
			String urlPath = currentPage.getUrlPath();

			return Collections.singletonList(new PageEntity(title, pageId, urlPath));
		}


		List<Page> topLevelPages = getTopLevelPages(currentPage);

		List<PageEntity> pageTree = new ArrayList<>();
		Page spaceHomePage = currentPage.getSpace().getHomePage();

		for (Page toplevelPage : topLevelPages) {
			PageEntity topLevelPageEntity = createTopLevelPageEntity(currentPage, spaceHomePage, toplevelPage);

			pageTree.add(topLevelPageEntity);
			if (pageAncestors.contains(toplevelPage)) {
				topLevelPageEntity.setChildren(getPageEntityChildrenReduced(pageAncestors, toplevelPage, topLevelPageEntity, currentPage));
			}
		}
		return pageTree;
	}

	private PageEntity createTopLevelPageEntity(Page currentPage, Page spaceHomePage, Page toplevelPage) {
		PageEntity topLevelPageEntity = new PageEntity(toplevelPage.getTitle(), toplevelPage.getIdAsString(), toplevelPage.getUrlPath());
		// Both flags compare references, so they are set only when the same Page instance is
		// passed in.
		topLevelPageEntity.setHomePage(spaceHomePage == toplevelPage);
		topLevelPageEntity.setCurrentPage(currentPage == toplevelPage);
		return topLevelPageEntity;
	}

	// Follows only the ancestor path down to the current page; the current page's siblings are added to its parent entity.
	private List<PageEntity> getPageEntityChildrenReduced(List<Page> pageAncestors, Page page, PageEntity pageEntity, Page currentPage) {
		List<PageEntity> childPageEntities = new ArrayList<>();
		for (Page childPage : getPermittedChildren(page)) {
			if (pageAncestors.contains(childPage)) {
				PageEntity childPageEntity = new PageEntity(childPage.getTitle(), childPage.getIdAsString(), childPage.getUrlPath());
				if (childPage == currentPage) {
					childPageEntity.setCurrentPage(true);

					// Permitted children are fetched again to fill the parent entity in sibling
					// order, with the current page's entity placed at its own position. Each
					// sibling gets no children of its own.
					for (Page sibling : getPermittedChildren(page)) {
						if (sibling != currentPage) {
							PageEntity siblingEntity = new PageEntity(sibling.getTitle(), sibling.getIdAsString(), sibling.getUrlPath());
							pageEntity.addChild(siblingEntity);
						} else {
							pageEntity.addChild(childPageEntity);
						}
					}
				}
				// The recursion returns null when no permitted child lies on the ancestor path, so
				// an entity below the end of the path can have null children.
				childPageEntity.setChildren(getPageEntityChildrenReduced(pageAncestors, childPage, childPageEntity, currentPage));
				childPageEntities.add(childPageEntity);
				// Returns as soon as the first permitted child on the ancestor path is handled.
				// The result therefore holds at most one entry, and each level of the path adds
				// only one child; at the current page's level it is the parent's children, siblings
				// included, so the caller's setChildren keeps them.
				return childPage == currentPage ? pageEntity.getChildren() : childPageEntities;
			}
		}
		// This is reached when no permitted child is an ancestor or the current page, for example
		// at the current page itself.
		return null;
	}

	/**
	 * Every permitted descendant of every top-level page is expanded, with one permitted-children
	 * lookup per page. The current page must belong to a space, because its home page is read
	 * without a null check.
	 */
	@NonNull
	public List<PageEntity> getPageTree(Page currentPage) {
		List<PageEntity> pageEntities = new ArrayList<>();
		List<Page> topLevelPages = getTopLevelPages(currentPage);

		Page spaceHomePage = currentPage.getSpace().getHomePage();
		for (Page toplevelPage : topLevelPages) {
			PageEntity topLevelPageEntity = createTopLevelPageEntity(currentPage, spaceHomePage, toplevelPage);

			topLevelPageEntity.setChildren(getPageEntityChildren(toplevelPage, currentPage));
			pageEntities.add(topLevelPageEntity);
		}
		return pageEntities;
	}

	/**
	 * The recursion goes as deep as the page tree, and the result is an empty list, never null,
	 * when a page has no permitted children.
	 */
	private List<PageEntity> getPageEntityChildren(Page page, Page currentPage) {
		List<PageEntity> childPageEntities = new ArrayList<>();
		for (Page childPage : getPermittedChildren(page)) {
			PageEntity childPageEntity = new PageEntity(childPage.getTitle(), childPage.getIdAsString(), childPage.getUrlPath());
			if (childPage == currentPage) {
				childPageEntity.setCurrentPage(true);
			}
			childPageEntity.setChildren(getPageEntityChildren(childPage, currentPage));
			childPageEntities.add(childPageEntity);
		}
		return childPageEntities;
	}

	public User getUserByKey(String userkey) {
		return userAccessor.getUserByKey(new UserKey(userkey));
	}

	public Date getDateByMillis(long date) {
		return new Date(date);
	}

	public boolean hasUserLikedComment(Comment comment, User user) {
		// A null user or comment returns false without asking the like manager.
		return user != null && comment != null && likeManager.hasLike(comment, user);
	}

	public List<Like> getLikes(ContentEntityObject ceo) {
		return likeManager.getLikes(ceo);
	}

	public boolean isUserFollowing(User follower, User followee) {
		return followManager.isUserFollowing(follower, followee);
	}

	public boolean isInlineCommentById(String commentId) {
		// A blank id is false; a non-blank, non-numeric id makes Long.parseLong throw. Comments
		// whose container is an attachment count as inline here too.
		if (!StringUtils.isBlank(commentId)) {
			long id = Long.parseLong(commentId);
			Comment comment = commentManager.getComment(id);
			if (comment != null) {
				return comment.isInlineComment() || comment.getContainer() instanceof Attachment;
			}
		}
		return false;
	}

	public boolean hasAttachmentResolvedComments(Attachment attachment) {
		if (attachment != null) {
			for (Comment comment : attachment.getComments()) {
				// Only top-level comments (those with no parent) are checked; a resolved or
				// dangling status is enough to return true on the first match.
				if (comment.getParent() == null
						&& (comment.getStatus().isResolved() || comment.getStatus().isDangling())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true if the passed in attachment container has any open comments.
	 * Open and reopened comments are considered to be open.
	 *
	 * @param attachment the attachment container to look in for comments
	 * @return true, if the passed in attachment container has any open comments.
	 **/
	public boolean hasAttachmentOpenComments(Attachment attachment) {
		if (attachment != null) {
			for (Comment comment : attachment.getComments()) {
				CommentStatus commentStatus = comment.getStatus();
				// Replies are skipped by the parent check, so only top-level comment statuses
				// decide the result.
				if (comment.getParent() == null && (commentStatus.isOpen()
						|| commentStatus.isReopened())) {
					return true;
				}
			}
		}
		return false;
	}
}
