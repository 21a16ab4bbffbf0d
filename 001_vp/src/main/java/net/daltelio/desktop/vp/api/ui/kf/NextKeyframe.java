package net.daltelio.desktop.vp.api.ui.kf;

import net.daltelio.desktop.vp.api.ui.VPAbstractAction;

/**
 * Moves the slider to the following keyframe; disabled until there is one.
 */
public abstract class NextKeyframe extends VPAbstractAction {

    public NextKeyframe() {
        // Passes true, so the action starts disabled until something enables it.
        super(I8nTextKeyframe.NEXT_KF, I8nTextKeyframe.NEXT_KF_DESC, true);
    }
}
