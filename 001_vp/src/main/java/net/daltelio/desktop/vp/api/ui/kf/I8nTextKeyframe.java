/*
 * Keys of the translated texts of the keyframe actions, each belonging to the namespace
 * "net.daltelio:keyframe".
 */
package net.daltelio.desktop.vp.api.ui.kf;

import net.daltelio.desktop.vp.i8n.I8nText;
import net.daltelio.desktop.vp.ui.Namespace;

public enum I8nTextKeyframe implements I8nText {

    ADD_KF, ADD_KF_DESC, NEXT_KF, NEXT_KF_DESC;

    private static final Namespace NS = Namespace.getNamespace("net.daltelio", "keyframe");

    @Override
    public Namespace getNamespace() {
        return NS;
    }
}
