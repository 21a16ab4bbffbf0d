package net.daltelio.desktop.vp.api.conf;

import java.awt.Rectangle;

import net.daltelio.desktop.vp.ui.Namespace;

/**
 * Settings that are kept from one run to the next.
 */
public interface Config {

    /**
     * @return the value, null when none was written.
     */
    String read(Namespace namespace, String key);

    /**
     * The counterpart of read. A setting is named by its namespace and key together.
     */
    void write(Namespace namespace, String key, String value);

    /**
     * @return the bounds, null when none were stored.
     */
    Rectangle loadBounds(Namespace namespace, String key);

    void storeBounds(Namespace namespace, String key, Rectangle bounds);
}
