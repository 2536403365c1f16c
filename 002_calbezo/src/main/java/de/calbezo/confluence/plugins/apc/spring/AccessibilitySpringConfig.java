/*
 * Spring Java configuration that builds the plugin's own service objects and wires them together.
 * Host services come from OsgiImportsConfig, pulled in by @Import, and are injected as @Bean
 * method parameters. Spring orders creation from these parameter dependencies, not from the order
 * of the methods. StrutsWrapperFactory feeds PlaceholderUtils, and that PlaceholderUtils feeds
 * APCUtils and both content services. SFtoWMTransformer is shared by CommentService and
 * APCPageService, and APCHelper gathers most of these beans for APCRestHelper. The page event
 * listener is registered with the event publisher as it is built.
 */
package de.calbezo.confluence.plugins.apc.spring;

import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.content.service.PageService;
import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.follow.FollowManager;
import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.templates.PageTemplateManager;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.servlet.simpledisplay.PathConverterManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.breadcrumbs.BreadcrumbGenerator;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.upm.api.license.PluginLicenseManager;

import de.calbezo.confluence.plugins.apc.action.ImportedClasses.ImportedCQLSearcher;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;
import de.calbezo.confluence.plugins.apc.compatibility.search.ContentSearchBuilderFactory;
import de.calbezo.confluence.plugins.apc.license.APCLicenseService;
import de.calbezo.confluence.plugins.apc.listener.AbstractPageEventListener;
import de.calbezo.confluence.plugins.apc.listener.LoginEventListener;
import de.calbezo.confluence.plugins.apc.macro.recentlycontent.search.RecentlyContentSearcher;
import de.calbezo.confluence.plugins.apc.rest.APCRestHelper;
import de.calbezo.confluence.plugins.apc.service.APCPageService;
import de.calbezo.confluence.plugins.apc.service.CommentService;
import de.calbezo.confluence.plugins.apc.util.APCHelper;
import de.calbezo.confluence.plugins.apc.util.APCUtils;
import de.calbezo.confluence.plugins.apc.util.PlaceholderUtils;
import de.calbezo.confluence.plugins.apc.util.SFtoWMTransformer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Default singleton scope applies to every bean here, so each bean method yields one instance that
 * all dependents share.
 */
@Configuration
@Import(OsgiImportsConfig.class)
public class AccessibilitySpringConfig {

    @Bean
    public StrutsWrapperFactory strutsWrapperFactory(BreadcrumbGenerator breadcrumbGenerator) {
        return new StrutsWrapperFactory(breadcrumbGenerator);
    }

    @Bean
    public ContentSearchBuilderFactory contentSearchBuilderFactory(SpaceManager spaceManager,
            SiteSearchPermissionsQueryFactory siteSearchPermissionsQueryFactory) {
        return new ContentSearchBuilderFactory(spaceManager, siteSearchPermissionsQueryFactory);
    }

    /**
     * Because this bean is a singleton, CommentService, APCPageService and APCUtils all receive
     * the same PlaceholderUtils. Entries stored by one service are held in that same object.
     */
    @Bean
    public PlaceholderUtils placeholderUtils(StrutsWrapperFactory strutsWrapperFactory) {
        return new PlaceholderUtils(strutsWrapperFactory);
    }

    /**
     * Combines host services from OsgiImportsConfig with the plugin's PlaceholderUtils bean.
     */
    @Bean
    public APCUtils apcUtils(PageManager pageManager, PathConverterManager pathConverterManager,
                             SpaceService spaceService, XhtmlContent xhtmlContent,
                             FormatConverter formatConverter, PlaceholderUtils placeholderUtils,
                             UserAccessor userAccessor) {
        return new APCUtils(pageManager, pathConverterManager, spaceService, xhtmlContent, formatConverter,
                placeholderUtils, userAccessor);
    }

