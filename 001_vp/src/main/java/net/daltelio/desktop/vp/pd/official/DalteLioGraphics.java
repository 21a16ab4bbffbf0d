/*
 * Paints onto a buffered image through one Graphics2D created from it, so the colour set by
 * setColor carries over to the following fills.
 */
package net.daltelio.desktop.vp.pd.official;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Paints onto an image.
 */
public class DalteLioGraphics {

    private final Graphics2D graphics;

    public DalteLioGraphics(BufferedImage image) {
        graphics = image.createGraphics();
    }

    public void setColor(Color color) {
        graphics.setColor(color);
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public void drawImage(Image image, int x, int y) {
        // Draws the image at its own size, with no image observer.
        graphics.drawImage(image, x, y, null);
    }
}
