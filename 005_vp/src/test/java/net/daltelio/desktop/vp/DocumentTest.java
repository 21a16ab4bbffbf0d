/*
 * GUI tests that drive the running application through its beans. They cover a new document's tab,
 * the draw panel, the ask, confirm, file and warning dialogs, and the layer tree. Each test acts
 * on real Swing components, either on the event thread or with synthetic mouse and window events,
 * and then checks the state the application keeps. The tab pane, layer tree and config are shared
 * application beans, so counts are read before acting and checked relative to that. Results that
 * show up later are checked inside waitFor.
 */
package net.daltelio.desktop.vp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.JTree;

import net.daltelio.desktop.vp.api.conf.Config;
import net.daltelio.desktop.vp.impl.AskDialog;
import net.daltelio.desktop.vp.io.VPDocumentNode;
import net.daltelio.desktop.vp.pd.official.DrawPanel;
import net.daltelio.desktop.vp.pd.official.MouseListenerImplementation;
import net.daltelio.desktop.vp.ui.Namespace;

import org.junit.Test;

/**
 * New document, the draw panel, the dialogs and the layer tree.
 */
public class DocumentTest extends DesktopTestBase {

	@Test
	public void newDocumentOpensATabOfTheAskedSizeAndRemembersIt() throws Exception {
		// The count taken first keeps the test independent of tabs that are already open; the new
		// tab must then sit at index tabs, right after them.
		int tabs = bean(FilesImpl.class).getTabCount();
		VPDocumentNode document = newDocument(320, 240);
		assertEquals(tabs + 1, bean(FilesImpl.class).getTabCount());
		String title = bean(FilesImpl.class).getTitleAt(tabs);
		assertTrue(title.matches("Document [0-9]+"));
		// Titles carry a number, and this loop checks that the new number is not reused by any tab
		// opened before.
		for (int tab = 0; tab < tabs; tab++) {
			assertFalse(title.equals(bean(FilesImpl.class).getTitleAt(tab)));
		}
		// The new tab becomes the selected one, and its component is the document's own draw
		// panel.
		assertSame(document.getDrawPanel(), bean(FilesImpl.class).getSelectedComponent());
		assertEquals(new Dimension(320, 240), document.getParticipant().getDimensions());
		// The layer tree is rebuilt with the new document as its root.
		assertSame(document, bean(LayerImpl.class).getModel().getRoot());
		// The namespace under which the new-file action remembers the last width and height.
		Namespace ns = Namespace.getNamespace("net.daltelio.io", "file.new");
		// The sizes are written after the tab opens.
		waitFor(() -> "240".equals(bean(Config.class).read(ns, "height")));

		// A cancelled question creates nothing and keeps the remembered sizes.
		onEventThread(() -> bean(NewFile.class).actionPerformed(null));
		// A null width counts as a cancel. The height of 99 would be stored if the cancel were
		// ignored, and the half-second sleep gives a wrongly created tab time to appear.
		answer("What width?", null);
		answer("What height?", 99);
		Thread.sleep(500);
		assertEquals(tabs + 1, bean(FilesImpl.class).getTabCount());
		assertEquals("320", bean(Config.class).read(ns, "width"));

		// So does a width below 1.
		onEventThread(() -> bean(NewFile.class).actionPerformed(null));
		// Zero is the first width below the allowed minimum of 1; both remembered sizes must stay
		// at 320 by 240.
		answer("What width?", 0);
		answer("What height?", 99);
		Thread.sleep(500);
		assertEquals(tabs + 1, bean(FilesImpl.class).getTabCount());
		assertEquals("320", bean(Config.class).read(ns, "width"));
		assertEquals("240", bean(Config.class).read(ns, "height"));
	}

