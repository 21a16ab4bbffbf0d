/*
 * Tree node for one open document: it holds the document's draw panel, its keyframes in the order
 * they were added, the last executed history step and the file it belongs to. The panel's draw
 * area is the node's mouse participant, and the panel's title is its tree label. On serialization
 * the node writes a placeholder in place of itself, so saved step data holds no node state;
 * VPFileReader resolves it to the document it reads into.
 */
package net.daltelio.desktop.vp.io;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import net.daltelio.desktop.vp.History.HistoryStep;
import net.daltelio.desktop.vp.api.io.DrawArea;
import net.daltelio.desktop.vp.api.ui.kf.Keyframe;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;
import net.daltelio.desktop.vp.pd.official.DrawPanel;

/**
 * A document shown in a draw panel; its children are its elements.
 */
public class VPDocumentNode extends DefaultMutableTreeNode implements DocumentNode {

    /**
     * The Swing panel is kept out of any serialized form; writeReplace substitutes the whole node
     * anyway.
     */
    private final transient DrawPanel drawPanel;
    /**
     * Returned as is and changed by callers; insertion order lets AddKeyframeHS make a keyframe
     * the latest by removing and re-adding it.
     */
    private final Set<Keyframe> keyframes = new LinkedHashSet<Keyframe>();
    /**
     * Null until a step is set; VPFileReader sets it to the last step it rebuilt.
     */
    private HistoryStep<?> lastExecutedHistoryStep;
    private File file;

    public VPDocumentNode(DrawPanel drawPanel) {
        this.drawPanel = drawPanel;
    }

    public DrawPanel getDrawPanel() {
        return drawPanel;
    }

    @Override
    public DrawArea getParticipant() {
        return drawPanel.getDrawArea();
    }

    @Override
    public Set<Keyframe> getKeyframes() {
        return keyframes;
    }

    @Override
    public HistoryStep<?> getLastExecutedHistoryStep() {
        return lastExecutedHistoryStep;
    }

    @Override
    public void setLastExecutedHistoryStep(HistoryStep<?> step) {
        lastExecutedHistoryStep = step;
    }

    @Override
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * A saved step refers to its document by a placeholder that the reader turns into the document
     * it reads into.
     */
    private Object writeReplace() {
        return VPFileReader.Placeholder.DOCUMENT;
    }

    @Override
    public String toString() {
        // The tree renderer shows this, so the row label follows the panel title that FilesImpl
        // changes when the file changes.
        return drawPanel.getTitle();
    }
}
