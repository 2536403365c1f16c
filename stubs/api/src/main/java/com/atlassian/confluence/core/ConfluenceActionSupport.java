// Stand-in for the host application's API (the host is not available here): the base of every action: the current user, i18n text, errors and messages, and the host components the actions use (set through setters named like the property). Only the members this project calls.
package com.atlassian.confluence.core;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.plugin.descriptor.web.DefaultWebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.opensymphony.xwork2.Action;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Unlike the host's class, which extends XWork's ActionSupport, this stub only implements Action
 * and keeps its action errors, action messages and field errors in its own lists and map.
 */
public class ConfluenceActionSupport implements Action {

    protected PermissionManager permissionManager;
    protected UserAccessor userAccessor;
    protected LabelManager labelManager;
    protected AccessModeService accessModeService;
    protected EventPublisher eventPublisher;
    protected PluginAccessor pluginAccessor;
    protected LocaleManager localeManager;

    private I18NBean i18n;
    private String actionName;
    private final List<String> actionErrors = new ArrayList<>();
    private final List<String> actionMessages = new ArrayList<>();
    private final Map<String, List<String>> fieldErrors = new LinkedHashMap<>();

    @Override
    public String execute() throws Exception {
        return SUCCESS;
    }

    // Shows the form.
    public String doDefault() throws Exception {
        return INPUT;
    }

    public void validate() {
    }

    // Anyone who may view the site may run an action; subclasses narrow this.
    public boolean isPermitted() {
        return permissionManager != null
                && permissionManager.hasPermission(getAuthenticatedUser(), Permission.VIEW, PermissionManager.TARGET_APPLICATION);
    }

    public ConfluenceUser getAuthenticatedUser() {
        return AuthenticatedUserThreadLocal.get();
    }

    public ConfluenceUser getRemoteUser() {
        return getAuthenticatedUser();
    }

    // The i18n key naming this action; the host sets the action's name, otherwise the class name is used.
    public String getActionName() {
        return actionName != null ? actionName : getClass().getSimpleName();
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getText(String key) {
        if (key == null) {
            return null;
        }
        String text = (i18n != null ? i18n : GeneralUtil.getI18n()).getText(key);
        return text != null ? text : key;
    }

    // The plug-in's i18n text; without it the site's text (GeneralUtil.getI18n()) is used.
    public void setI18n(I18NBean i18n) {
        this.i18n = i18n;
    }

    public DateFormatter getDateFormatter() {
        ConfluenceUser user = getAuthenticatedUser();
        TimeZone timeZone = userAccessor != null && user != null
                ? userAccessor.getConfluenceUserPreferences(user).getTimeZone() : null;
        Locale locale = localeManager != null ? localeManager.getLocale(user) : null;
        return new DateFormatter(timeZone, locale);
    }

    public WebInterfaceContext getWebInterfaceContext() {
        DefaultWebInterfaceContext context = new DefaultWebInterfaceContext();
        context.setCurrentUser(getAuthenticatedUser());
        return context;
    }

    public void addActionError(String message) {
        actionErrors.add(message);
    }

    // The key's text, with {0}, {1}, ... replaced by the arguments.
    public void addActionError(String key, Object... args) {
        String text = getText(key);
        actionErrors.add(args == null || args.length == 0 ? text : MessageFormat.format(text, args));
    }

    public Collection<String> getActionErrors() {
        return new ArrayList<>(actionErrors);
    }

    public void setActionErrors(Collection<String> errors) {
        actionErrors.clear();
        if (errors != null) {
            actionErrors.addAll(errors);
        }
    }

    public boolean hasActionErrors() {
        return !actionErrors.isEmpty();
    }

    public void addActionMessage(String message) {
        actionMessages.add(message);
    }

    public Collection<String> getActionMessages() {
        return new ArrayList<>(actionMessages);
    }

    public void addFieldError(String fieldName, String message) {
        fieldErrors.computeIfAbsent(fieldName, f -> new ArrayList<>()).add(message);
    }

    public Map<String, List<String>> getFieldErrors() {
        return new LinkedHashMap<>(fieldErrors);
    }

    public boolean hasFieldErrors() {
        return !fieldErrors.isEmpty();
    }

    public boolean hasErrors() {
        return hasActionErrors() || hasFieldErrors();
    }

    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public void setUserAccessor(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    public void setLabelManager(LabelManager labelManager) {
        this.labelManager = labelManager;
    }

    public void setAccessModeService(AccessModeService accessModeService) {
        this.accessModeService = accessModeService;
    }

    public void setEventPublisher(EventPublisher eventPublisher) {
        this.eventPublisher = eventPublisher;
    }

    public void setPluginAccessor(PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }

    public void setLocaleManager(LocaleManager localeManager) {
        this.localeManager = localeManager;
    }
}
