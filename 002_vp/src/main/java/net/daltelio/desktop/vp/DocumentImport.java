/*
 * Imports the history of another saved document into the selected one, letting the user choose
 * which recorded steps to replay. On action, a background thread asks for a file, reads it against
 * the selected document, walks the imported history back to its first step and posts one yes/no
 * question per step. Rejected steps are unlinked from the imported chain. The kept steps are
 * attached after the selected document's last executed step and replayed through redo. The target
 * document is the one last passed to notifyDocumentSelected.
 */
package net.daltelio.desktop.vp;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import net.daltelio.desktop.vp.History.HistoryStep;
import net.daltelio.desktop.vp.api.history.Redo;
import net.daltelio.desktop.vp.api.io.I8nTextIO;
import net.daltelio.desktop.vp.api.layer.Layer;
import net.daltelio.desktop.vp.api.ui.Dialog;
import net.daltelio.desktop.vp.api.ui.DocumentSelectionChangeListener;
import net.daltelio.desktop.vp.api.ui.ToolBar;
import net.daltelio.desktop.vp.api.ui.VPAbstractAction;
import net.daltelio.desktop.vp.api.ui.Warn;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;
import net.daltelio.desktop.vp.io.VPDocumentNode;
import net.daltelio.desktop.vp.io.VPFileReader;
import net.daltelio.desktop.vp.ui.ImageKey;

@Named
public class DocumentImport extends VPAbstractAction implements DocumentSelectionChangeListener {

	/**
	 * Pairs a history step with the pending answer to whether it should be imported.
	 */
	private class AskHistoryStep {
		HistoryStep step;
		Future<Boolean> ask;
	}

	private static final String NS = DocumentImport.class.getName();

	@Inject
	private final ToolBar toolbar = null;
	@Inject
	private final Dialog diag = null;
	@Inject
	private final Warn warn = null;
	@Inject
	private final History hist = null;
	@Inject
	private final Redo redo = null;
	@Inject
	private final Layer layer = null;
	@Inject
	private final VPFileReader reader = null;

	private DocumentNode selectedDocument;

	public DocumentImport() {
		super(I8nTextIO.IMPORT, I8nTextIO.IMPORT_DESC, true);
	}

	public void actionPerformed(ActionEvent evt) {
		// A separate thread runs the file dialog, the blocking question futures and the read, so
		// none of them hold up the thread that fired the action.
		new Thread(new Runnable() {

			public void run() {
				File f = diag.showOpenFile("vpd", "Daltelio Document");
				if (f != null) {
					try {
						// readFully returns a future, and get blocks until the file is read;
						// failures are rethrown and end in the warning below.
						VPDocumentNode imported = reader.readFully(f, (VPDocumentNode) selectedDocument).get();

						/** The last executed one of the selected document */
						HistoryStep<?> lastOfDocument = selectedDocument.getLastExecutedHistoryStep();
						/** The last one of the document to import */
						HistoryStep<?> lastOfImport = imported.getLastExecutedHistoryStep();

						// Walks back from the imported last executed step to the head of its
						// chain.
						HistoryStep step = lastOfImport;
						while (step.previous != null) {
							step = step.previous;
						}
						HistoryStep first = step;
						LinkedHashSet<AskHistoryStep> askExecute = new LinkedHashSet<AskHistoryStep>();
						// All questions are posted before any answer is awaited. i numbers them
						// from 1 in chain order, so the third step is shown as "3# " followed by
						// the step's text.
						int i = 0;
						while (step != null) {
							i++;
							AskHistoryStep ahs = new AskHistoryStep();
							ahs.ask = diag.ask(IOContributions.NS, i + "# " + step, true);
							ahs.step = step;
							step = step.next;
							askExecute.add(ahs);
						}
						boolean addedAtLeastOne = false;
						Iterator<AskHistoryStep> iterator = askExecute.iterator();
						while (iterator.hasNext()) {
							AskHistoryStep askHistoryStep = iterator.next();
							Boolean b = askHistoryStep.ask.get();
							// A null answer ends the whole import without linking anything into
							// the selected document.
							if (b == null)
								return;
							if (!b) {
								// Splices the rejected step out so its neighbours point at each
								// other: for steps A, B, C with B rejected, A.next becomes C and
								// C.previous becomes A.
								HistoryStep remove = askHistoryStep.step;
								HistoryStep previous = remove.previous;
								HistoryStep next = remove.next;
								// The first and the last step have no neighbour on one side.
								if (next != null) {
									next.previous = previous;
								}
								if (previous != null) {
									previous.next = next;
								}
								// Dropping the entry leaves askExecute holding only accepted
								// steps, in chain order, so its first element is the first step to
								// replay.
								iterator.remove();
							} else {
								addedAtLeastOne = true;
							}
						}
						Iterator<AskHistoryStep> it = askExecute.iterator();
						// The kept steps follow the document's own last executed step. Redo then
						// repeats until it disables itself, replaying each of them.
						if (addedAtLeastOne) {
							HistoryStep firstKept = it.next().step;
							firstKept.previous = lastOfDocument;
							lastOfDocument.next = firstKept;
							do {
								redo.actionPerformed(null);
							} while (redo.isEnabled());
						}
					} catch (Exception e1) {
						// The warning names the step that follows the current document's last
						// executed step.
						warn.addWarning("Could not import everything, problem on importing '"
								+ hist.getCurrentDocument().getLastExecutedHistoryStep().next + "'!");
						e1.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Remembers the document that later imports attach to, and enables the action.
	 */
	public void notifyDocumentSelected(DocumentNode selectedDocument) {
		this.selectedDocument = selectedDocument;
		setEnabled(true);
	}

	@PostConstruct
	private void setup() {
		setIcons(IOContributions.NS, ImageKey.get("import"));
		toolbar.add(this);
	}
}
