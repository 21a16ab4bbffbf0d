/*
 * The edit menu, to which an action is added as a menu item.
 */
package net.daltelio.desktop.vp.api;

import javax.swing.Action;
import javax.swing.JMenuItem;

public interface EditMenu {

    JMenuItem add(Action action);
}
