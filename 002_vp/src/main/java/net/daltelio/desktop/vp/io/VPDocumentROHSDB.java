package net.daltelio.desktop.vp.io;

import java.awt.Dimension;
import java.io.Serializable;

/**
 * The data of {@link NewDocumentHS}: the size of the new document.
 */
public class VPDocumentROHSDB implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A null dimension makes toString fail.
     */
    private final Dimension dimension;

    public VPDocumentROHSDB(Dimension dimension) {
        this.dimension = dimension;
    }

    @Override
    public String toString() {
        // For example, a 640 by 480 document shows as 640x480.
        return dimension.width + "x" + dimension.height;
    }
}
