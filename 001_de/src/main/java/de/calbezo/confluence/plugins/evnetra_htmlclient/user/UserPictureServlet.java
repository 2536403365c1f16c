/*
 * Streams the profile picture of the Confluence user named by the "alias" parameter, handling GET
 * and POST alike. Access is refused with 403 only when the caller is anonymous and anonymous users
 * lack application VIEW permission. The picture is read from the user's profile attachment. If any
 * lookup step yields nothing or fails, the servlet falls back to a web-app resource: the default
 * picture, or the picture's own download path. Status 500 is set only when an error escapes that
 * fallback or the sending of the image.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient.user;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.user.User;

import de.calbezo.confluence.plugins.evnetra_htmlclient.EvnetraHtmlClientContainerManager;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UserPictureServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static Logger LOG = Logger.getLogger(UserPictureServlet.class);

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	/**
	 * Profile pictures are attachments of the user's PersonalInformation object, found by the
	 * picture's file name.
	 */
	private Attachment getAttachment(User targetUser, ProfilePictureInfo picture) {
		PersonalInformation pi = getPersonalInformationManager()
				.getPersonalInformation(targetUser);
		return getAttachmentManager().getAttachment(pi,
				picture.getFileName());
	}

	public AttachmentManager getAttachmentManager() {
		return EvnetraHtmlClientContainerManager.getInstance()
				.getAttachmentManager();
	}

	private InputStream getDefaultPictureImageStream(
			HttpServletResponse response, ProfilePictureInfo picture) {
		String pictureFileName;
		// Without a picture or file name, the default profile picture's path is used; otherwise
		// the picture's own download path is used. Either path is read as a web-app resource, and
		// getResourceAsStream returns null when that resource does not exist.
		if (picture == null || picture.getFileName() == null) {
			pictureFileName = ProfilePictureInfo.DEFAULT_PROFILE
					.getDownloadPath();
		} else {
			pictureFileName = picture.getDownloadPath();
		}
		response.setHeader("content-type", "image");
		return getServletContext().getResourceAsStream(
				pictureFileName);
	}

	public PermissionManager getPermissionManager() {
		return EvnetraHtmlClientContainerManager.getInstance()
				.getPermissionManager();
	}

	public PersonalInformationManager getPersonalInformationManager() {
		return EvnetraHtmlClientContainerManager.getInstance()
				.getPersonalInformationManager();
	}

	private UserAccessor getUserAccessor() {
		return EvnetraHtmlClientContainerManager.getInstance()
				.getUserAccessor();
	}

	private void handleRequest(HttpServletRequest request,
			HttpServletResponse response) {
		PermissionManager pm = getPermissionManager();
		// hasPermission with a null user checks what anonymous users may do.
		if (AuthenticatedUserThreadLocal.getUser() == null
				&& !pm.hasPermission(null, Permission.VIEW,
						PermissionManager.TARGET_APPLICATION)) {
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		String alias = request.getParameter("alias");

		try {
			ProfilePictureInfo picture = null;
			InputStream imageStream = null;
			// Failures inside this inner block are only logged at debug level, so a broken lookup
			// still ends in the fallback image.
			try {
				Attachment attachment = null;
				User user = null;
				if (!StringUtils.isBlank(alias)) {
					user = getUserAccessor().getUser(alias);
				}
				if (user != null) {
					picture = getUserAccessor().getUserProfilePicture(user);
				}
				if (picture != null) {
					attachment = getAttachment(user, picture);
				}
				if (attachment != null) {
					response.setHeader("content-type",
							attachment.getContentType());
					response.setContentLength((int) attachment.getFileSize());
					imageStream = attachment.getContentsAsStream();
				}
			} catch (Exception e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Error getting attachment for alias=" + alias, e);
				}
			}

			// This is reached when the alias is blank, the user is unknown, the user has no
			// picture or attachment, or the lookup threw.
			if (imageStream == null) {
				imageStream = getDefaultPictureImageStream(response, picture);
			}

			// When there is no stream, no body is written and no status is set, so the response
			// keeps its default status.
			if (imageStream != null) {
				try {
					IOUtils.copy(imageStream, response.getOutputStream());
				} finally {
					// The image stream is closed even if copying fails; the output stream is
					// closed only after a successful copy.
					imageStream.close();
				}
				response.getOutputStream().close();
			}
		} catch (Exception e) {
			// Errors from the fallback lookup or from copying end here: they are logged at error
			// level and answered with status 500.
			LOG.error("Error getting user image for alias=" + alias, e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
