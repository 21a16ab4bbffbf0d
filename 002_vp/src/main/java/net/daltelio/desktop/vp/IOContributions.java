/*
 * Supplies the document icon for tree-view labels. The icon is fetched from the image factory
 * under the io namespace on each language change and applied only to labels whose node is a
 * VPDocumentNode. NS also serves as the icon namespace for the other IO actions.
 */
package net.daltelio.desktop.vp;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.Icon;
import javax.swing.JLabel;

import net.daltelio.desktop.vp.api.layer.LayerItemContribution;
import net.daltelio.desktop.vp.api.vpd.DalteLioNode;
import net.daltelio.desktop.vp.i8n.LanguageChangeListener;
import net.daltelio.desktop.vp.io.VPDocumentNode;
import net.daltelio.desktop.vp.ui.ImageKey;
import net.daltelio.desktop.vp.ui.Namespace;
import net.daltelio.desktop.vp.ui.i8n.I8nImageFactory;

/**
 * Provides the icon for the document nodes in the tree-view.
 */
@Named
public class IOContributions implements LayerItemContribution, LanguageChangeListener {

	public static final Namespace NS = Namespace.getNamespace("net.daltelio", "io");

	@Inject
	private final I8nImageFactory imageFactory = null;

	private Icon docImage;

	/**
	 * docImage stays null until the first language change, so labels decorated before then get a
	 * null icon.
	 */
	public void changedTo(Locale.LanguageRange lr) {
		docImage = imageFactory.get(NS, ImageKey.get("document"), true);
	}

	public void contribute(JLabel decorationLabel, DalteLioNode value, boolean selected, boolean expanded,
			boolean leaf) {
		// Labels for other node types keep whatever icon they already had.
		if (value instanceof VPDocumentNode) {
			decorationLabel.setIcon(docImage);
		}
	}
}
