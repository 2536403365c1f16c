/*
 * Process-wide singleton holding Confluence services. On first access it is filled in by
 * ContainerManager autowiring through its setters. Callers obtain managers through the getters;
 * localeManager alone also falls back to a lookup by component name. The singleton also owns a
 * shared map from String keys to HTTP Cookies, created on first use and replaceable through its
 * setter.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.spring.container.ContainerManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;

public final class EvnetraHtmlClientContainerManager {
    /**
     * Set only inside the synchronized getInstance, so all callers share this one object.
     */
    private static EvnetraHtmlClientContainerManager INSTANCE;
    private BandanaManager bandanaManager;

    /**
     * Created on demand by getSessionMapping. Every holder of the singleton sees the same map.
     */
    private Map<String, Cookie> sessionMapping;

    private BootstrapManager bootstrapManager;

    private UserAccessor userAccessor;

    private PermissionManager permissionManager;

    private PersonalInformationManager personalInformationManager;

    private AttachmentManager attachmentManager;

    private LocaleManager localeManager;

    /**
     * Enforce synchronized access to the singleton instance.
     * 
     * @return The singleton instance of this class.
     */
    public static synchronized EvnetraHtmlClientContainerManager getInstance() {

        // Autowiring runs before the instance is returned, inside the synchronized block. Every
        // caller therefore receives an object whose setters have already been invoked by the
        // container.
        if (INSTANCE == null) {
            INSTANCE = new EvnetraHtmlClientContainerManager();
            ContainerManager.autowireComponent(INSTANCE);
        }

        return INSTANCE;
    }

    private EvnetraHtmlClientContainerManager() {
    }

    public AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }

    /**
     * Returns null if autowiring did not set it. EvnetraHtmlClientBandanaHelper calls methods on
     * this result directly.
     */
    public BandanaManager getBandanaManager() {
        return bandanaManager;
    }

    public BootstrapManager getBootstrapManager() {
        return bootstrapManager;
    }

    public LocaleManager getLocaleManager() {
        // If autowiring left this null, the component is looked up by the name "localeManager" and
        // cached for later calls.
        if (localeManager == null) {
            localeManager = (LocaleManager) ContainerManager.getComponent("localeManager");
        }
        return localeManager;
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public PersonalInformationManager getPersonalInformationManager() {
        return personalInformationManager;
    }

    public Map<String, Cookie> getSessionMapping() {

        // The first call creates an empty HashMap; later calls return that same map unless
        // setSessionMapping has replaced it.
        if (sessionMapping == null) {
            sessionMapping = new HashMap<String, Cookie>();
        }
        return sessionMapping;
    }

    public UserAccessor getUserAccessor() {
        return userAccessor;
    }

    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    public void setBandanaManager(BandanaManager bandanaManager) {
        this.bandanaManager = bandanaManager;
    }

    public void setBootstrapManager(BootstrapManager bm) {
        this.bootstrapManager = bm;
    }

    public void setLocaleManager(LocaleManager manager) {
        localeManager = manager;
    }

    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public void setPersonalInformationManager(PersonalInformationManager personalInformationManager) {
        this.personalInformationManager = personalInformationManager;
    }

    /**
     * Replaces the map for every user of the singleton; entries in the previous map are no longer
     * reachable here.
     */
    public void setSessionMapping(Map<String, Cookie> mapping) {
        this.sessionMapping = mapping;
    }

    public void setUserAccessor(UserAccessor ua) {
        userAccessor = ua;
    }
}
