/*
 * Identifies a group and a name; two namespaces are equal exactly when their "group:name" texts
 * match, and the hash comes from the same text, so they work as map keys.
 */
package net.daltelio.desktop.vp.ui;

import java.io.Serializable;

/**
 * Where a text, icon or setting belongs, written "group:name", e.g. "net.daltelio:io".
 */
public final class Namespace implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String group;
    private final String name;

    private Namespace(String group, String name) {
        this.group = group;
        this.name = name;
    }

    public static Namespace getNamespace(String group, String name) {
        return new Namespace(group, name);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares texts rather than fields, so a namespace equals any other written
        // "net.daltelio:io" when its own text is that.
        return obj instanceof Namespace && obj.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return group + ":" + name;
    }
}
