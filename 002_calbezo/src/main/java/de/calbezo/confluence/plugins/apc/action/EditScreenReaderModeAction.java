/*
 * Struts action that shows and updates the APC mode of the current visitor. editScreenReaderMode
 * only renders the input form; doEditScreenReaderMode stores the submitted flag through APCUtils,
 * keyed by the authenticated user and the current HTTP session, then picks the result. The user,
 * personal information, breadcrumb and web interface context all derive from the authenticated
 * user, and user and personal information are looked up lazily and cached in fields. Collaborators
 * arrive through setters, so they must be injected before either action method or isApcModeActive
 * runs.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.plugin.descriptor.web.DefaultWebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.actions.UserAware;
import com.atlassian.confluence.util.breadcrumbs.Breadcrumb;
import com.atlassian.confluence.util.breadcrumbs.BreadcrumbAware;
import com.atlassian.confluence.util.breadcrumbs.PeopleBreadcrumb;
import com.atlassian.confluence.util.breadcrumbs.UserBreadcrumb;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapper;
import de.calbezo.confluence.plugins.apc.compatibility.StrutsWrapperFactory;
import de.calbezo.confluence.plugins.apc.util.APCUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.Nullable;

/**
 * Action to switch the screen reader (APC) mode of the current user.
 */
@AnonymousSiteAccess
public class EditScreenReaderModeAction extends ConfluenceActionSupport implements BreadcrumbAware, UserAware {
    private static final Logger LOG = LoggerFactory.getLogger(EditScreenReaderModeAction.class);

    private APCUtils apcUtils;
    private PersonalInformationManager personalInformationManager;
    /**
     * Cached by getUser; stays null until first resolved, and is looked up again on each call
     * while it is still null.
     */
    private ConfluenceUser user;
    private PersonalInformation personalInformationEntity;
    /**
     * Holds only the submitted request value; isApcModeActive does not read it but asks APCUtils
     * for the stored state.
     */
    private boolean apcModeActive;
    private StrutsWrapper strutsWrapper;

    /**
     * Execute the action.
     *
     * @return struts result
     */
    @PermittedMethods({HttpMethod.GET})
    public String editScreenReaderMode() {
        return INPUT;
    }

    @PermittedMethods({HttpMethod.GET,HttpMethod.POST})
    public String doEditScreenReaderMode() {
        // The authenticated user can be null here because anonymous access is allowed; the session
        // is passed alongside it.
        apcUtils.setAPCMode(getAuthenticatedUser(), strutsWrapper.getRequest().getSession(), apcModeActive);
        if (apcModeActive) {
            LOG.debug("Redirect to APC dashboard");
            // Turning the mode on leads to the "apc" result, while turning it off redisplays the
            // form.
            return "apc";
        } else {
            return INPUT;
        }
    }

    @Override
    public WebInterfaceContext getWebInterfaceContext() {
        // Copies the inherited context instead of changing it, then adds the personal information
        // for web items that need it.
        DefaultWebInterfaceContext result = DefaultWebInterfaceContext.copyOf(super.getWebInterfaceContext());
        result.setPersonalInformation(getPersonalInformationEntity());
        return result;
    }

    @Nullable
    public PersonalInformation getPersonalInformationEntity() {
        // getOrCreate may create a record on first visit; the result is cached so that happens at
        // most once per action instance.
        if (personalInformationEntity == null && getUser() != null) {
            personalInformationEntity = personalInformationManager.getOrCreatePersonalInformation(getUser());
        }
        return personalInformationEntity;
    }

    @Override
    @Nullable
    public ConfluenceUser getUser() {
        // Resolves the user by the authenticated user's name, so for anonymous visitors the name
        // is null and the result stays null.
        if (user == null && StringUtils.isNotEmpty(getUsername())) {
            user = userAccessor.getUserByName(getUsername());
        }
        return user;
    }

    public String getPageTitle() {
        // An anonymous visitor gets an empty title instead of a null one.
        return getUser() != null ? getUser().getFullName() : "";
    }

    public String getUsername() {
        return getAuthenticatedUser() != null ? getAuthenticatedUser().getName() : null;
    }

    public boolean isUserRequired() {
        return false;
    }

    public boolean isViewPermissionRequired() {
        return false;
    }

    public boolean isMyProfile() {
        // The information is built from the authenticated user, so in practice this is false
        // mainly when nobody is logged in.
        return getPersonalInformationEntity() != null && getPersonalInformationEntity().belongsTo(getAuthenticatedUser());
    }

    public Breadcrumb getBreadcrumb() {
        // Without a user the breadcrumb falls back to the shared people breadcrumb.
        return getUser() != null ? new UserBreadcrumb(getUser()) : PeopleBreadcrumb.getInstance();
    }

    public boolean isApcModeActive() {
        return apcUtils.isAPCMode(getAuthenticatedUser(), strutsWrapper.getRequest().getSession());
    }

    @StrutsParameter
    public void setApcModeActive(final boolean apcModeActive) {
        this.apcModeActive = apcModeActive;
    }

    public void setApcUtils(APCUtils apcUtils) {
        this.apcUtils = apcUtils;
    }

    public void setPersonalInformationManager(PersonalInformationManager personalInformationManager) {
        this.personalInformationManager = personalInformationManager;
    }

    public void setStrutsWrapperFactory(final StrutsWrapperFactory strutsWrapperFactory) {
        // The wrapper is taken once at injection and reused for every session lookup.
        this.strutsWrapper = strutsWrapperFactory.getStrutsWrapper();
    }

}
