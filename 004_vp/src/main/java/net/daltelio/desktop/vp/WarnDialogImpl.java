/*
 * Shows pending warnings as buttons stacked under a header label in one modal dialog, and pressing
 * a button dismisses that warning. The dialog lays out its own content pane. Every change to the
 * warning set goes through updateStatus, which shows the dialog at its stored bounds when the
 * first warning arrives, and stores the bounds and hides it after the last one is dismissed. A
 * language change retranslates the label and title.
 */
package net.daltelio.desktop.vp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import net.daltelio.desktop.vp.api.conf.Config;
import net.daltelio.desktop.vp.api.ui.Warn;
import net.daltelio.desktop.vp.i8n.I8n;
import net.daltelio.desktop.vp.i8n.LanguageChangeListener;
import net.daltelio.desktop.vp.ui.ImageKey;
import net.daltelio.desktop.vp.ui.Namespace;
import net.daltelio.desktop.vp.ui.i8n.I8nImageFactory;

@Named
public class WarnDialogImpl extends JDialog implements LayoutManager,
		ActionListener, Warn, LanguageChangeListener {

	private static final int HEADER_HEIGHT = 30;
	private static final Namespace NS_DIALOG_WARNING = Namespace.getNamespace(
			"system.ui", "dialog.warning");
	private static final int BUTTON_HEIGHT = 50;

	private final JLabel label = new JLabel("Warning!");
	/**
	 * Insertion order decides each button's row in layoutContainer.
	 */
	private final Set<JButton> warnings = new LinkedHashSet<>();

	@Inject
	private final Config conf = null;

	public static final Namespace NS = Namespace.getNamespace(
			"net.daltelio", "dialogs");

	@Inject
	private final I8nImageFactory imageFactory = null;

	@Inject
	private final I8n i8n = null;

	/**
	 * The dialog itself is the content pane's layout manager; label and buttons are placed in
	 * layoutContainer.
	 */
	public WarnDialogImpl() {

		setTitle("Warning!");
		setModal(true);
		Container c = getContentPane();
		c.setLayout(this);
		c.add(label);
	}

	public void actionPerformed(ActionEvent e) {
		JButton jb = (JButton) e.getSource();
		getContentPane().remove(jb);
		warnings.remove(jb);
		updateStatus();
	}

	/**
	 * Empty because layoutContainer reads the label and the warning set directly.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void addWarning(String message) {
		JButton warningButton = new JButton(message, imageFactory.get(NS,
				ImageKey.get("warning"), false));
		warningButton.addActionListener(this);
		getContentPane().add(warningButton);
		warnings.add(warningButton);
		updateStatus();
	}

	@Override
	public void changedTo(Locale.LanguageRange lr) {
		label.setText(i8n.getTranslation(I8nDialog.WARN_LABEL));
		setTitle(i8n.getTranslation(I8nDialog.WARN_TITLE));

	}

	/**
	 * The label fills the top 30 pixels across the full width; the button at index 2 goes at y =
	 * 30 + 2 * 50 = 130 with height 50.
	 */
	public void layoutContainer(Container parent) {
		label.setBounds(0, 0, getContentPane().getWidth(), HEADER_HEIGHT);
		int index = -1;
		for (JButton btn : warnings) {
			index = index + 1;
			btn.setBounds(0, HEADER_HEIGHT + index * BUTTON_HEIGHT,
					getContentPane().getWidth(), BUTTON_HEIGHT);
		}

	}

	/**
	 * The content asks for exactly the size the dialog already has.
	 */
	public Dimension minimumLayoutSize(Container parent) {
		return getSize();
	}

	public Dimension preferredLayoutSize(Container parent) {
		return getSize();
	}

	public void removeLayoutComponent(Component comp) {
	}

	private void updateStatus() {
		if (warnings.isEmpty()) {
			if (isVisible()) {
				// Bounds are stored before hiding, so the next first warning reopens the dialog
				// where it was left.
				conf.storeBounds(NS_DIALOG_WARNING, "bounds", getBounds());
				setVisible(false);
			}
			doLayout();
		} else {
			if (!isVisible()) {
				Rectangle loadBounds = conf.loadBounds(NS_DIALOG_WARNING,
						"bounds");
				if (loadBounds == null) {
					loadBounds = new Rectangle(Toolkit.getDefaultToolkit()
							.getScreenSize());
				}
				setBounds(loadBounds);
				// The dialog is modal, so this call blocks the adding thread until the dialog is
				// hidden again.
				setVisible(true);
			}
			doLayout();
		}
	}

}
