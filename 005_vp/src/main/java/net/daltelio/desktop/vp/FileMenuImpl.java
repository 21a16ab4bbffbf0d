/*
 * The File menu bean, an empty JMenu titled File that UserInterfaceImpl puts on the menu bar.
 */
package net.daltelio.desktop.vp;

import javax.inject.Named;
import javax.swing.JMenu;

import net.daltelio.desktop.vp.api.io.FileMenu;

@Named
public class FileMenuImpl extends JMenu implements FileMenu {

	public FileMenuImpl() {
		super("File");
	}
}
