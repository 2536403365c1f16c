// Stand-in for the host's API (Confluence is not available here): a label; a personal label belongs to its owner. Only the members this project calls.
package com.atlassian.confluence.labels;

import com.atlassian.user.User;

import java.util.Locale;
import java.util.Objects;

public class Label implements DisplayableLabel {

    private final String name;
    private final Namespace namespace;
    private final String ownerName;

    public Label(String name, Namespace namespace, User owner) {
        this.name = name;
        this.namespace = namespace != null ? namespace : Namespace.GLOBAL;
        this.ownerName = this.namespace.isPersonal() && owner != null ? owner.getName().toLowerCase(Locale.ROOT) : null;
    }

    @Override
    public String getName() {
        return name;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    // The lower-case name of the owner of a personal label; null for a shared label.
    public String getOwner() {
        return ownerName;
    }

    public boolean isVisibleTo(User user) {
        return !namespace.isPersonal() || (user != null && user.getName().equalsIgnoreCase(ownerName));
    }

    public String toStringWithNamespace() {
        return namespace.getPrefix() + ":" + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Label)) {
            return false;
        }
        Label other = (Label) o;
        return Objects.equals(name, other.name) && namespace == other.namespace
                && Objects.equals(ownerName, other.ownerName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, namespace.getPrefix(), ownerName);
    }

    @Override
    public String toString() {
        return toStringWithNamespace();
    }
}
