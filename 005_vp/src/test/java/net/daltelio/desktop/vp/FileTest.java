/*
 * Tests of save as, open and import. Each builds documents through the real actions, answers the
 * file chooser and questions, and then checks the file, the tab title and the history steps.
 * saved() is the shared fixture: it creates a 300 by 200 document with two images and two
 * keyframes and saves it. open() fires the open action and waits until History reports a different
 * current document. Actions are queued with invokeLater so the test thread stays free to answer
 * the chooser they show.
 */
package net.daltelio.desktop.vp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.daltelio.desktop.vp.History.HistoryStep;
import net.daltelio.desktop.vp.img.ImageElement;
import net.daltelio.desktop.vp.io.VPDocumentNode;

import org.junit.Test;

/**
 * Save as, open and import.
 */
public class FileTest extends DesktopTestBase {

	/** Saves a document of two images, the red one keyframed at (30, 20) and then at (80, 30). */
	private static File saved() throws Exception {
		// The red 40-pixel image is added first and is child 0; the blue 10-pixel one goes on top
		// of it.
		VPDocumentNode document = DocumentTest.newDocument(300, 200);
		addImage(document, png(40, Color.RED));
		addImage(document, png(10, Color.BLUE));
		// The drag starts at (20, 20), on red but outside blue, and moves by (30, 20), so red ends
		// at (30, 20).
		drag(document, 20, 20, 30, 20);
		select(document, document.getChildAt(0));
		// The keyframe at 1 second records red at (30, 20).
		addKeyframe(document, "1.000");
		// (40, 30) lies on red, which now spans 30 to 70 and 20 to 60; moving it by (50, 10) puts
		// it at (80, 30) for the keyframe at 2 seconds.
		drag(document, 40, 30, 50, 10);
		select(document, document.getChildAt(0));
		addKeyframe(document, "2.000");
		File file = new File(Files.createTempDirectory("vpd").toFile(), "anim.vpd");
		SwingUtilities.invokeLater(() -> bean(SaveFileAs.class).actionPerformed(null));
		// The name is given without an extension, and the action saves it as anim.vpd.
		choose(new File(file.getParentFile(), "anim"));
		// Saving is done once the selected tab has been retitled to the file name.
		waitFor(() -> "anim.vpd".equals(bean(FilesImpl.class).getTitleAt(bean(FilesImpl.class).getSelectedIndex())));
		assertTrue(file.length() > 0);
		return file;
	}

	private static VPDocumentNode open(File file) throws Exception {
		// The document current before opening; the supplier below yields null until History
		// reports a different one.
		Object before = bean(History.class).getCurrentDocument();
		SwingUtilities.invokeLater(() -> bean(OpenImpl.class).actionPerformed(null));
		choose(file);
		return waitFor(() -> bean(History.class).getCurrentDocument() == before ? null
				: (VPDocumentNode) bean(History.class).getCurrentDocument());
	}

	@Test
	public void saveAsWritesTheDocumentRetitlesItsTabAndAsksBeforeOverwriting() throws Exception {
		File file = saved();
		// The saved length is kept, and the file is replaced by a single byte, so the wait below
		// only ends once the overwrite really happened.
		long written = file.length();
		file.delete();
		Files.write(file.toPath(), new byte[1]);
		SwingUtilities.invokeLater(() -> bean(SaveFileAs.class).actionPerformed(null));
		choose(file);
		// Choosing an existing file first asks, and Overwrite lets the save go ahead.
		click(showing(JDialog.class), "Overwrite");
		waitFor(() -> file.length() == written);

		// A file that cannot be written is warned of.
		SwingUtilities.invokeLater(() -> bean(SaveFileAs.class).actionPerformed(null));
		// A path below a regular file cannot be created, so the save fails.
		choose(new File(file, "inside"));
		WarnDialogImpl warning = showing(WarnDialogImpl.class);
		String text = components(warning, JButton.class).get(0).getText();
		assertTrue(text, text.startsWith("File could not be written:"));
		click(warning, text);
	}

