/*
 * Callback that receives the language range a change switches to.
 */
package net.daltelio.desktop.vp.i8n;

import java.util.Locale;

public interface LanguageChangeListener {

    public void changedTo(Locale.LanguageRange to);
}
