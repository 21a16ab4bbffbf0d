/*
 * Swing panel that shows a document at a chosen zoom, centred when it fits and scrollable when it
 * does not. A custom layout places the scrollbars and zoom box and computes drawTargetX/Y, the
 * panel position of the document's top-left corner. paintComponent draws the scaled document there
 * and overlays what the draw area paints outside it. The mouse listener reads drawTargetX/Y and
 * the zoom to map pointer positions, and key bindings forward Alt, Shift and Ctrl state to it.
 * Scrolling and zoom changes re-run layout and repaint.
 */
package net.daltelio.desktop.vp.pd.official;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.UIManager;

import net.daltelio.desktop.vp.api.io.DrawArea;
import net.daltelio.desktop.vp.api.ui.KeyframeSlider;
import net.daltelio.desktop.vp.system.LayoutAdapter;

public class DrawPanel extends JPanel implements ItemListener, AdjustmentListener {

    private final DrawArea drawArea;
    private String title;
    private final JScrollBar vert = new JScrollBar(JScrollBar.VERTICAL);
    private final JScrollBar hor = new JScrollBar(JScrollBar.HORIZONTAL);
    private final DefaultComboBoxModel<Integer> zoomModel = new DefaultComboBoxModel<>();
    private final JComboBox<Integer> zoom = new JComboBox<Integer>(zoomModel);
    /**
     * Document origin in panel pixels, set by each layout run and read directly by the mouse
     * listener.
     */
    int drawTargetX, drawTargetY;
    /**
     * Null until the user picks a zoom; getZoomPercent falls back to the default then.
     */
    ZoomPercent zoomPercent;
    private final KeyframeSlider slider;

