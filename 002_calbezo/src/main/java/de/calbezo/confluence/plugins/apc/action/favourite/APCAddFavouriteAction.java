/*
 * Adds the current user's personal "favourite" label to a space or a content item named by request
 * parameters. Only GET is allowed, and the request must carry a security token. With a content
 * type of "space", contentId is a space key and the space description is labelled through
 * labelManager. Any other content type treats contentId as a numeric id and runs an add-label
 * command from labelsService. No user or blank parameters give SUCCESS with nothing changed; only
 * a command that fails validation gives ERROR.
 */
package de.calbezo.confluence.plugins.apc.action.favourite;

import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.service.ValidationError;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.labels.service.AddLabelsCommand;
import com.atlassian.confluence.labels.service.LabelsService;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.atlassian.xwork.RequireSecurityToken;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class APCAddFavouriteAction extends ConfluenceActionSupport {

	private LabelsService labelsService;
	private SpaceService spaceService;

	private String contentId;
	private String contentType;

	@PermittedMethods({HttpMethod.GET})
	@RequireSecurityToken(true)
	public String execute() throws Exception {
		ConfluenceUser user = AuthenticatedUserThreadLocal.get();
		if (user != null) {
			if (StringUtils.isNotBlank(contentType) && StringUtils.isNotBlank(contentId)) {
				// Only the exact string "space" takes this branch; every other type goes to the
				// numeric branch, where a non-numeric contentId makes Long.parseLong throw
				// NumberFormatException.
				if (contentType.equals("space")) {
					Label label = new Label("favourite", Namespace.PERSONAL, user);
					Space space = spaceService.getKeySpaceLocator(contentId).getSpace();
					// An unknown space key, or a user without view permission on the space, is
					// skipped and the action still returns SUCCESS.
					if (space != null && permissionManager.hasPermission(user, Permission.VIEW, space)) {
						labelManager.addLabel(space.getDescription(), label);
					}
				} else {
					Label favouriteLabel = new Label("favourite", Namespace.PERSONAL, user);
					// The add command takes the label as text, so the label is turned into its
					// namespaced string form first.
					String labelString = favouriteLabel.toStringWithNamespace();
					if (!runCommand(labelsService.newAddLabelCommand(labelString, user, Long.parseLong(contentId)))) {
						return ERROR;
					}
				}
			}
		}
		return SUCCESS;
	}

	/**
	 * Executes the command only if it validates; otherwise copies each validation error into the
	 * action errors and returns false, which execute turns into ERROR.
	 */
	private boolean runCommand(AddLabelsCommand command) {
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
