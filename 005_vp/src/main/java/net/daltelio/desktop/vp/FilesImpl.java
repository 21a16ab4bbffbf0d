/*
 * Tabbed pane of the open documents that keeps a list parallel to its tabs, so a tab index also
 * indexes the list. Adding a document adds both and selects its tab; each selection change goes to
 * every injected DocumentSelectionChangeListener, the layer tree among them. A file change
 * retitles the panel and its tab, and a slider move repaints.
 */
package net.daltelio.desktop.vp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.daltelio.desktop.vp.api.io.Files;
import net.daltelio.desktop.vp.api.ui.DocumentSelectionChangeListener;
import net.daltelio.desktop.vp.api.ui.FileChangedListener;
import net.daltelio.desktop.vp.api.ui.kf.listener.KeyframeSliderListener;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;
import net.daltelio.desktop.vp.io.VPDocumentNode;

/**
 * The document tabs; tells every DocumentSelectionChangeListener of the selected document, and
 * shows the document again when the keyframe slider moves.
 */
@Named
public class FilesImpl extends JTabbedPane implements Files, FileChangedListener, ChangeListener,
		KeyframeSliderListener {

	@Inject
	private final DocumentSelectionChangeListener[] listeners = null;

	/**
	 * addDocument adds an entry and a tab together, so index i of both stands for the same
	 * document.
	 */
	private final List<VPDocumentNode> documents = new ArrayList<VPDocumentNode>();

	public FilesImpl() {
		addChangeListener(this);
	}

	@Override
	public void addDocument(final DocumentNode document) {
		// Swing components are changed on the event thread; onEventThread also waits, so the tab
		// exists when addDocument returns.
		UserInterfaceImpl.onEventThread(new Runnable() {

			@Override
			public void run() {
				VPDocumentNode node = (VPDocumentNode) document;
				// Added before addTab, because adding the first tab selects it and calls
				// stateChanged, which reads the list at that index.
				documents.add(node);
				addTab(node.getDrawPanel().getTitle(), node.getDrawPanel());
				setSelectedComponent(node.getDrawPanel());
			}
		});
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		int index = getSelectedIndex();
		// -1 means no tab is selected, so nothing is sent.
		if (index >= 0) {
			for (DocumentSelectionChangeListener listener : listeners) {
				listener.notifyDocumentSelected(documents.get(index));
			}
		}
	}

	@Override
	public void notifySlide() {
		repaint();
	}

	@Override
	public void fileChanged(final DocumentNode document, final File file) {
		UserInterfaceImpl.onEventThread(new Runnable() {

			@Override
			public void run() {
				VPDocumentNode node = (VPDocumentNode) document;
				node.getDrawPanel().setTitle(file.getName());
				// The list gives the tab index; a document never added gives -1, which setTitleAt
				// rejects with IndexOutOfBoundsException.
				setTitleAt(documents.indexOf(node), file.getName());
			}
		});
	}
}
