// Stand-in for the host application's API (the host is not available here): a key/value pair, e.g. an option of a select box. Only the members this project calls, plus the getters.
package com.atlassian.core.util;

import java.io.Serializable;
import java.util.Objects;

public class PairType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Serializable key;
    private final Serializable value;

    public PairType(Serializable key, Serializable value) {
        this.key = key;
        this.value = value;
    }

    public Serializable getKey() {
        return key;
    }

    public Serializable getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PairType)) {
            return false;
        }
        PairType other = (PairType) o;
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