    /**
     * The parameter name matches the theSFtoWMTransformer bean method below, and its type matches
     * that bean. Spring resolves it even though that method appears later in the class.
     */
    @Bean
    public CommentService commentService(PlaceholderUtils placeholderUtils, SFtoWMTransformer theSFtoWMTransformer) {
        return new CommentService(placeholderUtils, theSFtoWMTransformer);
    }

    /**
     * The bean is named abstractPageService after this method, not after its type. The listener
     * factory at the end asks for it under that name.
     */
    @Bean
    public APCPageService abstractPageService(PlaceholderUtils placeholderUtils, SFtoWMTransformer theSFtoWMTransformer) {
        return new APCPageService(placeholderUtils, theSFtoWMTransformer);
    }

    @Bean
    public RecentlyContentSearcher recentlyContentSearcher(SearchManager searchManager,
                                                           ContentSearchBuilderFactory contentSearchBuilderFactory) {
        return new RecentlyContentSearcher(searchManager, contentSearchBuilderFactory);
    }

    /**
     * One transformer instance serves both content services.
     */
    @Bean
    public SFtoWMTransformer theSFtoWMTransformer(UserAccessor userAccessor) {
        return new SFtoWMTransformer(userAccessor);
    }

    @Bean
    public APCLicenseService apcLicenseService(PluginLicenseManager pluginLicenseManager) {
        return new APCLicenseService(pluginLicenseManager);
    }

    /**
     * Depends on the apcHelper bean declared just below; Spring creates APCHelper first regardless
     * of source order.
     */
    @Bean
    public APCRestHelper apcRestHelper(PageManager pageManager, APCHelper apcHelper) {
        return new APCRestHelper(pageManager, apcHelper);
    }

    /**
     * Aggregates both content services, APCUtils, the Struts wrapper factory and a set of host
     * managers. Any change to APCHelper's constructor must be reflected in this argument list.
     */
    @Bean
    public APCHelper apcHelper(APCPageService apcPageService, APCUtils apcUtils,
                               AttachmentManager attachmentManager, CommentManager commentManager,
                               CommentService commentService, ContentPermissionManager contentPermissionManager,
                               FollowManager followManager, PageTemplateManager pageTemplateManager,
                               UserAccessor userAccessor, PageManager pageManager, PageService pageService,
                               LikeManager likeManager, StrutsWrapperFactory strutsWrapperFactory) {
        return new APCHelper(apcPageService, apcUtils,
                attachmentManager, commentManager, commentService, contentPermissionManager,
                followManager, pageTemplateManager, userAccessor, pageManager, pageService, likeManager,
                strutsWrapperFactory);
    }

    /**
     * Matched by type, so it receives the CQLSearchService bean. The parameter name equals the
     * searchService bean in OsgiImportsConfig, but that bean is a Searcher and does not match the
     * type.
     */
    @Bean
    public ImportedCQLSearcher importedCQLSearcher(CQLSearchService searchService) {
        return new ImportedCQLSearcher(searchService);
    }

    /**
     * The event publisher is passed into the constructor here. Nothing in this method registers
     * the listener, unlike the page listener below.
     */
    @Bean
    public LoginEventListener loginEventListener(APCUtils apcUtils,
                                                 UserAccessor userAccessor, EventPublisher eventPublisher) {
        return new LoginEventListener(apcUtils, userAccessor, eventPublisher);
    }

    /**
     * Receives the same APCPageService singleton used by APCHelper.
     */
    @Bean
    public AbstractPageEventListener abstractPageEventListener(APCPageService abstractPageService,
            UserAccessor userAccessor, StrutsWrapperFactory strutsWrapperFactory, EventPublisher eventPublisher) {
        AbstractPageEventListener listener = new AbstractPageEventListener(abstractPageService, userAccessor,
                strutsWrapperFactory);
        // Registration happens during bean creation, so the listener is subscribed as soon as the
        // context builds it.
        eventPublisher.register(listener);
        return listener;
    }


}
