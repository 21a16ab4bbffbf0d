package net.daltelio.desktop.vp.io;

import net.daltelio.desktop.vp.History;

/**
 * The first step of every document: its making, which happens with the document itself.
 */
public class NewDocumentHS extends History.HistoryStep<VPDocumentROHSDB> {

    public NewDocumentHS(History history, VPDocumentROHSDB data) {
        // It has no previous step, so it begins the chain of steps.
        super(history, null, data);
    }

    /**
     * There is nothing to do, because the document exists before this step is made.
     */
    @Override
    public void execute() {
    }
}
