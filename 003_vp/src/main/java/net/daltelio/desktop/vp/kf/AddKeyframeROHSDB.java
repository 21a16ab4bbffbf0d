/*
 * Serializable data of one keyframe addition: the moment, the keyframe and the document it goes
 * into. toString gives "at " plus the formatted moment, for example "at 1.500" for 1500 ms.
 */
package net.daltelio.desktop.vp.kf;

import java.io.Serializable;

import net.daltelio.desktop.vp.api.Moment;
import net.daltelio.desktop.vp.api.ui.kf.Keyframe;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;

/**
 * The data of {@link AddKeyframeHS}: the keyframe and the document it belongs to.
 */
public class AddKeyframeROHSDB implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Moment moment;
    private final Keyframe keyframe;
    /**
     * When this is a VPDocumentNode it is written as a placeholder, which VPFileReader turns into
     * the document it reads into.
     */
    private final DocumentNode document;

    public AddKeyframeROHSDB(Moment moment, Keyframe keyframe, DocumentNode document) {
        this.moment = moment;
        this.keyframe = keyframe;
        this.document = document;
    }

    public Keyframe getKeyframe() {
        return keyframe;
    }

    public DocumentNode getDocument() {
        return document;
    }

    @Override
    public String toString() {
        return "at " + moment.format();
    }
}
