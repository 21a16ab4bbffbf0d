/*
 * Pairs a keystroke with a Swing action under a random name and registers both on a DrawPanel. The
 * constructor builds the keystroke, and bind fills the panel's input map and action map so the
 * stroke fires the action.
 */
package net.daltelio.desktop.vp.pd.official;

import java.awt.event.KeyEvent;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class ActionBinding {

    private static Set<String> registredActions = new LinkedHashSet<>();
    private static Random rnd = new Random(System.currentTimeMillis());
    private final KeyStroke stroke;
    private final String actionName;
    private final Action action;

    /**
     *
     * Creates a keystroke to bind by parsing the inputs.
     *
     * @param pressed
     * @param keyVal
     *            (see {@link KeyEvent}
     * @param action
     */
    public ActionBinding(boolean pressed, int keyVal, Action action) {
        actionName = generateUniqueActionName();
        this.action = action;
        // Pressing a modifier key already reports that modifier as held, so pressed Alt needs
        // ALT_MASK plus ALT_DOWN_MASK (8 + 512 = 520); releases keep zero modifiers.
        int mod = 0;
        if (keyVal == KeyEvent.VK_CONTROL && pressed) {
            mod += KeyEvent.CTRL_MASK;
            mod += KeyEvent.CTRL_DOWN_MASK;

        }
        if (keyVal == KeyEvent.VK_ALT && pressed) {
            mod += KeyEvent.ALT_MASK;
            mod += KeyEvent.ALT_DOWN_MASK;
        }
        if (keyVal == KeyEvent.VK_SHIFT && pressed) {
            mod += KeyEvent.SHIFT_MASK;
            mod += KeyEvent.SHIFT_DOWN_MASK;
        }
        // The last argument makes release bindings fire on key release rather than on press.
        stroke = KeyStroke.getKeyStroke(keyVal, mod, !pressed);
    }

    public void bind(DrawPanel drawPanel) {
        // The input map turns the stroke into the name, and the action map turns the name into the
        // action.
        drawPanel.getInputMap().put(stroke, actionName);
        drawPanel.getActionMap().put(actionName, action);
    }

    public String generateUniqueActionName() {
        String name;
        synchronized (registredActions) {
            // Draws "act" plus a random int, retrying while the shared set holds that name; the
            // lock guards the set.
            do {
                name = "act" + rnd.nextInt();
            } while (registredActions.contains(name));
        }
        return name;

    }

    public Action getAction() {
        return action;
    }

    public String getActionName() {
        return actionName;
    }

    public KeyStroke getStroke() {
        return stroke;
    }

}
