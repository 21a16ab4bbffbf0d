/*
 * Keys of the translated texts of the file actions, each belonging to the namespace
 * "net.daltelio:io".
 */
package net.daltelio.desktop.vp.api.io;

import net.daltelio.desktop.vp.i8n.I8nText;
import net.daltelio.desktop.vp.ui.Namespace;

public enum I8nTextIO implements I8nText {

    IMPORT, IMPORT_DESC, OPEN, OPEN_DESC, SAVE_AS, SAVE_AS_DESC;

    private static final Namespace NS = Namespace.getNamespace("net.daltelio", "io");

    @Override
    public Namespace getNamespace() {
        return NS;
    }
}
