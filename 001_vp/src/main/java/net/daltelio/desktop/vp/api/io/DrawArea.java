/*
 * Serves as a document's page: paint fills the given size with white, then paints each child of
 * the document whose participant is a DrawParticipant, in child order, so later children land on
 * top. updateMouse asks the same children in reverse, topmost first, and returns the first cursor
 * offered. With no document set, the page stays blank and offers no cursor.
 */
package net.daltelio.desktop.vp.api.io;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import net.daltelio.desktop.vp.api.DrawParticipant;
import net.daltelio.desktop.vp.api.ui.MouseParticipant;
import net.daltelio.desktop.vp.api.vpd.DalteLioNode;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;
import net.daltelio.desktop.vp.exception.IllegalHeightException;
import net.daltelio.desktop.vp.exception.IllegalWidthException;
import net.daltelio.desktop.vp.pd.official.DalteLioGraphics;
import net.daltelio.desktop.vp.pd.official.RelativeKeyframeRecalculator;
import net.daltelio.desktop.vp.pd.official.TechnicalMouseDrag;

/**
 * The page of a document: paints the elements of its document and hands them the mouse.
 */
public class DrawArea implements DrawParticipant {

    private final Dimension dimensions;
    private DocumentNode document;

    /**
     * Both sides must be at least 1 pixel; 0 or a negative value is rejected with the matching
     * exception.
     */
    public DrawArea(int width, int height) {
        if (width < 1) {
            throw new IllegalWidthException(width);
        }
        if (height < 1) {
            throw new IllegalHeightException(height);
        }
        dimensions = new Dimension(width, height);
    }

    public Dimension getDimensions() {
        // Returns a copy, so callers cannot resize the page through the returned Dimension.
        return new Dimension(dimensions);
    }

    /**
     * The page is opaque white.
     */
    public boolean opacity() {
        return false;
    }

    @Override
    public void paint(DalteLioGraphics graphics, int width, int height) {
        graphics.setColor(Color.WHITE);
        // Filling the whole given area first covers whatever was painted before, since the
        // elements then draw over it.
        graphics.fillRect(0, 0, width, height);
        for (DrawParticipant element : getElements()) {
            element.paint(graphics, width, height);
        }
    }

    /**
     * Nothing of the page is drawn outside of it.
     */
    public void paintOutside(DalteLioGraphics graphics, RelativeKeyframeRecalculator recalculator, int width,
            int height) {
    }

    /**
     * The topmost element that shows a cursor takes the mouse.
     */
    @Override
    public Cursor updateMouse(int x, int y, float docX, float docY, RelativeKeyframeRecalculator recalculator,
            TechnicalMouseDrag drag) {
        List<DrawParticipant> elements = getElements();
        // getElements builds a fresh list on each call, so reversing it here does not disturb the
        // order paint uses.
        Collections.reverse(elements);
        for (DrawParticipant element : elements) {
            Cursor cursor = element.updateMouse(x, y, docX, docY, recalculator, drag);
            if (cursor != null) {
                return cursor;
            }
        }
        return null;
    }

    private List<DrawParticipant> getElements() {
        List<DrawParticipant> elements = new ArrayList<DrawParticipant>();
        if (document != null) {
            for (Enumeration<?> children = document.children(); children.hasMoreElements();) {
                // Each child is cast to DalteLioNode; a child whose participant is not a
                // DrawParticipant, or is null, is skipped.
                MouseParticipant participant = ((DalteLioNode) children.nextElement()).getParticipant();
                if (participant instanceof DrawParticipant) {
                    elements.add((DrawParticipant) participant);
                }
            }
        }
        return elements;
    }

    public DocumentNode getDocument() {
        return document;
    }

    public void setDocument(DocumentNode document) {
        this.document = document;
    }
}
