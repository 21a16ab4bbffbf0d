/*
 * A Swing slider that also serves as the document's keyframe slider.
 */
package net.daltelio.desktop.vp.api.ui;

import javax.swing.JSlider;

public abstract class KeyframerSlider extends JSlider implements KeyframeSlider {
}
