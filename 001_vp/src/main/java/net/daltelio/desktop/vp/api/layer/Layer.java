package net.daltelio.desktop.vp.api.layer;

import java.util.Set;

import net.daltelio.desktop.vp.api.vpd.DalteLioNode;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;

/**
 * The tree of a document's nodes.
 */
public interface Layer {

    /**
     * The given document node becomes the tree's root.
     */
    void setRoot(DocumentNode root);

    Set<DalteLioNode> getSelection();
}
