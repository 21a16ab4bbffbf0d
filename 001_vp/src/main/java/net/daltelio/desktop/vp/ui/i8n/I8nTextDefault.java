/*
 * Two text keys of the user interface, each giving UserInterface.NS as the namespace its
 * translation is looked up under.
 */
package net.daltelio.desktop.vp.ui.i8n;

import net.daltelio.desktop.vp.api.ui.UserInterface;
import net.daltelio.desktop.vp.i8n.I8nText;
import net.daltelio.desktop.vp.ui.Namespace;

public enum I8nTextDefault implements I8nText {

    NEW, NEW_DESC;

    @Override
    public Namespace getNamespace() {
        return UserInterface.NS;
    }
}
