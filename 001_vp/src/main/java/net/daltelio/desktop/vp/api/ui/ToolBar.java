/*
 * The tool bar, to which an action is added as a button.
 */
package net.daltelio.desktop.vp.api.ui;

import javax.swing.Action;
import javax.swing.JButton;

public interface ToolBar {

    JButton add(Action action);
}
