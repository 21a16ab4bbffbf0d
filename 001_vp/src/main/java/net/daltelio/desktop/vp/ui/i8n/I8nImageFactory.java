package net.daltelio.desktop.vp.ui.i8n;

import javax.swing.ImageIcon;

import net.daltelio.desktop.vp.ui.ImageKey;
import net.daltelio.desktop.vp.ui.Namespace;

/**
 * Gives the icons in the current language.
 */
public interface I8nImageFactory {

    /**
     * The icon for the key within its namespace, the small one when small is true.
     */
    ImageIcon get(Namespace namespace, ImageKey key, boolean small);
}
