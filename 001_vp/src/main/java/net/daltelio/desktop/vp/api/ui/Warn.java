/*
 * Takes warning messages one at a time through addWarning.
 */
package net.daltelio.desktop.vp.api.ui;

public interface Warn {

    void addWarning(String message);
}