    public DrawPanel(String title, DrawArea drawArea, KeyframeSlider slider) {

        this.slider = slider;

        // Zoom steps: 10 to 190 by 10, 200 to 900 by 100, 1000 to 9000 by 1000, 36 entries in all.
        for (int percent = 10; percent < 200; percent += 10)
            zoomModel.addElement(percent);
        for (int percent = 200; percent < 1000; percent += 100)
            zoomModel.addElement(percent);
        for (int percent = 1000; percent < 10000; percent += 1000)
            zoomModel.addElement(percent);
        // Index 9 is 100 percent; it is chosen before the item listener is added, so zoomPercent
        // stays null.
        zoom.setSelectedIndex(9);
        this.title = title;
        this.drawArea = Objects.requireNonNull(drawArea);
        add(vert);
        vert.addAdjustmentListener(this);
        add(hor);
        hor.addAdjustmentListener(this);
        add(zoom);
        zoom.addItemListener(this);
        // One listener instance serves the mouse events and the key actions below, so both see the
        // same drag state.
        MouseListenerImplementation l = new MouseListenerImplementation(this, slider);
        addMouseMotionListener(l);
        addMouseListener(l);
        // Needed because the bindings use the panel's default when-focused input map.
        setFocusable(true);

        // Each modifier gets a press and a release binding so the listener can track whether it is
        // held.
        ActionBinding altDown = new ActionBinding(true, KeyEvent.VK_ALT, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent event) {
                l.setAltDown(true);
            }
        });
        altDown.bind(this);
        ActionBinding altUp = new ActionBinding(false, KeyEvent.VK_ALT, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent event) {
                l.setAltDown(false);
            }
        });
        altUp.bind(this);

        ActionBinding shiftDown = new ActionBinding(true, KeyEvent.VK_SHIFT, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent event) {
                l.setShiftDown(true);
            }
        });
        shiftDown.bind(this);

        ActionBinding shiftUp = new ActionBinding(false, KeyEvent.VK_SHIFT, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                l.setShiftDown(false);
            }
        });
        shiftUp.bind(this);

        ActionBinding ctrlDown = new ActionBinding(true, KeyEvent.VK_CONTROL, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent event) {
                l.setControlDown(true);
            }
        });
        ctrlDown.bind(this);

        ActionBinding ctrlUp = new ActionBinding(false, KeyEvent.VK_CONTROL, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent event) {
                l.setControlDown(false);
            }
        });
        ctrlUp.bind(this);

        // Runs on resize and on each scroll or zoom change through doLayout, and is the only place
        // drawTargetX/Y are assigned.
        setLayout(new LayoutAdapter() {

            @Override
            public void layoutContainer(Container parent) {
                int w = getWidth();
                int h = getHeight();
                // The vertical bar and the bottom strip are 20 pixels; the zoom box takes 70
                // pixels at the bottom right.
                int scrollBottomHeight = 20;
                int scrollRightWidth = 20;
                int zoomWidth = 70;
                vert.setBounds(w - scrollRightWidth, 0, scrollRightWidth, h - scrollBottomHeight);
                hor.setBounds(0, h - scrollBottomHeight, w - zoomWidth, scrollBottomHeight);
                zoom.setBounds(w - zoomWidth, h - scrollBottomHeight, zoomWidth, scrollBottomHeight);
                int percent = getZoomPercent().getPercent();
                Dimension pixelsize = drawArea.getDimensions();
                // A 640 by 480 document at 150 percent is drawn 960 by 720.
                double drawWidth = pixelsize.width / 100. * percent;
                double drawHeight = pixelsize.height / 100. * percent;

                // The viewport is the area left of the vertical bar and above the bottom strip; a
                // scrollbar is enabled only when the scaled document overflows it.
                int viewportWidth = w - scrollRightWidth;
                int viewportHeight = h - scrollBottomHeight;
                boolean tooWide = viewportWidth < drawWidth;
                boolean tooHeight = viewportHeight < drawHeight;
                vert.setEnabled(tooHeight);
                hor.setEnabled(tooWide);

                int halfInvisiblePixelX = 0;
                if (tooWide) {
                    // The scroll range is the hidden overflow. For example, 1200 drawn in a 980
                    // viewport hides 220, giving values of 0 to 220 (the maximum adds the visible
                    // amount). Halving then doubling drops one pixel when the overflow is odd.
                    halfInvisiblePixelX = (int) ((drawWidth - viewportWidth) / 2);
                }

                hor.setMinimum(0);
                hor.setMaximum(halfInvisiblePixelX * 2 + hor.getVisibleAmount());

                int halfInvisiblePixelY = 0;
                // Same overflow rule as the horizontal axis.
                if (tooHeight) {
                    halfInvisiblePixelY = (int) ((drawHeight - viewportHeight) / 2);
                }

                vert.setMinimum(0);
                vert.setMaximum(halfInvisiblePixelY * 2 + vert.getVisibleAmount());

                // On overflow the document shifts by the scroll value; otherwise it is centred,
                // e.g. 400 wide in a 980 viewport starts at (980 - 400) / 2 = 290.
                if (tooWide) {
                    drawTargetX = -hor.getValue();
                } else {
                    drawTargetX = (int) ((viewportWidth - drawWidth) / 2.0);
                }
                if (tooHeight) {
                    drawTargetY = -vert.getValue();
                } else {
                    drawTargetY = (int) ((viewportHeight - drawHeight) / 2.0);
                }

            }

        });

    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent event) {
        // Layout recomputes drawTargetX/Y from the new scroll value before the repaint uses them.
        doLayout();
        repaint();
    }

    public DrawArea getDrawArea() {
        return drawArea;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Never returns null, so callers need no check.
     */
    public ZoomPercent getZoomPercent() {
        if (zoomPercent == null) {
            return ZoomPercent.DEFAULT;
        } else
            return zoomPercent;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {

        // JComboBox sends both a deselect and a select event here; the percent check skips
        // creating a new object when the value is unchanged.
        int v = (Integer) zoom.getSelectedItem();
        if (zoomPercent == null || zoomPercent.getPercent() != v) {
            zoomPercent = new ZoomPercent(v);
        }

        doLayout();
        repaint();

    }

    @Override
    protected void paintComponent(Graphics graph) {
        // The grey fill shows wherever the document and overlay leave the panel uncovered.
        graph.setColor(Color.lightGray);
        graph.fillRect(0, 0, getWidth(), getHeight());
        Dimension documentSize = drawArea.getDimensions();
        // The document is rendered at its own pixel size, with alpha only when the draw area
        // reports opacity; scaling happens later in drawImage.
        int layerType = drawArea.opacity() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        BufferedImage pixelImage = new BufferedImage(documentSize.width, documentSize.height, layerType);
        DalteLioGraphics pixelGraphics = new DalteLioGraphics(pixelImage);
        if (layerType == BufferedImage.TYPE_INT_ARGB) {
            pixelGraphics.setColor(new Color(0, 0, 0, 0));
            pixelGraphics.fillRect(0, 0, documentSize.width, documentSize.height);
        }

        drawArea.paint(pixelGraphics, documentSize.width, documentSize.height);
        // A panel-sized transparent image receives what the draw area paints outside the document,
        // given a recalculator built from the current target, size, zoom and slider time.
        BufferedImage outer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        DalteLioGraphics outerGraphics = new DalteLioGraphics(outer);
        RelativeKeyframeRecalculator recalculator = new RelativeKeyframeRecalculator(drawTargetX, drawTargetY,
                documentSize.width, documentSize.height, getZoomPercent(), slider.getTime(), drawArea.getDocument());
        drawArea.paintOutside(outerGraphics, recalculator, documentSize.width, documentSize.height);
        // White becomes the colour of the cut lines.
        graph.setColor(Color.white);

        // Same scaling as the layout, truncated to int.
        int scaledDocumentWidth = (int) (documentSize.getWidth() / 100. * getZoomPercent().getPercent());
        int scaledDocumentHeight = (int) (documentSize.getHeight() / 100. * getZoomPercent().getPercent());
        // Order matters: cut lines first, then the scaled document, then the outside overlay on
        // top, and last the focus frame.
        paintCutLines(graph, scaledDocumentWidth, scaledDocumentHeight);
        graph.drawImage(pixelImage, drawTargetX, drawTargetY, scaledDocumentWidth, scaledDocumentHeight, null);
        graph.drawImage(outer, 0, 0, null);
        if (hasFocus()) {
            Color color = (Color) UIManager.get("Button.focus");
            graph.setColor(color);
            graph.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
        }
    }

    /**
     * Draws crop marks at the four corners of the scaled document: one horizontal and one vertical
     * 15-pixel line per corner, running from 20 to 5 pixels outside the edge, eight lines in all.
     */
    public void paintCutLines(Graphics graph, int scaledDocumentWidth, int scaledDocumentHeight) {
        graph.drawLine(drawTargetX - 20, drawTargetY, drawTargetX - 5, drawTargetY);
        graph.drawLine(drawTargetX, drawTargetY - 20, drawTargetX, drawTargetY - 5);
        graph.drawLine(drawTargetX - 20, drawTargetY + scaledDocumentHeight, drawTargetX - 5,
                drawTargetY + scaledDocumentHeight);
        graph.drawLine(drawTargetX, drawTargetY + scaledDocumentHeight + 5, drawTargetX,
                drawTargetY + scaledDocumentHeight + 20);
        graph.drawLine(drawTargetX + scaledDocumentWidth + 5, drawTargetY, drawTargetX + scaledDocumentWidth + 20,
                drawTargetY);
        graph.drawLine(drawTargetX + scaledDocumentWidth + 5, drawTargetY + scaledDocumentHeight,
                drawTargetX + scaledDocumentWidth + 20, drawTargetY + scaledDocumentHeight);

        graph.drawLine(drawTargetX + scaledDocumentWidth, drawTargetY - 20, drawTargetX + scaledDocumentWidth,
                drawTargetY - 5);
        graph.drawLine(drawTargetX + scaledDocumentWidth, drawTargetY + scaledDocumentHeight + 5,
                drawTargetX + scaledDocumentWidth, drawTargetY + scaledDocumentHeight + 20);
    }

    @Override
    protected void processFocusEvent(FocusEvent e) {
        // Repaints on focus gain and loss so the focus frame appears or disappears.
        super.processFocusEvent(e);
        repaint();
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
