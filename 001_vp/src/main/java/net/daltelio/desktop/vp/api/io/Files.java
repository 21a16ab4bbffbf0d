package net.daltelio.desktop.vp.api.io;

import net.daltelio.desktop.vp.api.vpd.DocumentNode;

/**
 * The open documents, one tab each.
 */
public interface Files {

    /**
     * Adds the document's tab and selects it.
     */
    void addDocument(DocumentNode document);

    /**
     * One tab per open document.
     */
    int getTabCount();

    String getTitleAt(int index);

    void repaint();
}
