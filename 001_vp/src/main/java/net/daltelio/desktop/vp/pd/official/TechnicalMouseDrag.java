/*
 * Tracks a drag from the press it started with: the position and the alt, control and shift states
 * are copied from each mouse event, and the three key states can also be set one by one through
 * their update methods.
 */
package net.daltelio.desktop.vp.pd.official;

import java.awt.event.MouseEvent;

/**
 * A running drag: where it started, where the mouse is and which modifier keys are down.
 */
public class TechnicalMouseDrag {

    private final TechnicalMouseDown down;
    private int x;
    private int y;
    private boolean altDown;
    private boolean controlDown;
    private boolean shiftDown;

    public TechnicalMouseDrag(TechnicalMouseDown down, MouseEvent event) {
        this.down = down;
        // The constructor reuses the update method, so the fields start from the event the drag
        // began with.
        updateTechnicalPositionAndKeys(event);
    }

    public TechnicalMouseDown getDown() {
        return down;
    }

    /** Where the mouse is, in panel pixels; outside the panel too while the drag goes on. */
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Lets a caller skip an event that changes neither the position nor any of the three keys.
     */
    public boolean hasSameTechnicalPositionAndKeys(MouseEvent event) {
        return x == event.getX() && y == event.getY() && altDown == event.isAltDown()
                && controlDown == event.isControlDown() && shiftDown == event.isShiftDown();
    }

    public void updateTechnicalPositionAndKeys(MouseEvent event) {
        x = event.getX();
        y = event.getY();
        altDown = event.isAltDown();
        controlDown = event.isControlDown();
        shiftDown = event.isShiftDown();
    }

    public boolean isAltDown() {
        return altDown;
    }

    public void updateAltKey(boolean altDown) {
        this.altDown = altDown;
    }

    public boolean isControlDown() {
        return controlDown;
    }

    public void updateCtrlKey(boolean controlDown) {
        this.controlDown = controlDown;
    }

    public boolean isShiftDown() {
        return shiftDown;
    }

    public void updateShiftKey(boolean shiftDown) {
        this.shiftDown = shiftDown;
    }
}
