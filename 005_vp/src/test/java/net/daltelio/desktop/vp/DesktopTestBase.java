package net.daltelio.desktop.vp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.daltelio.desktop.vp.api.ContextHolder;
import net.daltelio.desktop.vp.impl.AskDialog;

import org.junit.Before;

/**
 * Starts the program as its main class does, under the display of the test run, with the settings
 * in a home folder of its own, and works its windows as a user would.
 */
public abstract class DesktopTestBase {

    static File home;

    @Before
    public void startProgram() throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("vp-home").toFile();
            System.setProperty("user.home", home.getPath());
        }
        if (ContextHolder.context == null || !ContextHolder.context.isActive()) {
            Main.start();
            waitFor(() -> bean(UserInterfaceImpl.class).isShowing());
        }
    }

    static <T> T bean(Class<T> type) {
        return ContextHolder.context.getBean(type);
    }

    /** Waits up to ten seconds for a value that is neither null nor false. */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            AtomicReference<T> value = new AtomicReference<T>();
            SwingUtilities.invokeAndWait(() -> {
                try {
                    value.set(condition.call());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            if (value.get() != null && !Boolean.FALSE.equals(value.get())) {
                return value.get();
            }
        }
        throw new AssertionError("Waited in vain");
    }

    static void onEventThread(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    static <T extends Component> List<T> components(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(components((Container) component, type));
            }
        }
        return found;
    }

    static <T extends Window> T showing(Class<T> type) throws Exception {
        return waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            return null;
        });
    }

    static void click(Container container, String text) throws Exception {
        onEventThread(() -> {
            for (AbstractButton button : components(container, AbstractButton.class)) {
                if (text.equals(button.getText())) {
                    button.doClick();
                    return;
                }
            }
            throw new AssertionError("No button " + text);
        });
    }

    /**
     * Answers the question of the ask dialog with the value, or cancels it when the value is null.
     */
    static void answer(String question, Object value) throws Exception {
        AskDialog dialog = showing(AskDialog.class);
        Component input = waitFor(() -> {
            for (JLabel label : components(dialog, JLabel.class)) {
                if (question.equals(label.getText())) {
                    Component[] row = label.getParent().getComponents();
                    for (int i = 0; i < row.length - 1; i++) {
                        if (row[i] == label) {
                            return row[i + 1];
                        }
                    }
                }
            }
            return null;
        });
        onEventThread(() -> {
            if (value == null) {
                return;
            } else if (input instanceof JSpinner) {
                ((JSpinner) input).setValue(value);
            } else if (input instanceof JTextArea) {
                ((JTextArea) input).setText((String) value);
            } else if (input instanceof JCheckBox) {
                ((JCheckBox) input).setSelected((Boolean) value);
            }
        });
        click(dialog, value == null ? "Cancel" : "OK");
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Chooses the file in the file chooser that shows, or cancels it when the file is null.
     */
    static void choose(File file) throws Exception {
        JFileChooser chooser = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && !components(window, JFileChooser.class).isEmpty()) {
                    return components(window, JFileChooser.class).get(0);
                }
            }
            return null;
        });
        onEventThread(() -> {
            if (file == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }
}
