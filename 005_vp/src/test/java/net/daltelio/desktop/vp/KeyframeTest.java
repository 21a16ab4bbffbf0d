/*
 * Tests of adding images, adding keyframes and the keyframe slider. twoImages() builds the shared
 * fixture in the fields: a 300 by 200 document with a red 40-pixel image dragged to (30, 20) under
 * a blue 10-pixel one. Tests then select layers, add keyframes through the real action and its
 * questions, and check image positions, enabled states, slider times, and pixels painted
 * off-screen or read from the screen.
 */
package net.daltelio.desktop.vp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import net.daltelio.desktop.vp.api.ui.kf.AnimableField;
import net.daltelio.desktop.vp.api.ui.kf.Keyframe;
import net.daltelio.desktop.vp.img.ImageElement;
import net.daltelio.desktop.vp.io.VPDocumentNode;
import net.daltelio.desktop.vp.pd.official.DalteLioGraphics;
import net.daltelio.desktop.vp.utils.SetUtils;

import org.junit.Test;

/**
 * Add image, add keyframe and the keyframe slider.
 */
public class KeyframeTest extends DesktopTestBase {

	/**
	 * Set by twoImages at the start of each test that uses them.
	 */
	private VPDocumentNode document;
	private ImageElement red;

	/** A document with a large red image dragged to (30, 20) over a small blue one. */
	private void twoImages() throws Exception {
		document = DocumentTest.newDocument(300, 200);
		red = addImage(document, png(40, Color.RED));
		addImage(document, png(10, Color.BLUE));
		// The drag grabs red at (20, 20), outside blue, and moves it by (30, 20).
		drag(document, 20, 20, 30, 20);
	}

	@Test
	public void anAddedImageIsDrawnAtItsPlaceAndMovedByDragging() throws Exception {
		twoImages();
		assertArrayEquals(new int[] { 30, 20 }, position(red));
		BufferedImage page = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		document.getParticipant().paint(new DalteLioGraphics(page), 300, 200);
		// Blue still covers (5, 5). Red now spans 30 to 70 by 20 to 60, which takes in (65, 55).
		// (15, 15), which red covered before the drag, is now white page.
		assertEquals(Color.BLUE.getRGB(), page.getRGB(5, 5));
		assertEquals(Color.RED.getRGB(), page.getRGB(65, 55));
		assertEquals(Color.WHITE.getRGB(), page.getRGB(15, 15));
	}

	@Test
	public void keyframesRecordTheImageAndTheSliderAndNextKeyframeReplayThem() throws Exception {
		twoImages();
		select(document, document.getChildAt(0));
		// The keyframe at 1 second also moves the slider to 1000 ms.
		addKeyframe(document, "1.000");
		KeyframerSliderImpl slider = bean(KeyframerSliderImpl.class);
		assertEquals(1000, slider.getTime().getMS());
		// (40, 30) is on red; moving it by (50, 10) puts it at (80, 30).
		drag(document, 40, 30, 50, 10);
		select(document, document.getChildAt(0));
		// Add keyframe is enabled again only once red differs from the recorded keyframe.
		waitFor(() -> bean(AddKeyframe.class).isEnabled());
		addKeyframe(document, "2.000");
		waitFor(() -> slider.getTime().getMS() == 2000);

		onEventThread(() -> slider.setValue(1000));
		assertArrayEquals(new int[] { 30, 20 }, position(red));
		// Document point (35, 25) lies inside red at (30, 20), checked on the real screen.
		waitFor(() -> screenShows(35, 25, Color.RED));
		assertTrue(bean(NextKeyframeImpl.class).isEnabled());
		// The next keyframe is the one at 2000 ms. It puts red at (80, 30), so (115, 65) is red,
		// and with no later keyframe the action turns off.
		onEventThread(() -> bean(NextKeyframeImpl.class).actionPerformed(null));
		assertEquals(2000, slider.getTime().getMS());
		assertArrayEquals(new int[] { 80, 30 }, position(red));
		waitFor(() -> screenShows(115, 65, Color.RED));
		assertFalse(bean(NextKeyframeImpl.class).isEnabled());
	}

	@Test
	public void aFirstKeyframeBeforeZeroIsWithinTheSliderRange() throws Exception {
		twoImages();
		select(document, document.getChildAt(0));
		// A negative time must widen the slider's range below zero so that it can sit at -1000 ms.
		addKeyframe(document, "-1.000");
		waitFor(() -> bean(KeyframerSliderImpl.class).getTime().getMS() == -1000);
	}

	/** Whether the screen shows the color at the document position. */
	private boolean screenShows(int x, int y, Color color) throws Exception {
		// The panel's screen origin plus the document point mapped into panel coordinates gives
		// the screen pixel to read.
		Point panel = document.getDrawPanel().getLocationOnScreen();
		Point point = onPanel(document, x, y);
		return color.equals(new Robot().getPixelColor(panel.x + point.x, panel.y + point.y));
	}

	@Test
	public void addKeyframeNeedsOnlyKeyframersAndADifferenceToTheKeyframes() throws Exception {
		twoImages();
		// The document alone, or the document together with an image, leaves the action disabled;
		// two images enable it.
		select(document, document);
		assertFalse(bean(AddKeyframe.class).isEnabled());
		select(document, document, document.getChildAt(0));
		assertFalse(bean(AddKeyframe.class).isEnabled());
		select(document, document.getChildAt(0), document.getChildAt(1));
		assertTrue(bean(AddKeyframe.class).isEnabled());
		select(document, document.getChildAt(0));
		addKeyframe(document, "1.000");
		select(document, document.getChildAt(0));
		// Right after the keyframe, red matches it, so there is no difference to record.
		assertFalse(bean(AddKeyframe.class).isEnabled());
		// A move of only one pixel in x is already a difference.
		drag(document, 40, 30, 1, 0);
		select(document, document.getChildAt(0));
		assertTrue(bean(AddKeyframe.class).isEnabled());
	}

	@Test
	public void aKeyframeAtTheTimeOfAnotherMergesIntoItLeavingADeclinedChangeOut() throws Exception {
		twoImages();
		select(document, document.getChildAt(0));
		// After this keyframe at time zero, red is moved by (5, 7) to (35, 27).
		addKeyframe(document, "0.000");
		drag(document, 40, 30, 5, 7);
		select(document, document.getChildAt(0));
		// The step before adding; the wait below ends once a new step has run.
		History.HistoryStep<?> first = document.getLastExecutedHistoryStep();
		onEventThread(() -> bean(AddKeyframe.class).actionPerformed(null));
		// The same time as the existing keyframe. The next two questions offer each changed field,
		// accepting x and declining y, and the last one confirms the field to merge.
		answer("Time", "0.000");
		answer("x change by 5", true, "y change by 7", false);
		answer("(ImageElement) x", true);
		waitFor(() -> document.getLastExecutedHistoryStep() != first);
		// The merge leaves one keyframe, which animates red only in x at 30 + 5 = 35 and holds
		// nothing for y.
		assertEquals(1, document.getKeyframes().size());
		Keyframe merged = SetUtils.findLast(document.getKeyframes());
		AnimableField x = AnimableField.load(ImageElement.class.getDeclaredField("x"));
		AnimableField y = AnimableField.load(ImageElement.class.getDeclaredField("y"));
		assertEquals(1, merged.findAnimationsFor(red).size());
		assertEquals(Integer.valueOf(35), merged.findAnimationsFor(red).get(x));
		assertNull(merged.findAnimationsFor(red).get(y));
	}
}
