/*
 * Lists the content that carries the current user's favourite label. On a GET, execute looks up
 * the label, fetches everything marked with it, and keeps only the items the user may view. The
 * filtered list is then exposed through getContent, which never returns null. Helper getters
 * format dates and report the read-only mode.
 */
package de.calbezo.confluence.plugins.apc.action.favourite;

import com.atlassian.confluence.api.model.accessmode.AccessMode;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.datetime.FriendlyDateFormatter;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.actions.AbstractUserProfileAction;
import com.atlassian.confluence.util.i18n.Message;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class APCViewFavouritesAction extends AbstractUserProfileAction {

	private static final String LABEL_NAME_MY_FAVOURITE = "my:favourite";
	private List<? extends ContentEntityObject> content;

	@Override
	@PermittedMethods({HttpMethod.GET})
	public String execute() throws Exception {
		initContentsForLabel();
		return SUCCESS;
	}

	/**
	 * Builds a relative, friendly date message using this action's date formatter.
	 */
	public Message getRelativeDate(Date date) {
		return new FriendlyDateFormatter(getDateFormatter()).getFormatMessage(date);
	}

	private void initContentsForLabel() {
		// The label is only looked up, never created; if it does not exist, content stays null.
		final Label label = labelManager.getLabel(LabelParser.parse(LABEL_NAME_MY_FAVOURITE, getAuthenticatedUser()));
		if (label != null) {
			content = getContentForLabel(label);
		}
	}

	private List<? extends ContentEntityObject> getContentForLabel(Label label) {
		// Fetches every item with the label, from offset 0 up to Integer.MAX_VALUE, then drops
		// those the current user may not view.
		List<? extends ContentEntityObject> unfilteredResult = label != null ? labelManager.getContentForLabel(0, Integer.MAX_VALUE, label).getList() : Collections.emptyList();
		return this.permissionManager.getPermittedEntities(this.getAuthenticatedUser(), Permission.VIEW, unfilteredResult);
	}

	public boolean isReadOnlyModeEnabled() {
		AccessMode accessMode = accessModeService.getAccessMode();
		// Returns true only when the access mode equals READ_ONLY.
		return accessMode.equals(AccessMode.READ_ONLY);
	}

	public List<? extends ContentEntityObject> getContent() {
		// When no label was found, content is null, so it is replaced here by an empty list.
		if (content == null) {
			content = Collections.emptyList();
		}
		return content;
	}
}
