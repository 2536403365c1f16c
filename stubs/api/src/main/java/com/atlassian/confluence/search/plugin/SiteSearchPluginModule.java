// Stand-in for the host application's API (the host is not available here): a plug-in module that adds its own content types to the site search. Only the members this project calls.
package com.atlassian.confluence.search.plugin;

import java.util.Collections;
import java.util.List;

public class SiteSearchPluginModule {

    /** One content type a plug-in adds: its identifier and the i18n key of its label. */
    public static class ContentTypeDescriptor {
        private final String identifier;
        private final String i18nKey;

        public ContentTypeDescriptor(String identifier, String i18nKey) {
            this.identifier = identifier;
            this.i18nKey = i18nKey;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getI18NKey() {
            return i18nKey;
        }
    }

    private final List<ContentTypeDescriptor> contentTypeDescriptors;

    public SiteSearchPluginModule(List<ContentTypeDescriptor> contentTypeDescriptors) {
        this.contentTypeDescriptors = Collections.unmodifiableList(contentTypeDescriptors);
    }

    public List<ContentTypeDescriptor> getContentTypeDescriptors() {
        return contentTypeDescriptors;
    }
}
