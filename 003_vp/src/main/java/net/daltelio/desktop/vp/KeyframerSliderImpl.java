/*
 * Provides the time slider for the selected document, whose value is a time in milliseconds. Its
 * range spans the earliest to the latest keyframe moment, and it stays disabled while the document
 * has no keyframes. Value changes notify the injected slider listeners and reset the keyframers of
 * any keyframe at the new time. Incoming keyframes widen the range, move the slider to the last
 * added keyframe and notify the keyframe-modification listeners. notifyDocumentSelected must run
 * before the document-reading methods, which all dereference doc.
 */
package net.daltelio.desktop.vp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.daltelio.desktop.vp.api.Moment;
import net.daltelio.desktop.vp.api.ui.DocumentSelectionChangeListener;
import net.daltelio.desktop.vp.api.ui.KeyframerSlider;
import net.daltelio.desktop.vp.api.ui.UserInterface;
import net.daltelio.desktop.vp.api.ui.kf.Keyframe;
import net.daltelio.desktop.vp.api.ui.kf.Keyframer;
import net.daltelio.desktop.vp.api.ui.kf.listener.KeyframeSliderListener;
import net.daltelio.desktop.vp.api.ui.kf.listener.KeyframesModifiedListener;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;
import net.daltelio.desktop.vp.kf.FramerAnimationValues;
import net.daltelio.desktop.vp.log.Log;
import net.daltelio.desktop.vp.utils.SetUtils;

@Named
public class KeyframerSliderImpl extends KeyframerSlider implements DocumentSelectionChangeListener, ChangeListener {

	@Inject
	private final UserInterface ui = null;
	@Inject
	private final History history = null;

	private DocumentNode doc;

	@Inject
	private final KeyframesModifiedListener[] keyframeModificationListeners = null;

	@Inject
	private final KeyframeSliderListener[] keyframeSliderListeners = null;

	@Inject
	private final Log log = null;

	{
		// Starts disabled, so getTime reports NULL_MOMENT until keyframes define a range.
		setEnabled(false);
		this.addPropertyChangeListener("AccessibleValue", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				for (KeyframeSliderListener keyframeSliderListener : keyframeSliderListeners) {
					keyframeSliderListener.notifySlide();
				}
			}
		});
	}

	@Override
	public Keyframe getCurrentKeyframe() {
		int time = getValue();
		// Only an exact millisecond match counts. For example, with keyframes at 1000 and 3000, a
		// value of 2000 returns null.
		for (Keyframe currentKeyframe : doc.getKeyframes()) {
			if (time == currentKeyframe.getMoment().getMS()) {
				return currentKeyframe;
			}
		}
		return null;
	}

	@Override
	public DocumentNode getDocument() {
		return doc;
	}

	@Override
	public Moment getMaximumTime() {
		Set<Keyframe> keyframes = doc.getKeyframes();
		if (keyframes.isEmpty()) {
			// Returning null with no keyframes is what NextKeyframeImpl.updateState relies on to
			// disable itself.
			return null;
		}

		Moment max = Moment.NULL_MOMENT;

		for (Keyframe keyframe : keyframes) {
			Moment moment = keyframe.getMoment();
			if (max.before(moment)) {
				max = moment;
			}
		}

		return max;
	}

	@Override
	public Moment getMinimumTime() {
		Set<Keyframe> keyframes = doc.getKeyframes();

		if (keyframes.isEmpty()) {
			// No keyframes, no minimum.
			return null;
		}

		Moment min = Moment.NULL_MOMENT;

		for (Keyframe keyframe : keyframes) {
			if (keyframe.getMoment().before(min)) {
				min = keyframe.getMoment();
			}
		}

		return min;
	}

	@Override
	public Moment getTime() {
		if (!isEnabled()) {
			// While disabled, the zeroed slider value is not reported as a real time.
			return Moment.NULL_MOMENT;
		}
		return Moment.newMoment(getValue());
	}

	@Override
	public void notifyDocumentSelected(DocumentNode doc) {
		this.doc = doc;

		if (!doc.getKeyframes().isEmpty()) {
			// The range is updated only when the new document has keyframes.
			updateSliderRange();
		}

	}

	@Override
	public void notifyIncommingKeyframes() {
		// The range is widened first, so setValue below can reach the new keyframe's moment.
		updateSliderRange();

		// Now we, unfortunately, breach into other listeners directly.
		Set<Keyframe> keyframes = doc.getKeyframes();
		log.found("Keyframes: " + keyframes);

		log.searching("Last added keyframe");
		final Keyframe findLastAdded = SetUtils.findLast(keyframes);
		log.found(findLastAdded + " found as last added Keyframe.");

		log.system("Update slider to last added keyframe");
		setValue(findLastAdded.getMoment().getMS());
		for (KeyframesModifiedListener listener : keyframeModificationListeners) {
			log.notify(listener + " about changed moment.");
			// Lets listeners such as AddKeyframe and NextKeyframeImpl recompute their enabled
			// state after the jump.
			listener.notifyKeyframesChanged();
		}

	}

	@Override
	public void setTime(Moment position) throws IndexOutOfBoundsException {
		final int ms = position.getMS();
		// The current value returns early, before any range check.
		if (ms == getValue()) {
			return;
		}

		// A time outside the minimum–maximum range throws. For example, with a range of 0–5000,
		// 6000 throws, and AddKeyframe treats that as a new keyframe.
		if (getMaximum() < ms) {
			throw new IndexOutOfBoundsException("Not found: " + position);
		}

		if (getMinimum() > ms) {
			throw new IndexOutOfBoundsException("Not found: " + position);
		}

		setValue(ms);
	}

	@PostConstruct
	private void setup() {
		// Places the slider in the north area and registers it for its own value changes.
		ui.addCenterOfNorth(this);
		addChangeListener(this);
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		for (final KeyframeSliderListener keyframeSliderListener : keyframeSliderListeners) {
			log.notify(keyframeSliderListener + " about new value of " + getTime());
			keyframeSliderListener.notifySlide();

			Set<Keyframe> keyframes = getDocument().getKeyframes();
			// For each keyframe exactly at the new time, resets its keyframers to the keyframe
			// values. This runs inside the listener loop.
			for (final Keyframe keyframe : keyframes) {
				if (keyframe.getMoment().getMS() == getTime().getMS()) {
					for (FramerAnimationValues framerAnimationValues : keyframe) {
						Keyframer keyframer = framerAnimationValues.getKeyframer();
						keyframer.reset(keyframes, getTime());
					}
				}
			}
		}
	}

	private void updateSliderRange() {

		// With no keyframes, the slider is disabled and collapsed to 0–0.
		if (doc.getKeyframes().isEmpty()) {
			setEnabled(false);
			setMinimum(0);
			setMaximum(0);
			setValue(0);
		} else {
			setEnabled(true);
			setMinimum(getMinimumTime().getMS());
			setMaximum(getMaximumTime().getMS());
		}

	}

}
