package net.daltelio.desktop.vp.api.ui;

import net.daltelio.desktop.vp.api.Moment;
import net.daltelio.desktop.vp.api.ui.kf.Keyframe;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;

/**
 * The time of the selected document.
 */
public interface KeyframeSlider {

    Moment getTime();

    /**
     * Declares IndexOutOfBoundsException, so a time the slider cannot show may be refused.
     */
    void setTime(Moment position) throws IndexOutOfBoundsException;

    DocumentNode getDocument();

    Moment getMaximumTime();

    Moment getMinimumTime();

    /**
     * @return the keyframe at exactly the current time, null when none.
     */
    Keyframe getCurrentKeyframe();

    /**
     * Tells the slider that the document's keyframes have grown.
     */
    void notifyIncommingKeyframes();
}
