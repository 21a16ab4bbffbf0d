/*
 * Maps the Config interface onto one properties store. Each entry key joins the namespace and key
 * with a slash, and every write saves the whole store before returning. read and write are
 * synchronized on the instance, so a write and its save do not interleave with another access.
 * Bounds go through the same read and write as one comma-separated string under the key plus
 * ".bounds".
 */
package net.daltelio.desktop.vp.conf;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.inject.Named;

import net.daltelio.desktop.vp.api.conf.Config;
import net.daltelio.desktop.vp.ui.Namespace;

/**
 * Keeps the settings in ".daltelio-vp.properties" in the user's home, as "namespace/key" entries;
 * every write is stored at once.
 */
@Named
public class PropertiesConfig implements Config {

    private final FileProperties properties;

    public PropertiesConfig() throws IOException {
        // An IOException from setting up the store fails the construction of this bean.
        properties = new FileProperties(new File(System.getProperty("user.home"), ".daltelio-vp.properties"));
    }

    @Override
    public synchronized String read(Namespace namespace, String key) {
        return properties.getProperty(namespace + "/" + key);
    }

    @Override
    public synchronized void write(Namespace namespace, String key, String value) {
        properties.setProperty(namespace + "/" + key, value);
        try {
            // The store is saved on every write; a failure is rethrown unchecked because write
            // declares no checked exception.
            properties.store();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Rectangle loadBounds(Namespace namespace, String key) {
        // For example, "10,20,300,200" becomes a rectangle at (10, 20) of 300 by 200; an absent
        // entry gives null.
        String bounds = read(namespace, key + ".bounds");
        if (bounds == null) {
            return null;
        }
        // A stored value with fewer than four parts, or with a part that is not an int, throws
        // here.
        String[] values = bounds.split(",");
        return new Rectangle(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]),
                Integer.parseInt(values[3]));
    }

    @Override
    public void storeBounds(Namespace namespace, String key, Rectangle bounds) {
        write(namespace, key + ".bounds", bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
    }
}
