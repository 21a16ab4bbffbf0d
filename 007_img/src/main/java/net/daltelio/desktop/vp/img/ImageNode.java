/*
 * Swing tree node that carries an image element as its user object and allows no children;
 * getParticipant casts that user object back to ImageElement.
 */
package net.daltelio.desktop.vp.img;

import javax.swing.tree.DefaultMutableTreeNode;

import net.daltelio.desktop.vp.api.vpd.DalteLioNode;

/**
 * The layer tree's node of an image.
 */
public class ImageNode extends DefaultMutableTreeNode implements DalteLioNode {

    public ImageNode(ImageElement element) {
        super(element, false);
    }

    @Override
    public ImageElement getParticipant() {
        return (ImageElement) getUserObject();
    }
}
