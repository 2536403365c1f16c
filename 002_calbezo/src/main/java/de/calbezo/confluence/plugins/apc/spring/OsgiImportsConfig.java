/*
 * Exposes Confluence and plugin-framework host services as Spring beans inside the plugin's
 * context. Each method wraps OsgiServices.importOsgiService for one interface, so other
 * configuration can take the service as a plain @Bean parameter. AccessibilitySpringConfig imports
 * this class and draws most of its constructor arguments from these beans. Each of the 29 methods
 * declares a different return type, so a parameter of one of these types has exactly one candidate
 * here. Bean names come from the method names, which do not always match the type names.
 */
package de.calbezo.confluence.plugins.apc.spring;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.content.service.PageService;
import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.follow.FollowManager;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.templates.PageTemplateManager;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.plugin.webresource.ConfluenceWebResourceManager;
import com.atlassian.confluence.plugins.search.api.Searcher;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.servlet.simpledisplay.PathConverterManager;
import com.atlassian.confluence.setup.settings.DarkFeaturesManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.UserDetailsManager;
import com.atlassian.confluence.util.breadcrumbs.BreadcrumbGenerator;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.web.api.DynamicWebInterfaceManager;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.upm.api.license.PluginLicenseManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Beans defined here live in the same context as AccessibilitySpringConfig's. They can be injected
 * anywhere in it, not only into the classes wired there.
 */
@Configuration
public class OsgiImportsConfig {
    /**
     * This bean is named searchService but has type Searcher; it is distinct from the
     * CQLSearchService bean further down. By-type injection keeps a parameter named searchService
     * of type CQLSearchService from picking it up.
     */
    @Bean
    public Searcher searchService() {
        return OsgiServices.importOsgiService(Searcher.class);
    }

    /**
     * Used by APCUtils in AccessibilitySpringConfig.
     */
    @Bean
    public PathConverterManager pathConverterManager() {
        return OsgiServices.importOsgiService(PathConverterManager.class);
    }

    @Bean
    public AccessModeService accessModeService() {
        return OsgiServices.importOsgiService(AccessModeService.class);
    }

    /**
     * Consumed by StrutsWrapperFactory, which in turn feeds PlaceholderUtils, APCHelper and the
     * page event listener.
     */
    @Bean
    public BreadcrumbGenerator breadcrumbGenerator() {
        return OsgiServices.importOsgiService(BreadcrumbGenerator.class);
    }

    /**
     * SpaceManager and SiteSearchPermissionsQueryFactory together feed
     * ContentSearchBuilderFactory.
     */
    @Bean
    public SpaceManager spaceManager() {
        return OsgiServices.importOsgiService(SpaceManager.class);
    }

    @Bean
    public SpaceService spaceService() {
        return OsgiServices.importOsgiService(SpaceService.class);
    }

    @Bean
    public SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory() {
        return OsgiServices.importOsgiService(SiteSearchPermissionsQueryFactory.class);
    }

    /**
     * PageManager is injected into APCUtils, APCRestHelper and APCHelper.
     */
    @Bean
    public PageManager pageManager() {
        return OsgiServices.importOsgiService(PageManager.class);
    }

    /**
     * UserAccessor is the most widely shared import, reaching the transformer, APCUtils, APCHelper
     * and both listeners.
     */
    @Bean
    public UserAccessor userAccessor() {
        return OsgiServices.importOsgiService(UserAccessor.class);
    }

    /**
     * XhtmlContent and FormatConverter are both passed to APCUtils.
     */
    @Bean
    public XhtmlContent xhtmlContent() {
        return OsgiServices.importOsgiService(XhtmlContent.class);
    }

    @Bean
    public FormatConverter formatConverter() {
        return OsgiServices.importOsgiService(FormatConverter.class);
    }

    @Bean
    public LabelManager labelManager() {
        return OsgiServices.importOsgiService(LabelManager.class);
    }

    /**
     * The bean name webInterfaceManager differs from the imported type DynamicWebInterfaceManager;
     * name-based lookups must use the method name.
     */
    @Bean
    public DynamicWebInterfaceManager webInterfaceManager() {
        return OsgiServices.importOsgiService(DynamicWebInterfaceManager.class);
    }

    @Bean
    public DarkFeaturesManager darkFeaturesManager() {
        return OsgiServices.importOsgiService(DarkFeaturesManager.class);
    }

    @Bean
    public AttachmentManager attachmentManager() {
        return OsgiServices.importOsgiService(AttachmentManager.class);
    }

    /**
     * SearchManager backs RecentlyContentSearcher.
     */
    @Bean
    public SearchManager searchManager() {
        return OsgiServices.importOsgiService(SearchManager.class);
    }

    /**
     * The only source of PluginLicenseManager for APCLicenseService.
     */
    @Bean
    public PluginLicenseManager pluginLicenseManager() {
        return OsgiServices.importOsgiService(PluginLicenseManager.class);
    }

    /**
     * The bean name is cqlSearchService; ImportedCQLSearcher receives it by type.
     */
    @Bean
    public CQLSearchService cqlSearchService() {
        return OsgiServices.importOsgiService(CQLSearchService.class);
    }

    /**
     * This block of managers is passed, as a group, into the APCHelper constructor.
     */
    @Bean
    public CommentManager commentManager() {
        return OsgiServices.importOsgiService(CommentManager.class);
    }

    @Bean
    public ContentPermissionManager contentPermissionManager() {
        return OsgiServices.importOsgiService(ContentPermissionManager.class);
    }

    @Bean
    public FollowManager followManager() {
        return OsgiServices.importOsgiService(FollowManager.class);
    }

    @Bean
    public PageTemplateManager pageTemplateManager() {
        return OsgiServices.importOsgiService(PageTemplateManager.class);
    }

    @Bean
    public PageService pageService() {
        return OsgiServices.importOsgiService(PageService.class);
    }

    @Bean
    public LikeManager likeManager() {
        return OsgiServices.importOsgiService(LikeManager.class);
    }

    @Bean
    public ConfluenceWebResourceManager confluenceWebResourceManager() {
        return OsgiServices.importOsgiService(ConfluenceWebResourceManager.class);
    }

    @Bean
    public PluginAccessor pluginAccessor() {
        return OsgiServices.importOsgiService(PluginAccessor.class);
    }

    @Bean
    public VelocityHelperService velocityHelperService() {
        return OsgiServices.importOsgiService(VelocityHelperService.class);
    }

    @Bean
    public UserDetailsManager userDetailsManager() {
        return OsgiServices.importOsgiService(UserDetailsManager.class);
    }

    /**
     * AccessibilitySpringConfig uses this publisher to register AbstractPageEventListener and
     * passes it to LoginEventListener.
     */
    @Bean
    public EventPublisher eventPublisher() {
        return OsgiServices.importOsgiService(EventPublisher.class);
    }
}
