/*
 * Saves a document to a file, failing with an IOException when writing fails.
 */
package net.daltelio.desktop.vp.api.io;

import java.io.File;
import java.io.IOException;

import net.daltelio.desktop.vp.api.vpd.DocumentNode;

public interface DocumentWriter {

    void write(File file, DocumentNode document) throws IOException;
}
