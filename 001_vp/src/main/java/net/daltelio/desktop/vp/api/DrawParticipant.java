package net.daltelio.desktop.vp.api;

import java.awt.Cursor;

import net.daltelio.desktop.vp.api.ui.MouseParticipant;
import net.daltelio.desktop.vp.pd.official.DalteLioGraphics;
import net.daltelio.desktop.vp.pd.official.RelativeKeyframeRecalculator;
import net.daltelio.desktop.vp.pd.official.TechnicalMouseDrag;

/**
 * Something drawn in a document that follows the mouse.
 */
public interface DrawParticipant extends MouseParticipant {

    /**
     * @param drag
     *            the running drag, null when none.
     * @return the cursor to show, null when this participant has none.
     */
    Cursor updateMouse(int x, int y, float docX, float docY, RelativeKeyframeRecalculator recalculator,
            TechnicalMouseDrag drag);

    /**
     * Paints in document pixels.
     */
    void paint(DalteLioGraphics graphics, int width, int height);
}
