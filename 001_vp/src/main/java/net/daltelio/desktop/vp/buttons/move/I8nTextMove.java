/*
 * Translation keys for four move directions, each with a description, all in the user-interface
 * namespace; LEFT_DESC becomes key left.desc.
 */
package net.daltelio.desktop.vp.buttons.move;

import net.daltelio.desktop.vp.api.ui.UserInterface;
import net.daltelio.desktop.vp.i8n.I8nText;
import net.daltelio.desktop.vp.ui.Namespace;

public enum I8nTextMove implements I8nText{

    LEFT_DESC, LEFT, RIGHT_DESC, RIGHT, UP_DESC, UP, DOWN_DESC, DOWN;

    @Override
    public Namespace getNamespace() {
        return UserInterface.NS;
    }
}
