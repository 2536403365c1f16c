// Stand-in for Confluence (not available here): the host's services, one instance each, which
// the host registers for ContainerManager.getComponent(name) and OsgiServices.importOsgiService.
package de.calbezo.stubhost;

/**
 * Each listed service is created through a public no-argument constructor and registered under its
 * decapitalized simple name, so every type here must be a concrete class in these stubs, whereas
 * in Confluence most of them, such as PageManager, UserAccessor and EventPublisher, are interfaces
 * whose implementations Spring wires.
 */
final class Services {

    static final Class<?>[] TYPES = {
        com.atlassian.event.api.EventPublisher.class,
        com.atlassian.bandana.BandanaManager.class,
        com.atlassian.confluence.setup.BootstrapManager.class,
        com.atlassian.confluence.setup.settings.SettingsManager.class,
        com.atlassian.confluence.setup.settings.DarkFeaturesManager.class,
        com.atlassian.confluence.user.UserAccessor.class,
        com.atlassian.confluence.user.UserDetailsManager.class,
        com.atlassian.confluence.user.persistence.dao.ConfluenceUserDao.class,
        com.atlassian.confluence.user.PersonalInformationManager.class,
        com.atlassian.confluence.security.PermissionManager.class,
        com.atlassian.confluence.core.ContentPermissionManager.class,
        com.atlassian.confluence.core.ContentEntityManager.class,
        com.atlassian.confluence.languages.LocaleManager.class,
        com.atlassian.confluence.languages.LanguageManager.class,
        com.atlassian.confluence.spaces.SpaceManager.class,
        com.atlassian.confluence.content.service.SpaceService.class,
        com.atlassian.confluence.pages.PageManager.class,
        com.atlassian.confluence.content.service.PageService.class,
        com.atlassian.confluence.pages.templates.PageTemplateManager.class,
        com.atlassian.confluence.pages.AttachmentManager.class,
        com.atlassian.confluence.pages.CommentManager.class,
        com.atlassian.confluence.content.service.CommentService.class,
        com.atlassian.confluence.labels.LabelManager.class,
        com.atlassian.confluence.labels.service.LabelsService.class,
        com.atlassian.confluence.like.LikeManager.class,
        com.atlassian.confluence.follow.FollowManager.class,
        com.atlassian.confluence.mail.notification.NotificationManager.class,
        com.atlassian.confluence.xhtml.api.XhtmlContent.class,
        com.atlassian.confluence.content.render.xhtml.FormatConverter.class,
        com.atlassian.confluence.util.breadcrumbs.BreadcrumbGenerator.class,
        com.atlassian.confluence.servlet.simpledisplay.PathConverterManager.class,
        com.atlassian.confluence.api.service.accessmode.AccessModeService.class,
        com.atlassian.confluence.search.v2.SearchManager.class,
        com.atlassian.confluence.search.service.PredefinedSearchBuilder.class,
        com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory.class,
        com.atlassian.confluence.api.service.search.CQLSearchService.class,
        com.atlassian.confluence.plugins.search.api.Searcher.class,
        com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager.class,
        com.atlassian.confluence.plugin.services.VelocityHelperService.class,
        com.atlassian.plugin.PluginAccessor.class,
        com.atlassian.plugin.web.api.DynamicWebInterfaceManager.class,
        com.atlassian.upm.api.license.PluginLicenseManager.class,
    };

    private Services() {
    }
}
