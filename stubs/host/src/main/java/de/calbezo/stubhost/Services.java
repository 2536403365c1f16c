// Stand-in for Confluence (not available here): the host's services, one instance each, which
// the host registers for ContainerManager.getComponent(name) and OsgiServices.importOsgiService.
package de.calbezo.stubhost;

final class Services {

    static final Class<?>[] TYPES = {
        com.atlassian.event.api.EventPublisher.class,
        com.atlassian.bandana.BandanaManager.class,
        com.atlassian.confluence.setup.BootstrapManager.class,
        com.atlassian.confluence.setup.settings.SettingsManager.class,
        com.atlassian.confluence.user.UserAccessor.class,
        com.atlassian.confluence.security.PermissionManager.class,
        com.atlassian.confluence.user.PersonalInformationManager.class,
        com.atlassian.confluence.pages.AttachmentManager.class,
        com.atlassian.confluence.languages.LocaleManager.class,
        com.atlassian.confluence.languages.LanguageManager.class,
        com.atlassian.confluence.spaces.SpaceManager.class,
        com.atlassian.confluence.pages.PageManager.class,
        com.atlassian.confluence.pages.CommentManager.class,
        com.atlassian.confluence.labels.LabelManager.class,
    };

    private Services() {
    }
}
