/*
 * Moves the slider to the nearest keyframe strictly after the current time and resets all
 * keyframers of the document's keyframes to that moment. The action stays enabled only while the
 * slider time is before the latest keyframe, and it is re-checked on each slide and each keyframe
 * change.
 */
package net.daltelio.desktop.vp;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JButton;

import net.daltelio.desktop.vp.api.EditMenu;
import net.daltelio.desktop.vp.api.Moment;
import net.daltelio.desktop.vp.api.ui.DocumentSelectionChangeListener;
import net.daltelio.desktop.vp.api.ui.KeyframeSlider;
import net.daltelio.desktop.vp.api.ui.UserInterface;
import net.daltelio.desktop.vp.api.ui.kf.Keyframe;
import net.daltelio.desktop.vp.api.ui.kf.Keyframer;
import net.daltelio.desktop.vp.api.ui.kf.NextKeyframe;
import net.daltelio.desktop.vp.api.ui.kf.listener.KeyframeSliderListener;
import net.daltelio.desktop.vp.api.ui.kf.listener.KeyframesModifiedListener;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;
import net.daltelio.desktop.vp.i8n.I8n;
import net.daltelio.desktop.vp.kf.FramerAnimationValues;
import net.daltelio.desktop.vp.ui.ImageKey;

@Named
public class NextKeyframeImpl extends NextKeyframe implements KeyframeSliderListener, KeyframesModifiedListener,
		DocumentSelectionChangeListener {

	@Inject
	private final UserInterface ui = null;
	@Inject
	private final EditMenu editmenu = null;
	@Inject
	private final KeyframeSlider slider = null;

	private DocumentNode selectedDocument;

	@Inject
	private final I8n i8n = null;

	@Override
	public void actionPerformed(ActionEvent event) {
		final Set<Keyframe> keyframes = selectedDocument.getKeyframes();

		Keyframe keyframeDirectlyAfter = null;
		final Moment oldTime = slider.getTime();

		// Find one after the current moment
		for (final Keyframe currentKeyframe : keyframes) {
			// Only moments strictly after the current time qualify, and the earliest of them wins.
			// For example, with keyframes at 1000, 3000 and 5000 and the time at 1000, it picks
			// 3000.
			if (oldTime.before(currentKeyframe.getMoment())) {
				if (keyframeDirectlyAfter == null) {
					keyframeDirectlyAfter = currentKeyframe;
				} else {
					// Is the current keyframe closer to the old time?
					if (currentKeyframe.getMoment().before(keyframeDirectlyAfter.getMoment())) {
						keyframeDirectlyAfter = currentKeyframe;
					}
				}
			}
		}

		// Reaching this point with no later keyframe throws. updateState keeps the action disabled
		// in that case.
		if (keyframeDirectlyAfter == null) {
			throw new RuntimeException("There is no previous Keyframe, button must be disabled!");
		} else {
			
			slider.setTime(keyframeDirectlyAfter.getMoment());
			// Every keyframer of every keyframe is reset. A keyframer that appears in several
			// keyframes is reset once per keyframe.
			for (final Keyframe keyframe : keyframes) {
				for (FramerAnimationValues framerAnimationValues : keyframe) {
					Keyframer keyframer = framerAnimationValues.getKeyframer();
					keyframer.reset(keyframes, keyframeDirectlyAfter.getMoment());
				}
			}
		}
	}

	@Override
	public void notifyDocumentSelected(DocumentNode selectedDocument) {
		this.selectedDocument = selectedDocument;
	}

	@Override
	public void notifyKeyframesChanged() {
		updateState();
	}
	
	@Override
	public void notifySlide() {
		updateState();
	}

	@PostConstruct
	private void setup() {
		// Uses the keyframe namespace from AddKeyframe for the icon. The button hides its text,
		// and the action is also added to the edit menu.
		this.setIcons(AddKeyframe.NS, ImageKey.get("next"));

		JButton right = new JButton(this);
		right.setHideActionText(true);

		ui.addRightOfNorh(right);
		editmenu.add(this);
	}

	private void updateState() {
		final Moment time = slider.getTime();
		final Moment maximumTime = slider.getMaximumTime();
		// A null maximum, meaning no keyframes, disables the action. Otherwise it is enabled only
		// when the current time is before the latest keyframe.
		this.setEnabled(maximumTime != null && time.before(maximumTime));
	}

}
