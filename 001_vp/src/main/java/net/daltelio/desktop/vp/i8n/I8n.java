/*
 * Contract for translating text keys and switching the active language range.
 */
package net.daltelio.desktop.vp.i8n;

import java.util.Locale;

public interface I8n {

    public String getTranslation(I8nText text);

    public void setLanguage(Locale.LanguageRange setTo);
}
