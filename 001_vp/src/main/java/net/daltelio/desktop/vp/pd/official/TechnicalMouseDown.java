package net.daltelio.desktop.vp.pd.official;

import java.awt.event.MouseEvent;

/**
 * Where and when the left button went down, in panel pixels.
 */
public class TechnicalMouseDown {

    private final long since;
    private final int x;
    private final int y;

    public TechnicalMouseDown(MouseEvent event) {
        // Wall-clock milliseconds taken at construction, not the event's own timestamp.
        since = System.currentTimeMillis();
        // Relative to the component that received the event.
        x = event.getX();
        y = event.getY();
    }

    public long getSince() {
        return since;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
