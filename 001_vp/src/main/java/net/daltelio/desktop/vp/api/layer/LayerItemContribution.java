package net.daltelio.desktop.vp.api.layer;

import javax.swing.JLabel;

import net.daltelio.desktop.vp.api.vpd.DalteLioNode;

/**
 * Decorates the label of a row of the layer tree.
 */
public interface LayerItemContribution {

    /**
     * Changes decorationLabel in place; the flags describe the row being drawn.
     */
    void contribute(JLabel decorationLabel, DalteLioNode value, boolean selected, boolean expanded, boolean leaf);
}
