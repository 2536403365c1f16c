/*
 * Removes the current user's personal "favourite" label from a space or a content item named by
 * request parameters. It follows the same path as adding: a content type of "space" uses contentId
 * as a space key and removes the label from the space description through labelManager. Other
 * types parse contentId as a numeric id and run a remove-label command from labelsService. No user
 * or blank parameters give SUCCESS with no change; only a command that fails validation gives
 * ERROR.
 */
package de.calbezo.confluence.plugins.apc.action.favourite;

import com.atlassian.confluence.api.service.accessmode.ReadOnlyAccessBlocked;
import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.service.ValidationError;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.labels.service.LabelsService;
import com.atlassian.confluence.labels.service.RemoveLabelCommand;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.atlassian.xwork.RequireSecurityToken;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts2.interceptor.parameter.StrutsParameter;

/**
 * The action is marked as blocked while read-only access mode is on.
 */
@ReadOnlyAccessBlocked
public class APCRemoveFavouriteAction extends ConfluenceActionSupport {

	private LabelsService labelsService;
	private SpaceService spaceService;

	private String contentId;
	private String contentType;

	/**
	 * Both GET and POST are accepted here, and a security token is still required.
	 */
	@PermittedMethods({HttpMethod.GET, HttpMethod.POST})
	@RequireSecurityToken(true)
	public String execute() throws Exception {
		ConfluenceUser user = AuthenticatedUserThreadLocal.get();
		if (user != null) {
			if (StringUtils.isNotBlank(contentType) && StringUtils.isNotBlank(contentId)) {
				if (contentType.equals("space")) {
					Label label = new Label("favourite", Namespace.PERSONAL, user);
					Space space = spaceService.getKeySpaceLocator(contentId).getSpace();
					// If no space matches the key, nothing is removed and the action still returns
					// SUCCESS.
					if (space != null) {
						labelManager.removeLabel(space.getDescription(), label);
					}
				} else {
					Label favouriteLabel = new Label("favourite", Namespace.PERSONAL, user);
					// The remove command takes the Label object itself rather than its string
					// form; a non-numeric contentId throws NumberFormatException.
					if (!runCommand(labelsService.newRemoveLabelCommand(favouriteLabel, user, Long.parseLong(contentId)))) {
						return ERROR;
					}
				}
			}
		}
		return SUCCESS;
	}

	/**
	 * Executes only a command that validates; otherwise each validation error becomes an action
	 * error and false is returned.
	 */
	private boolean runCommand(RemoveLabelCommand command) {
		if (command.isValid()) {
			command.execute();
			return true;
		} else {
			for (ValidationError error : command.getValidationErrors()) {
				addActionError(error.getMessageKey(), error.getArgs());
			}
		}
		return false;
	}

	@StrutsParameter
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

	@StrutsParameter
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setLabelsService(LabelsService labelsService) {
		this.labelsService = labelsService;
	}

	public void setSpaceService(SpaceService spaceService) {
		this.spaceService = spaceService;
	}
}
