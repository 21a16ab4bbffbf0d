/*
 * Starts each action with the untranslated keys as its name and short description, and replaces
 * both with their translations whenever the language changes; icons are set separately from a
 * namespace and key.
 */
package net.daltelio.desktop.vp.api.ui;

import java.util.Locale;

import javax.inject.Inject;
import javax.swing.AbstractAction;

import net.daltelio.desktop.vp.i8n.I8n;
import net.daltelio.desktop.vp.i8n.I8nText;
import net.daltelio.desktop.vp.i8n.LanguageChangeListener;
import net.daltelio.desktop.vp.ui.ImageKey;
import net.daltelio.desktop.vp.ui.Namespace;
import net.daltelio.desktop.vp.ui.i8n.I8nImageFactory;

/**
 * An action whose name and description are translated and whose icons come from the
 * {@link I8nImageFactory}.
 */
public abstract class VPAbstractAction extends AbstractAction implements LanguageChangeListener {

    private final I8nText name;
    private final I8nText description;

    @Inject
    private final I8n i8n = null;

    @Inject
    private final I8nImageFactory imageFactory = null;

    /**
     * @param disabled
     *            true keeps the action disabled until it enables itself.
     */
    public VPAbstractAction(I8nText name, I8nText description, boolean disabled) {
        // The key stands in until changedTo first runs, because injected fields are only filled
        // after the constructor returns.
        super(name.getKey());
        this.name = name;
        this.description = description;
        putValue(SHORT_DESCRIPTION, description.getKey());
        setEnabled(!disabled);
    }

    public void setIcons(Namespace namespace, ImageKey key) {
        // The factory is asked twice, with true for the small icon and false for the large one.
        putValue(SMALL_ICON, imageFactory.get(namespace, key, true));
        putValue(LARGE_ICON_KEY, imageFactory.get(namespace, key, false));
    }

    @Override
    public void changedTo(Locale.LanguageRange to) {
        putValue(NAME, i8n.getTranslation(name));
        putValue(SHORT_DESCRIPTION, i8n.getTranslation(description));
    }
}
