/*
 * Collects string constants: a base token and its path prefix, a dotted property key, an attribute
 * name, Confluence action paths with some plugin counterparts, dotted placeholder keys and
 * parameter names. The class holds only static final String fields and no behavior. Several values
 * line up textually with others as shared prefixes or near-duplicate paths. Editing one string can
 * silently break a relationship another constant relies on.
 */
package de.calbezo.confluence.plugins.apc.util;

public class APCConstants {

	/**
	 * Base token. APC_SERVLET_PATH_PREFIX is concatenated from it, so changing it also changes
	 * that prefix.
	 */
	public static final String APC = "apc";

	public static final String PARAMETER_APC_FORM = "apcform";

	/**
	 * Evaluates to "/apc". The APC_ action paths further down repeat this text as literals instead
	 * of concatenating it, so they would not follow a change here.
	 */
	public static final String APC_SERVLET_PATH_PREFIX = "/" + APC;

	/**
	 * Fully qualified dotted key, namespaced under this package's name rather than a short token
	 * like the other keys.
	 */
	public static final String PROPERTY_KEY_APC_MODE_ACTIVE = "de.calbezo.confluence.plugins.apc.mode.active";

	public static final String ATTRIBUTE_NAME_SCREEN_READER_MODE = "screenReaderMode";

	// Original Confluence pages
	public static final String CONFLUENCE_INDEX_ACTION_PATH = "/index.action";
	public static final String CONFLUENCE_DASHBOARD_ACTION_PATH = "/dashboard.action";
	public static final String CONFLUENCE_PAGES_ACTION_PATH = "/pages/viewpage.action";
	public static final String CONFLUENCE_PAGES_CREATE_ACTION_PATH = "/pages/createpage.action";
	public static final String CONFLUENCE_PAGES_EDIT_ACTION_PATH = "/pages/editpage.action";
	public static final String CONFLUENCE_PAGES_REMOVE_ACTION_PATH = "/pages/removepage.action";
	public static final String CONFLUENCE_BLOGPOSTS_ACTION_PATH = "/pages/viewblogposts.action";
	public static final String CONFLUENCE_BLOGPOSTS_VIEW_RECENT = "/pages/viewrecentblogposts.action";
	public static final String CONFLUENCE_BLOGPOST_CREATE_ACTION_PATH = "/pages/createblogpost.action";
	public static final String CONFLUENCE_BLOGPOST_EDIT_ACTION_PATH = "/pages/editblogpost.action";
	public static final String CONFLUENCE_BLOGPOST_REMOVE_ACTION_PATH = "/pages/removeblogpost.action";
	public static final String CONFLUENCE_SEARCHSITE_ACTION_PATH = "/searchsite.action";
	public static final String CONFLUENCE_DOSEARCHSITE_ACTION_PATH = "/dosearchsite.action";
	/**
	 * Not the Confluence search path with a prefix. "apc" is joined into the action name itself,
	 * giving "/apcdosearchsite.action" beside "/dosearchsite.action".
	 */
	public static final String APC_DOSEARCHSITE_ACTION_PATH = "/apcdosearchsite.action";
	public static final String CONFLUENCE_VIEW_MY_PROFILE_ACTION_PATH = "/users/viewmyprofile.action";
	public static final String CONFLUENCE_EDIT_PROFILE_ACTION_PATH = "/users/editmyprofile.action";
	public static final String CONFLUENCE_VIEW_USER_PROFILE_ACTION_PATH = "/users/viewuserprofile.action";
	public static final String CONFLUENCE_VIEW_USER_SETTINGS_ACTION_PATH = "/users/viewmysettings.action";
	public static final String CONFLUENCE_EDIT_USER_SETTINGS_ACTION_PATH = "/users/editmysettings.action";
	public static final String CONFLUENCE_EDIT_PROFILE_PICTURE_ACTION_PATH = "/users/profile/editmyprofilepicture.action";
	/**
	 * Differs from CONFLUENCE_EDIT_PROFILE_PICTURE_ACTION_PATH only by lacking the "/profile"
	 * segment, so the two are easy to confuse.
	 */
	public static final String APC_EDIT_PROFILE_PICTURE_ACTION_PATH = "/users/editmyprofilepicture.action";
	public static final String CONFLUENCE_VIEW_MY_FAVOURITES_ACTION_PATH = "/users/viewmyfavourites.action";
	public static final String CONFLUENCE_VIEW_MY_NOTIFICATIONS_ACTION_PATH = "/users/viewnotifications.action";
	public static final String CONFLUENCE_CHANGE_PASSWORD_ACTION_PATH = "/users/changemypassword.action";
	public static final String CONFLUENCE_EDIT_EMAIL_SETTINGS_ACTION_PATH = "/users/editmyemailsettings.action";
	public static final String CONFLUENCE_VIEW_EMAIL_SETTINGS_ACTION_PATH = "/users/viewmyemailsettings.action";
	public static final String CONFLUENCE_REMOVE_COMMENT_ACTION_PATH = "/pages/removecomment.action";
	public static final String CONFLUENCE_VIEW_PAGE_ATTACHMENTS_ACTION_PATH = "/pages/viewpageattachments.action";
	public static final String CONFLUENCE_SPACE_DIRECTORY_ACTION_PATH = "/spacedirectory/view.action";
	public static final String CONFLUENCE_VIEW_SPACE_ACTION_PATH = "/spaces/viewspace.action";
	public static final String CONFLUENCE_BROWSE_PEOPLE_ACTION_PATH = "/browsepeople.action";
	public static final String CONFLUENCE_PEOPLE_DIRECTORY_ACTION_PATH = "/peopledirectory.action";
	public static final String CONFLUENCE_PEOPLE_DIRECTORY_SEARCH_ACTION_PATH = "/dopeopledirectorysearch.action";
	/**
	 * Lives under "/calbezo/userprofile/" rather than a standard Confluence segment, even though
	 * its name carries the CONFLUENCE_ prefix.
	 */
	public static final String CONFLUENCE_UPC_BROWSE_PEOPLE_ACTION_PATH = "/calbezo/userprofile/indexofpersons.action";
	public static final String CONFLUENCE_VIEW_SPACE_SUMMARY_ACTION_PATH = "/spaces/viewspacesummary.action";
	public static final String CONFLUENCE_EDIT_SPACE_ACTION_PATH = "/spaces/editspace.action";
	public static final String CONFLUENCE_EDIT_SPACE_LABELS_ACTION_PATH = "/spaces/editspacelabels.action";
	public static final String CONFLUENCE_VIEW_PAGE_INLINE_COMMENTS_ACTION_PATH = "/pages/viewinlinecomments.action";

