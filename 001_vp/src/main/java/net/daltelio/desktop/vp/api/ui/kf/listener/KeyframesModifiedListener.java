/*
 * A listener called through notifyKeyframesChanged, which passes no details along.
 */
package net.daltelio.desktop.vp.api.ui.kf.listener;

public interface KeyframesModifiedListener {

    void notifyKeyframesChanged();
}
