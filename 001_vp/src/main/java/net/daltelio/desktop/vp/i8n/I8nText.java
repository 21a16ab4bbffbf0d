/*
 * Translatable text with a namespace and a key taken from its string form.
 */
package net.daltelio.desktop.vp.i8n;

import java.util.Locale;

import net.daltelio.desktop.vp.ui.Namespace;

public interface I8nText {

    default String getKey() {
        // Lower-cases with the root locale and turns underscores into dots, so UP_DESC gives
        // up.desc.
        return toString().toLowerCase(Locale.ROOT).replaceAll("_", ".");
    }

    Namespace getNamespace();
}
