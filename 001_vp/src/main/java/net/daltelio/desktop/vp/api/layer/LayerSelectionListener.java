/*
 * Is told the set of nodes selected in the layer tree.
 */
package net.daltelio.desktop.vp.api.layer;

import java.util.Set;

import net.daltelio.desktop.vp.api.vpd.DalteLioNode;

public interface LayerSelectionListener {

    void notify(Set<DalteLioNode> selection);
}
