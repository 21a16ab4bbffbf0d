/*
 * The file menu, to which an action is added as a menu item.
 */
package net.daltelio.desktop.vp.api.io;

import javax.swing.Action;
import javax.swing.JMenuItem;

public interface FileMenu {

    JMenuItem add(Action action);
}
