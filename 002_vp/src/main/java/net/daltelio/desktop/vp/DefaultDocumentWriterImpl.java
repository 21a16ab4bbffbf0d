/*
 * Serializes a document to a file with Java object serialization: a UTF marker, the draw area's
 * width and height as ints, then the history steps written by a HistoryWriter bound to the
 * injected history. Try-with-resources closes both streams even when writing fails.
 */
package net.daltelio.desktop.vp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.inject.Inject;
import javax.inject.Named;

import net.daltelio.desktop.vp.api.io.DocumentWriter;
import net.daltelio.desktop.vp.api.io.DrawArea;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;

/**
 * The default {@link DocumentWriter}.
 */

@Named
public class DefaultDocumentWriterImpl implements DocumentWriter {

	@Inject
	private final HistoryImpl history = null;

	public void write(File f, DocumentNode doc) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(f); ObjectOutputStream os = new ObjectOutputStream(fos)) {
			os.writeUTF("VPD");
			// The document's participant must be a DrawArea; any other type throws
			// ClassCastException after the marker is written.
			DrawArea drawArea = ((DrawArea) doc.getParticipant());
			os.writeInt(drawArea.getDimensions().width);
			os.writeInt(drawArea.getDimensions().height);
			HistoryImpl.HistoryWriter hw = history.new HistoryWriter(os);
			hw.writeHistorySteps(doc);
		}
	}

}
