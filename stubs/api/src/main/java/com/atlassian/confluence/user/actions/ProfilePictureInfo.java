// Stand-in for the host application's API (the host is not available here): a user's profile picture, either an attachment of the user's personal information (file name set) or a built-in image (no file name). Only the members this project calls.
package com.atlassian.confluence.user.actions;

public class ProfilePictureInfo {

    public static final ProfilePictureInfo DEFAULT_PROFILE =
            new ProfilePictureInfo(null, "/images/icons/profilepics/default.png");

    private final String fileName;
    private final String downloadPath;

    public ProfilePictureInfo(String fileName, String downloadPath) {
        this.fileName = fileName;
        this.downloadPath = downloadPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }
}
