/*
 * A page element built from encoded image bytes. It decodes them on first use into a cached image,
 * paints that image at (x, y), and follows a mouse drag that began on it. The name, bytes and
 * position are serialized, while the decoded image and the drag state are transient and rebuilt
 * when next needed.
 */
package net.daltelio.desktop.vp.img;

import java.awt.Cursor;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import net.daltelio.desktop.vp.api.DrawParticipant;
import net.daltelio.desktop.vp.api.ui.kf.Animated;
import net.daltelio.desktop.vp.api.ui.kf.Keyframer;
import net.daltelio.desktop.vp.pd.official.DalteLioGraphics;
import net.daltelio.desktop.vp.pd.official.RelativeKeyframeRecalculator;
import net.daltelio.desktop.vp.pd.official.TechnicalMouseDown;
import net.daltelio.desktop.vp.pd.official.TechnicalMouseDrag;

/**
 * A PNG image on the page at (x, y), moved by dragging it; saved with its PNG data.
 */
public class ImageElement implements Keyframer, DrawParticipant, Serializable {

    private static final long serialVersionUID = 1L;

    @Animated
    private int x;
    @Animated
    private int y;

    private final String name;
    private final byte[] png;

    private transient BufferedImage image;
    /** The press of the drag seen last, and whether it grabbed this image and from where. */
    private transient TechnicalMouseDown down;
    private transient boolean grabbed;
    private transient int grabX, grabY;

    /**
     * @throws IOException
     *             when the data is no image.
     */
    public ImageElement(String name, byte[] png) throws IOException {
        this.name = name;
        this.png = png;
        // Decoding here rejects bytes that ImageIO cannot read, because ImageIO.read returns null
        // for an unknown format and that null becomes the checked IOException.
        if (image() == null) {
            throw new IOException(name + " is no image");
        }
    }

    private BufferedImage image() {
        // The transient cache is null after deserialization, so the first later caller decodes the
        // bytes again.
        if (image == null) {
            try {
                image = ImageIO.read(new ByteArrayInputStream(png));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return image;
    }

    private boolean contains(float docX, float docY) {
        // Bounds are half-open: with x = 10 and width 20, docX 10 is inside and docX 30 is
        // outside.
        return docX >= x && docY >= y && docX < x + image().getWidth() && docY < y + image().getHeight();
    }

    @Override
    public void paint(DalteLioGraphics graphics, int width, int height) {
        graphics.drawImage(image(), x, y);
    }

    @Override
    public Cursor updateMouse(int panelX, int panelY, float docX, float docY,
            RelativeKeyframeRecalculator recalculator, TechnicalMouseDrag drag) {
        if (drag == null) {
            return contains(docX, docY) ? Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR) : null;
        }
        float downX = recalculator.toDocumentX(drag.getDown().getX());
        float downY = recalculator.toDocumentY(drag.getDown().getY());
        // A new press object marks a new drag, so the grab decision and the start position are
        // taken once per press, not on every move.
        if (drag.getDown() != down) {
            down = drag.getDown();
            grabbed = contains(downX, downY);
            grabX = x;
            grabY = y;
        }
        if (!grabbed) {
            return null;
        }
        // The offset comes from the press point and the position at press time, not from summed
        // moves. Pressing at 100 and moving to 112.6 with grabX 40 gives x = 40 + round(12.6) =
        // 53.
        x = grabX + Math.round(docX - downX);
        y = grabY + Math.round(docY - downY);
        return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    }

    @Override
    public String toString() {
        return name;
    }
}