	// APC own pages
	public static final String APC_DASHBOARD_ACTION_PATH = "/apc/dashboard.action";
	/**
	 * Equals APC_SERVLET_PATH_PREFIX followed by CONFLUENCE_PAGES_ACTION_PATH. The dashboard and
	 * remove-comment pairs follow the same "/apc" plus Confluence path pattern.
	 */
	public static final String APC_PAGES_ACTION_PATH = "/apc/pages/viewpage.action";
	public static final String APC_REMOVE_COMMENT_ACTION_PATH = "/apc/pages/removecomment.action";

	// Internal placeholders
	public static final String PLACEHOLDER_PREFIX = "de.calbezo.confluence.plugins.apc.placeholder.";
	/**
	 * Consists of PLACEHOLDER_PREFIX followed by "abstract.page.". COMMENT_PREFIX likewise extends
	 * PLACEHOLDER_PREFIX with "comment.".
	 */
	public static final String ABSTRACT_PAGE_PREFIX = "de.calbezo.confluence.plugins.apc.placeholder.abstract.page.";
	public static final String NON_EDITABLE_ELEMENTS = "non_editable.elements";
	/**
	 * Relative key. PLACEHOLDER_PREFIX plus this gives
	 * "de.calbezo.confluence.plugins.apc.placeholder.abstract.page.id", which begins with
	 * ABSTRACT_PAGE_PREFIX.
	 */
	public static final String ABSTRACT_PAGE_ID = "abstract.page.id";
	public static final String CONTENT_ID = "content.id";
	public static final String ABSTRACT_PAGE_WIKIMARKUPCONTENT = "abstract.page.wikimarkupcontent";
	public static final String COMMENT_PREFIX = "de.calbezo.confluence.plugins.apc.placeholder.comment.";
	/**
	 * Relative key. PLACEHOLDER_PREFIX plus "comment.id" equals COMMENT_PREFIX plus "id", so both
	 * spellings produce the same full key.
	 */
	public static final String COMMENT_ID = "comment.id";
	public static final String COMMENT_WIKIMARKUPCONTENT = "comment.wikimarkupcontent";

	// Parameter names
	public static final String PARAM_WIKI_MARKUP_CONTENT = "wikiMarkupContent";
	public static final String PARAM_PAGE_ID = "pageId";
	public static final String PARAM_COMMENT_ID = "commentId";
	public static final String PARAM_PARENT_COMMENT_ID = "parentCommentId";
	public static final String PARAM_FROM_PAGE_ID = "fromPageId";
	public static final String PARAM_SPACE_KEY = "spaceKey";
	/**
	 * Only parameter name here written in snake_case; the others are camelCase.
	 */
	public static final String PARAM_APC_LOGIN_MODE = "apc_login_mode";

	/**
	 * Bare, undotted prefix with no textual link to the dotted PLACEHOLDER_PREFIX, despite the
	 * similar name.
	 */
	public static final String PLACEHOLDER_PREFIX_FOR_LAYOUT_CELLS = "placeholder";

}
