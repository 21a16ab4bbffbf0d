package net.daltelio.desktop.vp.api.history;

import javax.swing.Action;

/**
 * Runs the step after the current document's last executed one; enabled while there is such a
 * step.
 */
public interface Redo extends Action {
}
