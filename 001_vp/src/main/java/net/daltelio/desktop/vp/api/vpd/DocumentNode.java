package net.daltelio.desktop.vp.api.vpd;

import java.io.File;
import java.util.Set;

import net.daltelio.desktop.vp.History.HistoryStep;
import net.daltelio.desktop.vp.api.ui.kf.Keyframe;

/**
 * The root node of a document; its participant is the document's DrawArea.
 */
public interface DocumentNode extends DalteLioNode {

    /**
     * @return the keyframes in the order they were added.
     */
    Set<Keyframe> getKeyframes();

    /**
     * Null when no step has run. RedoAction and HistoryWriter walk the steps from here.
     */
    HistoryStep<?> getLastExecutedHistoryStep();

    void setLastExecutedHistoryStep(HistoryStep<?> step);

    void setFile(File file);
}
