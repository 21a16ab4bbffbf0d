/*
 * Names the two warning dialog texts, label and title, which share one namespace for translation
 * lookup.
 */
package net.daltelio.desktop.vp;

import net.daltelio.desktop.vp.i8n.I8nText;
import net.daltelio.desktop.vp.ui.Namespace;

public enum I8nDialog implements I8nText {
	WARN_LABEL, WARN_TITLE;
	private static final Namespace NAMESPACE = Namespace.getNamespace(
			"net.daltelio", "dialogs");

	public Namespace getNamespace() {
		return NAMESPACE;
	}

}
