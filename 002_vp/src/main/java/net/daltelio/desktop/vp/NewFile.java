/*
 * Creates a new empty document on a background thread. It reads the last used size from
 * configuration, asks the user for width and height, and builds a draw area and draw panel under a
 * unique "Document N" title. It then seeds the document's history with a new-document step and
 * registers the document with the open files and the layer tree. Finally it stores the chosen size
 * as the next default. Setup adds the action to the file menu and toolbar.
 */
package net.daltelio.desktop.vp;

import java.awt.event.ActionEvent;
import java.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import net.daltelio.desktop.vp.api.conf.Config;
import net.daltelio.desktop.vp.api.io.DrawArea;
import net.daltelio.desktop.vp.api.io.FileMenu;
import net.daltelio.desktop.vp.api.io.Files;
import net.daltelio.desktop.vp.api.layer.Layer;
import net.daltelio.desktop.vp.api.ui.Dialog;
import net.daltelio.desktop.vp.api.ui.KeyframeSlider;
import net.daltelio.desktop.vp.api.ui.ToolBar;
import net.daltelio.desktop.vp.api.ui.VPAbstractAction;
import net.daltelio.desktop.vp.i8n.I8n;
import net.daltelio.desktop.vp.io.NewDocumentHS;
import net.daltelio.desktop.vp.io.VPDocumentNode;
import net.daltelio.desktop.vp.io.VPDocumentROHSDB;
import net.daltelio.desktop.vp.pd.official.DrawPanel;
import net.daltelio.desktop.vp.ui.ImageKey;
import net.daltelio.desktop.vp.ui.Namespace;
import net.daltelio.desktop.vp.ui.i8n.I8nTextDefault;

/**
 * The {@link VPAbstractAction} to create a new document.
 */

@Named
public class NewFile extends VPAbstractAction {

	private static final Namespace NS = Namespace.getNamespace("net.daltelio.io", "file.new");

	@Inject
	private final Dialog dialog = null;
	@Inject
	private final Files files = null;
	@Inject
	private final FileMenu menu = null;
	@Inject
	private final Layer layer = null;
	@Inject
	private final ToolBar tb = null;
	@Inject
	private final History history = null;
	@Inject
	private final KeyframeSlider slider = null;

	@Inject
	private final Config cfg = null;

	@Inject
	private final I8n i8n = null;

	public NewFile() {
		super(I8nTextDefault.NEW, I8nTextDefault.NEW_DESC, false);
	}

	public void actionPerformed(ActionEvent evt) {
		new Thread(new Runnable() {

			// Tries "Document 1", "Document 2" and so on, returning the first title no open tab
			// uses; with tabs "Document 1" and "Document 3" open it returns "Document 2".
			public String findNewTitle() {
				int newDocumentNumber = 0;
				boolean titleFound;
				String newTitle;
				do {
					titleFound = false;
					newDocumentNumber++;
					newTitle = "Document " + newDocumentNumber;
					for (int tabIndex = 0; tabIndex < files.getTabCount(); tabIndex++) {
						if (files.getTitleAt(tabIndex).equals(newTitle)) {
							titleFound = true;
						}
					}
				} while (titleFound);
				return newTitle;
			}

			public void run() {
				try {
					String w = cfg.read(NS, "width");
					String h = cfg.read(NS, "height");
					// A width of 300 and a height of 400 apply when nothing is stored; a stored
					// value that is not an integer makes parseInt throw, ending the run in the
					// catch below.
					int width = 300;
					int height = 400;
					if (w != null) {
						width = Integer.parseInt(w);
					}
					if (h != null) {
						height = Integer.parseInt(h);
					}

					// Both questions are posted before either answer is awaited, and each is
					// prefilled with the stored or default size.
					Future<Integer> widthAsk = dialog.ask(NS, "What width?", width);
					Future<Integer> heightAsk = dialog.ask(NS, "What height?", height);
					Integer documentWidth = widthAsk.get();
					Integer documentHeight = heightAsk.get();
					// A null for either dimension ends the run without creating a document or
					// changing the stored size.
					if (documentHeight == null | documentWidth == null) {
						return;
					}
					DrawArea drawArea = new DrawArea(documentWidth, documentHeight);
					DrawPanel drawPanel = new DrawPanel(findNewTitle(), drawArea, slider);
					VPDocumentNode doc = new VPDocumentNode(drawPanel);

					// The document starts with a NewDocumentHS as its last executed step, built
					// from a VPDocumentROHSDB holding the draw area's dimensions.
					doc.setLastExecutedHistoryStep(new NewDocumentHS(history, new VPDocumentROHSDB(drawArea
							.getDimensions())));

					// The document is added to the files view and made the layer tree's root
					// before the draw area is linked back to it.
					files.addDocument(doc);
					layer.setRoot(doc);
					drawArea.setDocument(doc);

					// The size is saved only after the document is set up, so an exception above
					// leaves the previous defaults in place.
					cfg.write(NS, "width", "" + documentWidth);
					cfg.write(NS, "height", "" + documentHeight);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@PostConstruct
	private void setup() {
		setIcons(IOContributions.NS, ImageKey.get("new"));
		menu.add(this);
		tb.add(this);
	}
}
