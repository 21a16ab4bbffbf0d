package net.daltelio.desktop.vp.api.vpd;

import javax.swing.tree.MutableTreeNode;

import net.daltelio.desktop.vp.api.ui.MouseParticipant;

/**
 * A node of the layer tree.
 */
public interface DalteLioNode extends MutableTreeNode {

    /**
     * May be any MouseParticipant; DrawArea paints only those that are DrawParticipants.
     */
    MouseParticipant getParticipant();
}
