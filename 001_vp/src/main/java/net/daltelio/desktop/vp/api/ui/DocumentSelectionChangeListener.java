/*
 * Is told which document became selected; HistoryImpl keeps it as current.
 */
package net.daltelio.desktop.vp.api.ui;

import net.daltelio.desktop.vp.api.vpd.DocumentNode;

public interface DocumentSelectionChangeListener {

    void notifyDocumentSelected(DocumentNode selectedDocument);
}
