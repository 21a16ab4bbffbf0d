/*
 * Toolbar bean, an empty JToolBar that UserInterfaceImpl places at the top of its north area.
 */
package net.daltelio.desktop.vp;

import javax.inject.Named;
import javax.swing.JToolBar;

import net.daltelio.desktop.vp.api.ui.ToolBar;

@Named
public class ToolBarImpl extends JToolBar implements ToolBar {
}
