package net.daltelio.desktop.vp.pd.official;

import net.daltelio.desktop.vp.api.Moment;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;

/**
 * Where the document is shown on the draw panel: turns panel positions into document pixels. Of what
 * the callers hand in, the document's size, the time and the document are not needed for that.
 */
public class RelativeKeyframeRecalculator {

    private final int targetX;
    private final int targetY;
    private final ZoomPercent zoom;

    public RelativeKeyframeRecalculator(int targetX, int targetY, int documentWidth, int documentHeight,
            ZoomPercent zoom, Moment moment, DocumentNode document) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.zoom = zoom;
    }

    public float toDocumentX(int panelX) {
        // Subtracts where the document starts on the panel, then undoes the zoom. At 200 percent,
        // panel x 250 with targetX 50 gives document x 100. A zoom of 0 yields infinity or NaN,
        // not an exception.
        return (panelX - (float) targetX) / zoom.getPercent() * 100;
    }

    public float toDocumentY(int panelY) {
        return (panelY - (float) targetY) / zoom.getPercent() * 100;
    }
}
