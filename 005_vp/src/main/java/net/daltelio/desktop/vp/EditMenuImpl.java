/*
 * The Edit menu bean, an empty JMenu titled Edit that UserInterfaceImpl puts on the menu bar.
 */
package net.daltelio.desktop.vp;

import javax.inject.Named;
import javax.swing.JMenu;

import net.daltelio.desktop.vp.api.EditMenu;

@Named
public class EditMenuImpl extends JMenu implements EditMenu {

	public EditMenuImpl() {
		super("Edit");
	}
}
