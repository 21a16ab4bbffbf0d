/*
 * Turns mouse and modifier-key input on a DrawPanel into updateMouse calls on its draw area, with
 * document-relative coordinates and the current drag. A left press records a press object; more
 * than 40 ms later, further events create or update a drag object, and release clears both.
 * DrawPanel's key bindings call the set…Down methods, which refresh an active drag without mouse
 * motion.
 */
package net.daltelio.desktop.vp.pd.official;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import net.daltelio.desktop.vp.api.DrawParticipant;
import net.daltelio.desktop.vp.api.ui.KeyframeSlider;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;

public class MouseListenerImplementation implements MouseMotionListener, MouseListener {

    private static final int LMB = InputEvent.getMaskForButton(MouseEvent.BUTTON1);
    private final DrawPanel drawPanel;
    private TechnicalMouseDown down = null;
    private TechnicalMouseDrag drag = null;
    private final KeyframeSlider slider;
    private boolean altDown;

    public MouseListenerImplementation(DrawPanel drawPanel, KeyframeSlider slider) {
        this.drawPanel = drawPanel;
        this.slider = slider;
    }

    private void createOrUpdateDragging(MouseEvent event) {
        if (down != null) {
            // A drag starts only after more than 40 ms beyond the time getSince reports, so a
            // click shorter than that gives no drag.
            boolean isDragging = down.getSince() + 40 < System.currentTimeMillis();
            if (isDragging) {
                if (drag == null) {
                    drag = new TechnicalMouseDrag(down, event);
                } else if (!drag.hasSameTechnicalPositionAndKeys(event)) {
                    drag.updateTechnicalPositionAndKeys(event);
                }
            }
        } else
            drag = null;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        // Drags and plain moves take the same path; the drag state tells them apart.
        mouseMoved(event);
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        updatePaintParticipants(event);
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // Focus lets the panel's when-focused key bindings deliver modifier changes during the
        // drag.
        drawPanel.grabFocus();
        boolean lmb = event.getButton() == MouseEvent.BUTTON1;
        // Only the left button starts a press, and a press already held is kept rather than
        // replaced.
        if (lmb & down == null) {
            down = new TechnicalMouseDown(event);
        }
        updatePaintParticipants(event);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // With the press cleared, createOrUpdateDragging also drops the drag, so the release
        // reaches the draw area with a null drag.
        if (down != null) {
            down = null;
        }
        updatePaintParticipants(event);
    }

    /**
     * Acts only during a drag and only when the key state changes, re-sending the drag's last
     * position.
     */
    public void setAltDown(boolean altDown) {
        TechnicalMouseDrag myDrag = drag;
        if (myDrag != null && myDrag.isAltDown() != altDown) {
            myDrag.updateAltKey(altDown);
            updatePaintParticipants(myDrag.getX(), myDrag.getY());
        }
    }

    public void setControlDown(boolean ctrlDown) {
        TechnicalMouseDrag myDrag = drag;
        if (myDrag != null && myDrag.isControlDown() != ctrlDown) {
            myDrag.updateCtrlKey(ctrlDown);
            updatePaintParticipants(myDrag.getX(), myDrag.getY());
        }
    }

    public void setShiftDown(boolean shiftDown) {
        TechnicalMouseDrag myDrag = drag;
        if (myDrag != null && myDrag.isShiftDown() != shiftDown) {
            myDrag.updateShiftKey(shiftDown);
            updatePaintParticipants(myDrag.getX(), myDrag.getY());
        }
    }

    public void updatePaintParticipants(int posX, int posY) {
        DrawParticipant drawParticipant = drawPanel.getDrawArea();
        DocumentNode doc = slider.getDocument();
        Dimension drawDim = drawPanel.getDrawArea().getDimensions();
        int targetX = drawPanel.drawTargetX;
        int targetY = drawPanel.drawTargetY;
        ZoomPercent zoom = drawPanel.getZoomPercent();
        RelativeKeyframeRecalculator rec = new RelativeKeyframeRecalculator(targetX, targetY, drawDim.width,
                drawDim.height, zoom, slider.getTime(), doc);

        // Panel to document coordinates: pointer x 350, target 290, zoom 200 gives (350 - 290) /
        // 200 * 100 = 30.
        float docRelX = (posX - (float) targetX) / zoom.getPercent() * 100;
        float docRelY = (posY - (float) targetY) / zoom.getPercent() * 100;
        Cursor cur = drawParticipant.updateMouse(posX, posY, docRelX, docRelY, rec, drag);
        Cursor old = drawPanel.getCursor();
        // As in AWT, a null cursor falls back to the parent's cursor.
        drawPanel.setCursor(cur);
        if (cur != null || cur != old) {
            drawPanel.repaint();
        }
    }

    public void updatePaintParticipants(MouseEvent event) {
        // Drag state is updated first so the draw area sees it for this same event.
        createOrUpdateDragging(event);
        updatePaintParticipants(event.getX(), event.getY());
    }

}
