/*
 * Keeps the shared map from Confluence session id to Evnetra session cookie in step with logouts.
 * The constructor registers the instance with the event publisher, each LogoutEvent removes the
 * entry for that event's session id, and destroy unregisters the instance when the container
 * disposes of the bean.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient.listeners;

import com.atlassian.confluence.event.events.security.LogoutEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import de.calbezo.confluence.plugins.evnetra_htmlclient.EvnetraHtmlClientContainerManager;

import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;

/**
 * Drops the cached Evnetra session cookie when a Confluence session ends, so later proxied calls
 * cannot reuse it.
 */
public class EvnetraLogoutEventListener implements DisposableBean {

	private static final Logger LOG = Logger
			.getLogger(EvnetraLogoutEventListener.class);

	protected EventPublisher eventPublisher;

	public void setEventPublisher(EventPublisher eventPublisher) {
		this.eventPublisher = eventPublisher;
	}

	public EvnetraLogoutEventListener(EventPublisher eventPublisher) {
		this.eventPublisher = eventPublisher;
		// Registration happens here, so events arrive as soon as construction finishes; calling
		// setEventPublisher alone does not register anything.
		eventPublisher.register(this);
	}

	@EventListener
	public void logoutEvent(LogoutEvent event) {
		LOG.debug("Handling event: " + event);
		Map<String, Cookie> mapping = EvnetraHtmlClientContainerManager
				.getInstance().getSessionMapping();
		// A session that never used the proxy has no entry, so the removal finds nothing and
		// changes nothing.
		mapping.remove(event.getSessionId());
	}

	public void destroy() throws Exception {
		eventPublisher.unregister(this);
	}

}
