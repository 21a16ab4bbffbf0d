package net.daltelio.desktop.vp;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

import net.daltelio.desktop.vp.api.ui.DocumentSelectionChangeListener;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;

@Named
public class HistoryImpl implements History, DocumentSelectionChangeListener {

	private DocumentNode currentDocument;

	@Override
	public DocumentNode getCurrentDocument() {
		return currentDocument;
	}

	@Override
	public void notifyDocumentSelected(DocumentNode selectedDocument) {
		currentDocument = selectedDocument;
	}

	/**
	 * Writes a document's steps, from its first to its last executed one: their number, then per
	 * step its class name and its data, all into the one stream so that data shared between steps
	 * stays shared.
	 */
	public class HistoryWriter {

		private final ObjectOutputStream out;

		public HistoryWriter(ObjectOutputStream out) {
			this.out = out;
		}

		public void writeHistorySteps(DocumentNode document) throws IOException {
			List<HistoryStep<?>> steps = new ArrayList<HistoryStep<?>>();
			// Walks back from the last executed step and inserts each step at the front, so steps
			// are written oldest first. Steps after the last executed one, which redo could still
			// run, are not written.
			for (HistoryStep<?> step = document.getLastExecutedHistoryStep(); step != null; step = step.previous) {
				steps.add(0, step);
			}
			// With no executed step, only a count of zero is written.
			out.writeInt(steps.size());
			for (HistoryStep<?> step : steps) {
				out.writeUTF(step.getClass().getName());
				out.writeObject(step.getData());
			}
		}
	}
}
