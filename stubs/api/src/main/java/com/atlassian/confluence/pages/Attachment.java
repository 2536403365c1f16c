// Stand-in for the host application's API (the host is not available here): a file attached to a piece of content; its title is the file name. Only the members this project calls.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Attachment extends ContentEntityObject {

    private ContentEntityObject container;
    private String contentType = "application/octet-stream";
    private byte[] contents = new byte[0];

    public Attachment() {
    }

    public Attachment(String fileName, String contentType, byte[] contents) {
        setFileName(fileName);
        setContentType(contentType);
        setContents(contents);
    }

    public String getFileName() {
        return getTitle();
    }

    public void setFileName(String fileName) {
        setTitle(fileName);
    }

    public ContentEntityObject getContainer() {
        return container;
    }

    public void setContainer(ContentEntityObject container) {
        this.container = container;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getFileSize() {
        return contents.length;
    }

    public InputStream getContentsAsStream() {
        return new ByteArrayInputStream(contents);
    }

    public void setContents(byte[] contents) {
        this.contents = contents == null ? new byte[0] : contents.clone();
    }

    // "/download/attachments/<container id>/<file name>", relative to the context path.
    public String getDownloadPath() {
        long containerId = container != null ? container.getId() : 0L;
        String name = URLEncoder.encode(getFileName() == null ? "" : getFileName(), StandardCharsets.UTF_8)
                .replace("+", "%20");
        return "/download/attachments/" + containerId + "/" + name;
    }

    @Override
    public String getType() {
        return "attachment";
    }
}
