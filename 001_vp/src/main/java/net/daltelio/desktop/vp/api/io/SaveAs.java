package net.daltelio.desktop.vp.api.io;

import net.daltelio.desktop.vp.api.ui.VPAbstractAction;

/**
 * Saves the selected document to a file; disabled until a document is selected.
 */
public abstract class SaveAs extends VPAbstractAction {

    public SaveAs() {
        // Passes true, so the action starts disabled until something enables it.
        super(I8nTextIO.SAVE_AS, I8nTextIO.SAVE_AS_DESC, true);
    }
}
