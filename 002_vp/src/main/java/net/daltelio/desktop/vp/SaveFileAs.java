/*
 * Saves the selected document to a file the user picks. On a background thread it asks for a
 * target and asks for confirmation only when that file already exists. It then writes the document
 * through the injected DocumentWriter, records the file on the document and notifies every
 * FileChangedListener. notifyDocumentSelected sets the target document and enables the action only
 * while one is selected.
 */
package net.daltelio.desktop.vp;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import net.daltelio.desktop.vp.api.io.DocumentWriter;
import net.daltelio.desktop.vp.api.io.FileMenu;
import net.daltelio.desktop.vp.api.io.SaveAs;
import net.daltelio.desktop.vp.api.ui.Dialog;
import net.daltelio.desktop.vp.api.ui.DocumentSelectionChangeListener;
import net.daltelio.desktop.vp.api.ui.FileChangedListener;
import net.daltelio.desktop.vp.api.ui.ToolBar;
import net.daltelio.desktop.vp.api.ui.Warn;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;
import net.daltelio.desktop.vp.i8n.I8n;
import net.daltelio.desktop.vp.ui.ImageKey;
import net.daltelio.desktop.vp.ui.Namespace;

/**
 * This action is available for the selected document and let the user choose a
 * filename that is afterwards passed to {@link DocumentWriter}.
 */
@Named
public class SaveFileAs extends SaveAs implements DocumentSelectionChangeListener {

	@Inject
	private final ToolBar toolbar = null;
	@Inject
	private final FileMenu menu = null;
	@Inject
	private final Dialog dialog = null;
	@Inject
	private final FileChangedListener[] listeners = null;
	@Inject
	private final DocumentWriter writer = null;
	@Inject
	private final Warn warn = null;

	private DocumentNode selected;
	@Inject
	private final I8n i8n = null;

	public void actionPerformed(ActionEvent e) {
		new Thread(new Runnable() {
			public void run() {
				try {
					File f = dialog.showSaveFile("vpd", "Daltelio Document");
					if (f == null) {
						return;
					}
					// A new file is written without asking; for an existing file the confirm
					// answer decides, and false skips writing entirely.
					if (!f.exists() || dialog.confirm(Namespace.getNamespace("system.io", "file.overwrite"),
							"Overwrite File", "Realy overwrite", "Overwrite", "Cancel").get()) {
						writer.write(f, selected);
						// setFile and the listener calls come after the write, so they are skipped
						// when writing throws.
						selected.setFile(f);
						for (FileChangedListener listener : listeners) {
							listener.fileChanged(selected, f);
						}
					}
				} catch (IOException e1) {
					// Only write failures produce a user warning; an interrupted or failed
					// confirmation wait is just printed.
					e1.printStackTrace();
					warn.addWarning("File could not be written:" + e1.getMessage());
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (ExecutionException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

	public void notifyDocumentSelected(DocumentNode selected) {
		this.selected = selected;
		// A null selection disables the action.
		setEnabled(selected != null);
	}

	@PostConstruct
	private void setup() {
		setIcons(IOContributions.NS, ImageKey.get("save.as"));
		toolbar.add(this);
		menu.add(this);
	}
}
