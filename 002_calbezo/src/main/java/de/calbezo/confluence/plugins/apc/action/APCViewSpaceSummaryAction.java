/*
 * Extends the standard space summary action only to override the content entity manager setter.
 * The Qualifier annotation asks for the bean named contentEntityManager, and the override passes
 * it on unchanged.
 */
package de.calbezo.confluence.plugins.apc.action;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.spaces.actions.ViewSpaceSummaryAction;

import org.springframework.beans.factory.annotation.Qualifier;

@AnonymousSiteAccess
public class APCViewSpaceSummaryAction extends ViewSpaceSummaryAction {

    @Override
    public void setContentEntityManager(@Qualifier("contentEntityManager") ContentEntityManager contentEntityManager) {
        super.setContentEntityManager(contentEntityManager);
    }

}
