/*
 * Lists translatable image-action text keys, all reporting one shared image namespace.
 */
package net.daltelio.desktop.vp.img;

import net.daltelio.desktop.vp.i8n.I8nText;
import net.daltelio.desktop.vp.ui.Namespace;

public enum ImageTexts implements I8nText {
    SET_IMAGE_TOOLTIP,
    ADD_IMAGE,
    ;

    /**
     * Built once at enum load, so every constant returns this same instance.
     */
    public static final Namespace NS = Namespace.getNamespace("net.daltelio", "image");

    public Namespace getNamespace() {
        return NS;
    }
}
