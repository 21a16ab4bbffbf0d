package net.daltelio.desktop.vp.api.io;

import net.daltelio.desktop.vp.api.ui.VPAbstractAction;

/**
 * Opens a document from a file.
 */
public abstract class Open extends VPAbstractAction {

    public Open() {
        // Passes false, so the action starts enabled.
        super(I8nTextIO.OPEN, I8nTextIO.OPEN_DESC, false);
    }
}