	@Test
	public void openReadsTheDocumentIntoANewTabAndReplaysItsHistory() throws Exception {
		File file = saved();
		VPDocumentNode opened = open(file);
		// Done once the step that adds the second keyframe has run and is the last executed one.
		waitFor(() -> opened.getKeyframes().size() == 2 && opened.getLastExecutedHistoryStep().next == null);
		assertEquals("anim.vpd", opened.getDrawPanel().getTitle());
		assertEquals(2, opened.getChildCount());
		assertEquals(300, opened.getParticipant().getDimensions().width);
		// Child 0 is the red image, as it was in the saved document.
		ImageElement red = (ImageElement) ((net.daltelio.desktop.vp.img.ImageNode) opened.getChildAt(0)).getParticipant();
		// The first keyframe's first animation belongs to the red image.
		assertSame(red, opened.getKeyframes().iterator().next().iterator().next().getKeyframer());
		// After the replay the slider is at the last keyframe, 2 seconds, with red at (80, 30);
		// moving to 1000 ms brings back (30, 20).
		assertArrayEquals(new int[] { 80, 30 }, position(red));
		onEventThread(() -> bean(KeyframerSliderImpl.class).setValue(1000));
		assertArrayEquals(new int[] { 30, 20 }, position(red));
	}

	@Test
	public void aStepOfAMissingPlugInIsWarnedOf() throws Exception {
		File file = File.createTempFile("plugin", ".vpd");
		// The file is written by hand in the stream form the open action reads: a marker string,
		// three ints, and then a step named by a class that cannot be loaded, with an object as
		// its data.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeUTF("VPD");
			out.writeInt(10);
			out.writeInt(10);
			out.writeInt(1);
			out.writeUTF("net.daltelio.desktop.vp.plugin.MissingHS");
			out.writeObject("data");
		}
		SwingUtilities.invokeLater(() -> bean(OpenImpl.class).actionPerformed(null));
		choose(file);
		WarnDialogImpl warning = showing(WarnDialogImpl.class);
		// The warning names the class of the step that could not be loaded.
		assertEquals("Missing plug-in for net.daltelio.desktop.vp.plugin.MissingHS",
				components(warning, JButton.class).get(0).getText());
		click(warning, "Missing plug-in for net.daltelio.desktop.vp.plugin.MissingHS");
	}

	@Test
	public void importReplaysTheKeptStepsIntoTheSelectedDocumentAndNothingWhenCancelled() throws Exception {
		File file = saved();
		VPDocumentNode document = DocumentTest.newDocument(100, 100);
		addImage(document, png(10, Color.BLUE));
		// The document's own last step, adding the blue image; neither import may change what
		// comes before it.
		HistoryStep<?> own = document.getLastExecutedHistoryStep();
		SwingUtilities.invokeLater(() -> bean(DocumentImport.class).actionPerformed(null));
		choose(file);
		// One answer per saved step. The null for step 3 cancels the whole question, so nothing is
		// imported and the history ends at the same step.
		answer("1# NewDocumentHS", true, "2# AddImageHS", true, "3# AddImageHS", null, "4# AddKeyframeHS", true,
				"5# AddKeyframeHS", true);
		Thread.sleep(500);
		assertSame(own, document.getLastExecutedHistoryStep());
		assertEquals(1, document.getChildCount());

		// Each kept step runs after the document's own ones, which stay in its history.
		SwingUtilities.invokeLater(() -> bean(DocumentImport.class).actionPerformed(null));
		choose(file);
		// Steps 2, 4 and 5 are kept: the red image and both keyframes. The new-document step and
		// the blue image are dropped, so the width stays 100.
		answer("1# NewDocumentHS", false, "2# AddImageHS", true, "3# AddImageHS", false, "4# AddKeyframeHS", true,
				"5# AddKeyframeHS", true);
		waitFor(() -> document.getKeyframes().size() == 2 && document.getLastExecutedHistoryStep().next == null);
		assertEquals(2, document.getChildCount());
		assertEquals(100, document.getParticipant().getDimensions().width);
		// The imported red image comes after the document's own blue one, at index 1.
		ImageElement red = (ImageElement) ((net.daltelio.desktop.vp.img.ImageNode) document.getChildAt(1)).getParticipant();
		assertArrayEquals(new int[] { 80, 30 }, position(red));
		HistoryStep<?> step = document.getLastExecutedHistoryStep();
		// Three steps were kept and run after the document's own, so going back three from the
		// last step must land on own.
		for (int kept = 3; kept > 0; kept--) {
			step = step.previous;
		}
		assertSame(own, step);
	}
}
