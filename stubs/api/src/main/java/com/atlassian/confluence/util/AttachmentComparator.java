// Stand-in for the host's API (Confluence is not available here): orders attachments by file name ("name"), size ("size") or last change ("date"), optionally reversed. Only the members this project calls.
package com.atlassian.confluence.util;

import com.atlassian.confluence.pages.Attachment;

import java.util.Comparator;
import java.util.Date;

public class AttachmentComparator implements Comparator<Attachment> {

    private final Comparator<Attachment> comparator;

    public AttachmentComparator(String sortBy, boolean reverse) {
        Comparator<Attachment> base;
        if ("size".equals(sortBy)) {
            base = Comparator.comparingLong(Attachment::getFileSize);
        } else if ("date".equals(sortBy)) {
            base = Comparator.comparing(Attachment::getLastModificationDate, Comparator.nullsLast(Comparator.<Date>naturalOrder()));
        } else {
            base = Comparator.comparing(Attachment::getFileName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
        }
        this.comparator = reverse ? base.reversed() : base;
    }

    @Override
    public int compare(Attachment a, Attachment b) {
        return comparator.compare(a, b);
    }
}
