/*
 * Opens a saved document from a chosen file. The reader loads it, and the document is added to the
 * open files and made the layer root. Its history is then rewound to the first step and replayed
 * through redo. actionPerformed wraps openFile and turns failures into user warnings, with a
 * separate message when a class the file needs cannot be found.
 */
package net.daltelio.desktop.vp;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import net.daltelio.desktop.vp.History.HistoryStep;
import net.daltelio.desktop.vp.api.io.FileMenu;
import net.daltelio.desktop.vp.api.io.Files;
import net.daltelio.desktop.vp.api.io.Open;
import net.daltelio.desktop.vp.api.layer.Layer;
import net.daltelio.desktop.vp.api.ui.Dialog;
import net.daltelio.desktop.vp.api.ui.ToolBar;
import net.daltelio.desktop.vp.api.ui.Warn;
import net.daltelio.desktop.vp.i8n.I8n;
import net.daltelio.desktop.vp.io.VPDocumentNode;
import net.daltelio.desktop.vp.io.VPFileReader;
import net.daltelio.desktop.vp.ui.ImageKey;

/**
 * The {@link AbstractAction} to open a new document from file.
 */
@Named
public class OpenImpl extends Open {

	@Inject
	private final FileMenu fileMenu = null;
	@Inject
	private final Warn warn = null;
	@Inject
	private final Dialog dialog = null;
	@Inject
	private final VPFileReader reader = null;
	@Inject
	private final Files files = null;
	@Inject
	private final Layer layer = null;
	@Inject
	private final ToolBar toolbar = null;
	@Inject
	private final RedoAction redo = null;
	@Inject
	private final I8n i8n = null;

	public void actionPerformed(ActionEvent e) {
		File f = dialog.showOpenFile("vpd", "Daltelio Document");
		if (f != null) {
			try {
				openFile(f);
			} catch (ExecutionException e1) {
				// Failures inside the reader's future arrive wrapped in ExecutionException; a
				// ClassNotFoundException cause gets the missing plug-in message, and any other
				// cause gets the generic read warning.
				Throwable cause = e1.getCause();
				if (cause instanceof ClassNotFoundException) {
					warn.addWarning("Missing plug-in for " + cause.getMessage());
				} else {
					warn.addWarning("File could not be read:" + e1.getMessage());
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				warn.addWarning("File could not be read:" + e1.getMessage());
			}
		}
	}

	public void openFile(File f) throws ExecutionException, InterruptedException, IOException, ClassNotFoundException,
			NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		// Passes null where DocumentImport passes the selected document; get blocks until reading
		// finishes.
		VPDocumentNode documentNode = reader.readFully(f, null).get();
		files.addDocument(documentNode);
		layer.setRoot(documentNode);

		// count ends as the number of steps before the last executed one: for a chain of five
		// steps it is 4, and the first step becomes the last executed step so that redo replays
		// the other four.
		HistoryStep<?> step = documentNode.getLastExecutedHistoryStep();
		int count = 0;
		while (step.previous != null) {
			step = step.previous;
			count++;
		}
		documentNode.setLastExecutedHistoryStep(step);
		// Redo runs at most count times, and stops sooner once it disables itself. For
		// example, count 4 passes for 4, 3, 2 and 1, which is 4 runs.
		while (redo.isEnabled() && count-- > 0) {
			redo.actionPerformed(null);
		}
	}

	@PostConstruct
	private void setup() {
		setIcons(IOContributions.NS, ImageKey.get("open"));
		fileMenu.add(this);
		toolbar.add(this);
	}
}
