/*
 * Wraps an icon's key string, returned unchanged by getCanonical and toString; get creates a new
 * instance on every call.
 */
package net.daltelio.desktop.vp.ui;

/**
 * The name of an icon within its namespace.
 */
public final class ImageKey {

    private final String canonical;

    private ImageKey(String canonical) {
        this.canonical = canonical;
    }

    public static ImageKey get(String key) {
        return new ImageKey(key);
    }

    public String getCanonical() {
        return canonical;
    }

    @Override
    public String toString() {
        return canonical;
    }
}
