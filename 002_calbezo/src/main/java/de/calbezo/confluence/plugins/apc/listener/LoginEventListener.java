/*
 * Decides, on each Confluence login, whether the new session runs in APC mode. The constructor
 * registers this listener with the event publisher, and destroy (called when the Spring bean is
 * disposed) unregisters it, so events are handled only for the bean's lifetime. For each login,
 * the handler looks up the user by name and takes the current HTTP request from
 * LoginRequestThreadLocal. It reads the mode from a request parameter, or from a cookie when the
 * parameter is absent, and hands the result to APCUtils.
 */
package de.calbezo.confluence.plugins.apc.listener;

import com.atlassian.confluence.event.events.security.LoginEvent;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import de.calbezo.confluence.plugins.apc.util.APCConstants;
import de.calbezo.confluence.plugins.apc.util.APCUtils;
import de.calbezo.confluence.plugins.apc.util.LoginRequestThreadLocal;

import java.util.Arrays;
import java.util.Optional;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.DisposableBean;

public class LoginEventListener implements DisposableBean {

    private final APCUtils apcUtils;
    private final UserAccessor userAccessor;
    private final EventPublisher eventPublisher;

    public LoginEventListener(APCUtils apcUtils, UserAccessor userAccessor, EventPublisher eventPublisher) {
        this.apcUtils = apcUtils;
        this.userAccessor = userAccessor;
        this.eventPublisher = eventPublisher;

        // Registering here pairs with the unregister call in destroy; without that pairing the
        // publisher would keep delivering events to a disposed instance.
        eventPublisher.register(this);
    }

    @EventListener
    public void handleLoginEvent(LoginEvent event) {
        ConfluenceUser user = userAccessor.getUserByName(event.getUsername());

        // A login name with no matching user leaves the session untouched.
        if (user == null) {
            return;
        }

        HttpServletRequest request = LoginRequestThreadLocal.getRequest();

        // With no request bound to the current thread there is no session, parameter or cookie to
        // read, so no mode is set.
        if (request == null) {
            return;
        }

        HttpSession session = request.getSession();

        if (session != null) {
            String apcLoginMode = request.getParameter(APCConstants.PARAM_APC_LOGIN_MODE);

            // Fall back to the mode cookie when the login form sent no mode
            if (apcLoginMode == null) {
                Cookie[] cookies = request.getCookies();

                if (cookies != null) {
                    // Only the first cookie named APC_MODE counts, and getCookies yields null when
                    // the request carries no cookies, hence the check above.
                    Optional<Cookie> apcMode = Arrays.stream(cookies).filter(cookie -> cookie.getName().equals("APC_MODE")).findFirst();
                    if (apcMode.isPresent()) {
                        apcLoginMode = apcMode.get().getValue();
                    }
                }
            }


            // The mode is on only for "on" in any letter case, e.g. "ON". A missing value, or
            // "off" or "true", turns it off, so every handled login sets the mode one way or the
            // other.
            apcUtils.setAPCMode(user, session, apcLoginMode != null && apcLoginMode.equalsIgnoreCase("on"));
        }
    }

    @Override
    public void destroy() {
        eventPublisher.unregister(this);
    }
}
