/*
 * A listener called through notifySlide, which passes no details along.
 */
package net.daltelio.desktop.vp.api.ui.kf.listener;

public interface KeyframeSliderListener {

    void notifySlide();
}
