/*
 * A listener called through fileChanged with a document and a file.
 */
package net.daltelio.desktop.vp.api.ui;

import java.io.File;

import net.daltelio.desktop.vp.api.vpd.DocumentNode;

public interface FileChangedListener {

    void fileChanged(DocumentNode document, File file);
}
