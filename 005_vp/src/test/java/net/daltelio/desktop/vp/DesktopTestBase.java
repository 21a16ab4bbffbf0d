package net.daltelio.desktop.vp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.daltelio.desktop.vp.api.ContextHolder;
import net.daltelio.desktop.vp.api.ui.kf.AnimableField;
import net.daltelio.desktop.vp.img.AddImage;
import net.daltelio.desktop.vp.img.ImageElement;
import net.daltelio.desktop.vp.img.ImageNode;
import net.daltelio.desktop.vp.impl.AskDialog;
import net.daltelio.desktop.vp.io.VPDocumentNode;
import net.daltelio.desktop.vp.pd.official.DrawPanel;

import org.junit.Before;

/**
 * Starts the program as its main class does, under the display of the test run, with the settings
 * in a home folder of its own, and works its windows as a user would.
 */
public abstract class DesktopTestBase {

	static File home;

	@Before
	public void startProgram() throws Exception {
		// Set once per run, before the first start, so settings are written to a fresh temporary
		// folder.
		if (home == null) {
			home = Files.createTempDirectory("vp-home").toFile();
			System.setProperty("user.home", home.getPath());
		}
		// A running program is reused between tests. It is started again only when there is none
		// or its context has been closed, for example by closing the window.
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
		// Checks every 50 ms until 10 seconds have passed.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			AtomicReference<T> value = new AtomicReference<T>();
			// The condition runs on the event thread, so it can read Swing state. An exception it
			// throws ends the wait at once.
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
			// Searches every nested container as well. A component that matches is searched inside
			// too.
			if (component instanceof Container) {
				found.addAll(components((Container) component, type));
			}
		}
		return found;
	}

	static <T extends Window> T showing(Class<T> type) throws Exception {
		return settled(waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			return null;
		}));
	}

	/**
	 * The program shows its modal dialogs from threads of its own. A user answers one well after
	 * that thread has begun to wait on it, and so does this: an answer before that hides the
	 * dialog and leaves the thread waiting for good.
	 */
	static <T extends Window> T settled(T window) throws InterruptedException {
		if (window instanceof Dialog && ((Dialog) window).isModal()) {
			Thread.sleep(500);
		}
		return window;
	}

	static void click(Container container, String text) throws Exception {
		onEventThread(() -> {
			for (AbstractButton button : components(container, AbstractButton.class)) {
				// Clicks the first button, in depth-first order, whose text matches exactly.
				if (text.equals(button.getText())) {
					button.doClick();
					return;
				}
			}
			throw new AssertionError("No button " + text);
		});
	}

	/**
	 * Answers the questions of the ask dialog, given as pairs of the text they start with and the
	 * value, in the order they come; a null value cancels.
	 */
	static void answer(Object... questionsAndValues) throws Exception {
		// A copy, because each answered pair is removed from it.
		List<Object> open = new ArrayList<Object>(Arrays.asList(questionsAndValues));
		// Each pass sets one input and then closes the dialog, so every pair needs a showing of
		// the dialog of its own.
		while (!open.isEmpty()) {
			AskDialog dialog = showing(AskDialog.class);
			Object[] asked = waitFor(() -> {
				for (JLabel label : components(dialog, JLabel.class)) {
					// Pairs sit at even indexes, the text first and then the value.
					for (int i = 0; i < open.size(); i += 2) {
						if (label.isShowing() && label.getText().startsWith((String) open.get(i))) {
							List<Component> row = Arrays.asList(label.getParent().getComponents());
							// The input is the component after the label in its row. The value is
							// removed before its text, so both indexes still point at the right
							// items. Removing the text first would shift the value to index i.
							return new Object[] { row.get(row.indexOf(label) + 1), open.remove(i + 1),
									open.remove(i) };
						}
					}
				}
				return null;
			});
			Component input = (Component) asked[0];
			Object value = asked[1];
			onEventThread(() -> {
				// Other kinds of input are left unchanged. A null value leaves the input untouched
				// and cancels.
				if (input instanceof JSpinner && value != null) {
					((JSpinner) input).setValue(value);
				} else if (input instanceof JTextArea && value != null) {
					((JTextArea) input).setText((String) value);
				} else if (input instanceof JCheckBox && value != null) {
					((JCheckBox) input).setSelected((Boolean) value);
				}
			});
			click(dialog, value == null ? "Cancel" : "OK");
			// Waits for the dialog to hide, so the next pass does not find it still showing.
			waitFor(() -> !dialog.isShowing());
		}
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
		// The chooser's window gets the same pause when it is a modal dialog.
		settled(SwingUtilities.getWindowAncestor(chooser));
		onEventThread(() -> {
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}
	static VPDocumentNode newDocument(int width, int height) throws Exception {
		// Remembers the current document, so the wait below can tell when the new one has become
		// current.
		Object before = bean(History.class).getCurrentDocument();
		onEventThread(() -> bean(NewFile.class).actionPerformed(null));
		answer("What width?", width);
		answer("What height?", height);
		VPDocumentNode document = waitFor(() -> bean(History.class).getCurrentDocument() == before ? null
				: (VPDocumentNode) bean(History.class).getCurrentDocument());
		// Also waits until the draw area points back to the new node.
		waitFor(() -> document.getParticipant().getDocument() == document);
		return document;
	}

	static File png(int size, Color color) throws Exception {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, size, size);
		File file = File.createTempFile("image", ".png");
		ImageIO.write(image, "png", file);
		return file;
	}

	static ImageElement addImage(VPDocumentNode document, File png) throws Exception {
		// The new image is expected as the child after the existing ones.
		int children = document.getChildCount();
		onEventThread(() -> bean(AddImage.class).actionPerformed(null));
		choose(png);
		return waitFor(() -> document.getChildCount() > children
				? ((ImageNode) document.getChildAt(children)).getParticipant() : null);
	}

	/** The point of the draw panel that shows the document position, at 100 %. */
	static Point onPanel(VPDocumentNode document, int x, int y) {
		DrawPanel panel = document.getDrawPanel();
		Dimension page = document.getParticipant().getDimensions();
		// The page is centred in the panel less 20 pixels. For example, a panel 1000 wide with a
		// page 400 wide puts x 0 at (1000 - 20 - 400) / 2 = 290.
		return new Point((panel.getWidth() - 20 - page.width) / 2 + x, (panel.getHeight() - 20 - page.height) / 2 + y);
	}

	/** Drags with the left button from the document position by the distance, at 100 %. */
	static void drag(VPDocumentNode document, int x, int y, int dx, int dy) throws Exception {
		DrawPanel panel = document.getDrawPanel();
		Point from = onPanel(document, x, y);
		mouse(panel, MouseEvent.MOUSE_PRESSED, from.x, from.y, MouseEvent.BUTTON1);
		Thread.sleep(100);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, from.x + dx, from.y + dy, MouseEvent.NOBUTTON);
		mouse(panel, MouseEvent.MOUSE_RELEASED, from.x + dx, from.y + dy, MouseEvent.BUTTON1);
	}

	static void mouse(DrawPanel panel, int id, int x, int y, int button) throws Exception {
		// The left button is always marked as held and the click count is 1. The button argument
		// names the button that is pressed or released.
		onEventThread(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, button)));
	}

	static int[] position(ImageElement element) throws Exception {
		// Reads the animated values of the fields x and y, looked up by their names.
		return new int[] { AnimableField.load(ImageElement.class.getDeclaredField("x")).getInteger(element),
				AnimableField.load(ImageElement.class.getDeclaredField("y")).getInteger(element) };
	}

	/** Selects the nodes in the layer tree, after clearing its selection. */
	static void select(VPDocumentNode document, TreeNode... nodes) throws Exception {
		onEventThread(() -> {
			bean(LayerImpl.class).clearSelection();
			for (TreeNode node : nodes) {
				// The document is the tree's root, so its path is the document alone. Any other
				// node is taken as a direct child of the document.
				bean(LayerImpl.class).addSelectionPath(node == document ? new TreePath(document)
						: new TreePath(new Object[] { document, node }));
			}
		});
	}

	/** Adds a keyframe at the time, keeping every property. */
	static void addKeyframe(VPDocumentNode document, String time) throws Exception {
		History.HistoryStep<?> last = document.getLastExecutedHistoryStep();
		onEventThread(() -> bean(AddKeyframe.class).actionPerformed(null));
		answer("Time", time);
		// Both pairs are answered with true, so every property is kept.
		answer("(ImageElement) x", true, "(ImageElement) y", true);
		// Waits until a new step has become the document's last executed one.
		waitFor(() -> document.getLastExecutedHistoryStep() != last);
	}
}
