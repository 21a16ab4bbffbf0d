package net.daltelio.desktop.vp.kf;

import java.util.Set;

import net.daltelio.desktop.vp.History;
import net.daltelio.desktop.vp.api.ContextHolder;
import net.daltelio.desktop.vp.api.ui.KeyframeSlider;
import net.daltelio.desktop.vp.api.ui.kf.Keyframe;

/**
 * Adds a keyframe to its document, as the last added one, and tells the slider.
 */
public class AddKeyframeHS extends History.HistoryStep<AddKeyframeROHSDB> {

    public AddKeyframeHS(History history, History.HistoryStep<?> previous, AddKeyframeROHSDB data) {
        super(history, previous, data);
    }

    @Override
    public void execute() {
        // With an insertion-ordered set, as VPDocumentNode keeps, removing and then adding moves
        // the keyframe to the end.
        Set<Keyframe> keyframes = data.getDocument().getKeyframes();
        // A keyframe merged into becomes the last added one again.
        keyframes.remove(data.getKeyframe());
        keyframes.add(data.getKeyframe());
        // Steps are not beans, so the slider is fetched from the context.
        ContextHolder.context.getBean(KeyframeSlider.class).notifyIncommingKeyframes();
    }
}