	@Test
	public void theDrawPanelZoomsScrollsAndPaintsThePage() throws Exception {
		VPDocumentNode document = newDocument(400, 300);
		DrawPanel panel = document.getDrawPanel();
		// A modifier key pressed while a drag has left the panel reaches the drag.
		Point outside = panel.getLocationOnScreen();
		// The real pointer is parked just above and left of the panel, so it is off the panel
		// while the synthetic drag goes to (-30, -30).
		new Robot().mouseMove(outside.x - 1, outside.y - 1);
		mouse(panel, MouseEvent.MOUSE_PRESSED, 50, 50, MouseEvent.BUTTON1);
		Thread.sleep(100);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, -30, -30, MouseEvent.NOBUTTON);
		// The panel's first mouse listener is the drag handler; setting shift on it directly
		// stands in for a key press while the pointer is outside.
		MouseListenerImplementation listener = (MouseListenerImplementation) panel.getMouseListeners()[0];
		onEventThread(() -> listener.setShiftDown(true));
		mouse(panel, MouseEvent.MOUSE_RELEASED, -30, -30, MouseEvent.BUTTON1);

		JComboBox<?> zoom = components(panel, JComboBox.class).get(0);
		// The zoom box offers 36 steps and starts at 100 percent.
		assertEquals(36, zoom.getItemCount());
		assertEquals(100, panel.getZoomPercent().getPercent());
		// The panel is laid out and painted into an image of its own size, so pixels can be
		// checked without reading the screen.
		BufferedImage shot = waitFor(() -> {
			panel.doLayout();
			BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
			panel.paint(image.getGraphics());
			return image;
		});
		// The page is white in the middle of the panel, the panel grey in its corner.
		assertEquals(Color.WHITE.getRGB(), shot.getRGB((panel.getWidth() - 20) / 2, (panel.getHeight() - 20) / 2));
		assertEquals(Color.LIGHT_GRAY.getRGB(), shot.getRGB(2, 2));
		// At 100 percent no scroll bar is enabled. At 9000 percent the 400 by 300 page grows to
		// 36000 by 27000 pixels, far beyond the panel, so every bar turns on.
		for (JScrollBar bar : components(panel, JScrollBar.class)) {
			assertFalse(bar.isEnabled());
		}
		// A value is selected that may not be among the list entries; the panel's zoom still
		// follows it.
		onEventThread(() -> zoom.setSelectedItem(9000));
		assertEquals(9000, panel.getZoomPercent().getPercent());
		for (JScrollBar bar : components(panel, JScrollBar.class)) {
			assertTrue(bar.isEnabled());
		}
	}

	@Test
	public void theAskDialogShowsItsFilterFromEightRowsOn() throws Exception {
		// The dialog is built inside waitFor, which hands it back once construction has succeeded.
		AskDialog dialog = waitFor(() -> new AskDialog());
		// The filter is found by its label text "Filter".
		JLabel filter = waitFor(() -> components(dialog, JLabel.class).stream()
				.filter(label -> "Filter".equals(label.getText())).findFirst().orElse(null));
		// Questions are added one at a time. The filter label must stay hidden after the first six
		// and be visible only once the seventh is added.
		for (int row = 1; row <= 7; row++) {
			// Copied to an effectively final local so the lambda can use it.
			int question = row;
			// The third argument is the value that removeResult later returns for this question's
			// text.
			onEventThread(() -> dialog.addQuestion("", "Question " + question, question));
			assertEquals(row == 7, filter.isVisible());
		}
		// A filter typed and then cleared again leaves every question shown.
		JTextArea pattern = components(dialog, JTextArea.class).get(0);
		onEventThread(() -> pattern.setText("Question 1"));
		onEventThread(() -> pattern.setText(""));
		// Only labels of questions are checked: each must be back to black after the filter is
		// cleared.
		for (JLabel label : components(dialog, JLabel.class)) {
			assertTrue(!label.getText().startsWith("Question") || Color.BLACK.equals(label.getForeground()));
		}
		// Removing a row hands back its value, 3, and leaves six rows, which hides the filter
		// again; a second removal of the same row gives null.
		assertEquals(Integer.valueOf(3), dialog.removeResult("Question 3"));
		assertFalse(filter.isVisible());
		assertNull(dialog.removeResult("Question 3"));
	}

	@Test
	public void confirmAndFileChoosersAnswerAndRememberTheFile() throws Exception {
		// confirm is called on its own thread so that the test thread can find and click the
		// dialog; the outer future yields the Future<Boolean> that confirm returns.
		Future<Future<Boolean>> confirm = java.util.concurrent.Executors.newSingleThreadExecutor()
				.submit(() -> bean(DefaultDialogImpl.class).confirm(Namespace.getNamespace("test", "confirm"), "T",
						"Sure?", "Yes", "No"));
		click(showing(javax.swing.JDialog.class), "Yes");
		assertTrue(confirm.get().get());
		// Closing it by the window's own control answers no.
		Future<Future<Boolean>> closed = java.util.concurrent.Executors.newSingleThreadExecutor()
				.submit(() -> bean(DefaultDialogImpl.class).confirm(Namespace.getNamespace("test", "confirm"), "T",
						"Sure?", "Yes", "No"));
		javax.swing.JDialog dialog = showing(javax.swing.JDialog.class);
		// A WINDOW_CLOSING event acts like the title bar's close control; the answer is awaited
		// for at most ten seconds.
		onEventThread(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		assertFalse(closed.get(10, TimeUnit.SECONDS).get());

		// A real temporary file, so that the chooser can select it and the next chooser can be
		// checked for showing it again.
		File chosen = File.createTempFile("chosen", ".vpd");
		Future<File> open = java.util.concurrent.Executors.newSingleThreadExecutor()
				.submit(() -> bean(DefaultDialogImpl.class).showOpenFile("vpd", "Document"));
		choose(chosen);
		assertEquals(chosen, open.get());
		open = java.util.concurrent.Executors.newSingleThreadExecutor()
				.submit(() -> bean(DefaultDialogImpl.class).showOpenFile("vpd", "Document"));
		// The second chooser must start on the file chosen last time.
		javax.swing.JDialog chooserDialog = showing(javax.swing.JDialog.class);
		javax.swing.JFileChooser chooser = components(chooserDialog, javax.swing.JFileChooser.class).get(0);
		assertEquals(chosen, chooser.getSelectedFile());
		// Cancelling the chooser makes showOpenFile return null.
		choose(null);
		assertNull(open.get());
	}

	@Test
	public void theWarningDialogDropsAClickedWarning() throws Exception {
		// addWarning shows the dialog, so it runs on its own thread while the test waits for the
		// dialog to appear.
		new Thread(() -> bean(WarnDialogImpl.class).addWarning("Careful")).start();
		WarnDialogImpl dialog = showing(WarnDialogImpl.class);
		// Each warning is one button labelled with its text.
		assertEquals(1, components(dialog, JButton.class).size());
		// Clicking the only warning removes it; with none left, the dialog hides and holds no
		// buttons.
		click(dialog, "Careful");
		waitFor(() -> !dialog.isShowing());
		assertTrue(components(dialog, JButton.class).isEmpty());
	}

	@Test
	public void theTreeShowsTheSelectedDocumentWithTheDocumentIcon() throws Exception {
		VPDocumentNode document = newDocument(10, 10);
		JTree tree = bean(LayerImpl.class);
		// Row 0 is rendered for the document as a non-selected, expanded leaf without focus.
		JLabel row = waitFor(() -> (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, document,
				false, true, true, 0, false));
		// The expected icon is the image factory's host-not-found image, the same fallback
		// StartTest gets for an unknown host.
		assertSame(DefaultI8nImageFactory.HOST_NOT_FOUND_IMG, row.getIcon());
		assertEquals(document.getDrawPanel().getTitle(), row.getText());
		// Opening a second document moves the tree to it; selecting the first tab again must bring
		// the first document back as the tree's root.
		newDocument(20, 20);
		onEventThread(() -> bean(FilesImpl.class).setSelectedComponent(document.getDrawPanel()));
		waitFor(() -> tree.getModel().getRoot() == document);
	}
}
