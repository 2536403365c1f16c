// Stand-in for the host application's API (the host is not available here): selects the plug-in modules that are instances of a class. Only the members this project calls, plus matches().
package com.atlassian.plugin.predicate;

public class ModuleOfClassPredicate<T> {

    private final Class<T> moduleClass;

    public ModuleOfClassPredicate(Class<T> moduleClass) {
        if (moduleClass == null) {
            throw new IllegalArgumentException("moduleClass must not be null");
        }
        this.moduleClass = moduleClass;
    }

    public Class<T> getModuleClass() {
        return moduleClass;
    }

    public boolean matches(Object module) {
        return moduleClass.isInstance(module);
    }
}
