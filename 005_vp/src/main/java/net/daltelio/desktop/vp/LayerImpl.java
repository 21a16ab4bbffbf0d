/*
 * Layer tree showing the selected document's node tree, with the document as root. Each selection
 * change is gathered into an ordered set of nodes and handed to every injected
 * LayerSelectionListener. Each row is drawn by the default renderer and then given to every
 * LayerItemContribution to adjust, and the root is swapped whenever a document tab is selected.
 */
package net.daltelio.desktop.vp;

import java.awt.Component;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.daltelio.desktop.vp.api.layer.Layer;
import net.daltelio.desktop.vp.api.layer.LayerItemContribution;
import net.daltelio.desktop.vp.api.layer.LayerSelectionListener;
import net.daltelio.desktop.vp.api.ui.DocumentSelectionChangeListener;
import net.daltelio.desktop.vp.api.vpd.DalteLioNode;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;

/**
 * The layer tree: tells every LayerSelectionListener of the selected nodes and lets every
 * LayerItemContribution decorate the rows; shows the selected document.
 */
@Named
public class LayerImpl extends JTree implements Layer, TreeSelectionListener, DocumentSelectionChangeListener {

	@Inject
	private final LayerSelectionListener[] selectionListeners = null;
	@Inject
	private final LayerItemContribution[] contributions = null;

	public LayerImpl() {
		// Starts with no root, so the tree shows nothing until a document is selected.
		super(new DefaultTreeModel(null));
		addTreeSelectionListener(this);
		setCellRenderer(new DefaultTreeCellRenderer() {

			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				// Sets text, icon and colors first, so contributions start from a prepared label
				// and may override them.
				super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
				for (LayerItemContribution contribution : contributions) {
					// Every tree value must be a DalteLioNode, or this cast throws
					// ClassCastException while painting.
					contribution.contribute(this, (DalteLioNode) value, selected, expanded, leaf);
				}
				// The renderer returns itself, so all contributions change the one shared label
				// used for the row being painted.
				return this;
			}
		});
	}

	@Override
	public void setRoot(final DocumentNode root) {
		// Runs on the event thread and waits, since changing the model fires tree events to the
		// UI.
		UserInterfaceImpl.onEventThread(new Runnable() {

			@Override
			public void run() {
				((DefaultTreeModel) getModel()).setRoot(root);
				// Row 0 is the root; expanding it shows the document's elements at once.
				expandRow(0);
			}
		});
	}

	@Override
	public void notifyDocumentSelected(DocumentNode selectedDocument) {
		setRoot(selectedDocument);
	}

	@Override
	public Set<DalteLioNode> getSelection() {
		// LinkedHashSet keeps the order of the selection paths and drops duplicates; the result is
		// empty, not null, when nothing is selected.
		Set<DalteLioNode> selection = new LinkedHashSet<DalteLioNode>();
		TreePath[] paths = getSelectionPaths();
		// getSelectionPaths returns null when nothing is selected.
		if (paths != null) {
			for (TreePath path : paths) {
				selection.add((DalteLioNode) path.getLastPathComponent());
			}
		}
		return selection;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// Clearing the selection fires this as well, so listeners then get an empty set.
		Set<DalteLioNode> selection = getSelection();
		for (LayerSelectionListener listener : selectionListeners) {
			listener.notify(selection);
		}
	}
}
