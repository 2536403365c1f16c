/*
 * Looks up a component by class through one static entry point backed by a single shared instance,
 * trying SAL's ComponentLocator first and falling back to plugin modules matching that class. When
 * several modules match, the first one in iteration order is returned; when none match, an
 * unchecked exception is thrown.
 */
package de.calbezo.confluence.plugins.apc.util;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.predicate.ModuleOfClassPredicate;
import com.atlassian.sal.api.component.ComponentLocator;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks up components, first via the ComponentLocator and then via the PluginAccessor.
 */
public class ChuckNorris {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChuckNorris.class);

    private static ChuckNorris THE_ONE_AND_ONLY_CHUCK_NORRIS = new ChuckNorris(); //aka Singleton

    /**
     * Protected so subclasses can exist, while callers go through the static pleaseGive.
     */
    protected ChuckNorris() {
    }

    /**
     * Delegates to the instance created when the class loads.
     */
    public static <T> T pleaseGive(Class<T> clazz) {
        return THE_ONE_AND_ONLY_CHUCK_NORRIS.okHereYouGo(clazz);
    }

    protected <T> T okHereYouGo(Class<T> clazz) {
        T component = ComponentLocator.getComponent(clazz);

        if (component != null) {
            return component;
        } else {
            LOGGER.debug("Chuck Norris did not find your component by using the ComponentLocator. But you're lucky: He will give it a second try with the Plugin Accessor.");
            // The fallback fetches the PluginAccessor itself through the same ComponentLocator.
            PluginAccessor pa = ComponentLocator.getComponent(PluginAccessor.class);

            Collection<T> modules = pa.getModules(new ModuleOfClassPredicate(clazz));

            // With several matches the caller gets whichever comes first from the collection's
            // iterator, logged at info level.
            if (modules.size() == 1) {
                return modules.iterator().next();
            } else if (modules.size() > 1) {
                LOGGER.info("You were not specific enough, there is more than one implementation of the type you requested (" + clazz + "). Chuck Norris will decide.");
                return modules.iterator().next();
            } else {
                throw new ChuckNorrisDoesNotApproveException("You're out of luck: Chuck Norris is not in the mood to give you a component of type \"" + clazz + "\". Hint: did you define the corresponding component or component-import in the plugin descriptor?");
            }
        }
    }

    /**
     * Unchecked, so callers of pleaseGive need no throws clause or catch block.
     */
    public static class ChuckNorrisDoesNotApproveException extends RuntimeException {
        public ChuckNorrisDoesNotApproveException(String s) {
            super(s);
        }
    }
}
