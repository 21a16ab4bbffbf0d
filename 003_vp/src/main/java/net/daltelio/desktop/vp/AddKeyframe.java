/*
 * Lets the user add or update the keyframe at a chosen time for the selected Keyframer
 * participants. The action works on a background thread because each dialog answer is a Future
 * whose get() blocks. It first asks for a time. If no keyframe exists there, it builds one from
 * every animated field of the selection. If one exists, it merges only the changed fields, using
 * mergeDifferences. The user confirms each field, and a second thread then builds the history step
 * and triggers the redo action. Selection and keyframe notifications recompute whether the action
 * is enabled, and both need selectedDocument set beforehand by notifyDocumentSelected.
 */
package net.daltelio.desktop.vp;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import net.daltelio.desktop.vp.api.Moment;
import net.daltelio.desktop.vp.api.history.Redo;
import net.daltelio.desktop.vp.api.io.Files;
import net.daltelio.desktop.vp.api.layer.Layer;
import net.daltelio.desktop.vp.api.layer.LayerSelectionListener;
import net.daltelio.desktop.vp.api.ui.Dialog;
import net.daltelio.desktop.vp.api.ui.DocumentSelectionChangeListener;
import net.daltelio.desktop.vp.api.ui.KeyframeSlider;
import net.daltelio.desktop.vp.api.ui.MouseParticipant;
import net.daltelio.desktop.vp.api.ui.ToolBar;
import net.daltelio.desktop.vp.api.ui.VPAbstractAction;
import net.daltelio.desktop.vp.api.ui.Warn;
import net.daltelio.desktop.vp.api.ui.kf.AnimableField;
import net.daltelio.desktop.vp.api.ui.kf.I8nTextKeyframe;
import net.daltelio.desktop.vp.api.ui.kf.Keyframe;
import net.daltelio.desktop.vp.api.ui.kf.Keyframer;
import net.daltelio.desktop.vp.api.ui.kf.listener.KeyframesModifiedListener;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;
import net.daltelio.desktop.vp.api.vpd.DalteLioNode;
import net.daltelio.desktop.vp.i8n.I8n;
import net.daltelio.desktop.vp.i8n.LanguageChangeListener;
import net.daltelio.desktop.vp.kf.AddKeyframeHS;
import net.daltelio.desktop.vp.kf.AddKeyframeROHSDB;
import net.daltelio.desktop.vp.kf.FramerAnimationValues;
import net.daltelio.desktop.vp.log.Log;
import net.daltelio.desktop.vp.ui.ImageKey;
import net.daltelio.desktop.vp.ui.Namespace;
import net.daltelio.desktop.vp.utils.SetUtils;

/**
 * Adds a new keyframe
 * 
 * Is enabled if the selection consists only of Keyframers and, when keyframes exist, they differ from the values at
 * the slider's time.
 * 
 */
@Named
public class AddKeyframe extends VPAbstractAction implements LayerSelectionListener, DocumentSelectionChangeListener,
		KeyframesModifiedListener, LanguageChangeListener {

	private static final String NS_INTERFRAME_ADD = "system.keyframe.add";

	@Inject
	private final Log log = null;

	public static final Namespace NS = Namespace.getNamespace("net.daltelio", "keyframe");

	@Inject
	private final ToolBar tb = null;

	@Inject
	private final KeyframeSlider slider = null;

	@Inject
	private final Dialog dialog = null;

	@Inject
	private final Layer layer = null;

	@Inject
	private final Files files = null;

	@Inject
	private final History history = null;

	@Inject
	private final AnimationIntrospector introspector = null;

	@Inject
	private final Redo redo = null;

	@Inject
	private final Warn warn = null;

	private DocumentNode selectedDocument;

	@Inject
	private final I8n i8n = null;

	public AddKeyframe() {
		super(I8nTextKeyframe.ADD_KF, I8nTextKeyframe.ADD_KF_DESC, true);
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		// Runs off the calling thread because the dialog futures below are awaited with get(),
		// which blocks until the user answers.
		new Thread(new Runnable() {

			@Override
			public void run() {

				final Moment oldTime = slider.getTime();
				// Suggests a time one second after the slider. For example, a slider at 2000 ms
				// proposes 3000 ms.
				final Moment newTime = Moment.newMoment(oldTime.getMS() + 1000);
				final Future<String> askTime = dialog.ask(NS, "Time", new String[] { newTime.format() });
				try {
					String time = askTime.get();

					if (time == null) {
						// Cancelled by the user.
						return;
					}

					final Moment moment = Moment.parse(time);
					Keyframe targetKeyframe;
					// setTime throws IndexOutOfBoundsException when the moment lies outside the
					// slider range. That case is treated as "no keyframe here", so a time past the
					// last keyframe creates a new keyframe. When the time is in range, the slider
					// is moved to it as a side effect.
					try {
						slider.setTime(moment);
						targetKeyframe = slider.getCurrentKeyframe();
					} catch (IndexOutOfBoundsException e) {
						targetKeyframe = null;
					}
					if (targetKeyframe == null) {
						targetKeyframe = new Keyframe(moment);

						Set<FramerAnimationValues> keyframers = new LinkedHashSet<FramerAnimationValues>();
						for (Keyframer keyframer : SetUtils.getParticipiants(layer.getSelection(), Keyframer.class)) {

							// The raw Class cast is needed because findFields takes
							// Class<Keyframer>, while getClass() yields Class<? extends
							// Keyframer>.
							Set<AnimableField> animatable = introspector.findFields((Class) keyframer.getClass());
							FramerAnimationValues framerValues = new FramerAnimationValues(keyframer, animatable);
							keyframers.add(framerValues);
						}

						for (FramerAnimationValues keyframer : keyframers) {
							targetKeyframe.add(keyframer);
						}

					} else {
						 // The mergeDifferences map keys hold only the fields the user kept. Each
						 // answer has already been awaited inside that call.
						 HashMap<FramerAnimationValues, Map<String, Future<Boolean>>> mementos = AddKeyframe.this
								.mergeDifferences(targetKeyframe);

						// merging the differences.
						for (FramerAnimationValues oldMemento : targetKeyframe) {
							// Keyframers are matched by identity. The existing entry's values are
							// replaced wholesale by the merged values. A merged keyframer with no
							// entry in targetKeyframe is not added here.
							for (FramerAnimationValues memento : mementos.keySet()) {
								if (oldMemento.getKeyframer() == memento.getKeyframer()) {
									oldMemento.clear();
									oldMemento.putAll(memento);
								}
							}
						}
					}

					// A LinkedHashMap keeps question order, so answers are awaited in the order
					// they were asked. Each animated value gets its own yes/no question,
					// defaulting to yes.
					Map<Future<Boolean>, Entry<AnimableField, Integer>> questions = new LinkedHashMap<Future<Boolean>, Entry<AnimableField, Integer>>();

					for (FramerAnimationValues framerAnimationValues : targetKeyframe) {
						for (Entry<AnimableField, Integer> entry : framerAnimationValues.entrySet()) {
							questions.put(dialog.ask(NS, "(" + framerAnimationValues.getKeyframer().getClass().getSimpleName()
									+ ") " + entry.getKey(), new Boolean[] { true }), entry);
						}
					}

					for (Future<Boolean> future : questions.keySet()) {
						Boolean use = future.get();
						log.user("Answered question with " + use + " for " + questions.get(future));
						if (!use) {
							for (FramerAnimationValues framerAnimationValues : targetKeyframe) {
								Entry<AnimableField, Integer> entryToRemove = questions.get(future);
								for (Entry<AnimableField, Integer> entry : framerAnimationValues.entrySet()) {
									boolean removeThis = false;
									// Entries are compared by identity, so only the
									// FramerAnimationValues whose entry set produced this entry is
									// changed.
									if (entry == entryToRemove) {
										log.found("Property to remove from the keyframe: " + entry.getKey());
										removeThis = true;
									}
									if (removeThis) {
										framerAnimationValues.remove(entryToRemove.getKey());
										// Stops iterating right after remove, because continuing
										// over the entry set just modified would not be valid.
										break;
									}
								}
							}
						}
					}

					files.repaint();

					// An effectively final copy is required for capture by the anonymous Runnable,
					// since targetKeyframe is reassigned above.
					final Keyframe theKeyframe = targetKeyframe;

					new Thread(new Runnable() {

						@Override
						public void run() {
							log.log("Add Keyframe HistoryStep" + theKeyframe);
							// Chains the new step after the document's last executed history step,
							// then hands the original event to the redo action.
							new AddKeyframeHS(history, selectedDocument.getLastExecutedHistoryStep(), new AddKeyframeROHSDB(
									moment, theKeyframe, selectedDocument));
							redo.actionPerformed(event);
						}
					}).start();

				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					warn.addWarning(e.getMessage());
				}

			}
		}).start();

	}

	/**
	 * @param selection
	 * @return true if there are differences between selection and keyframe from the slider.
	 */
	public boolean evaluateEnableButton(Set<DalteLioNode> selection) {

		// Enabled only for a selection made entirely of Keyframers. With keyframes present, at
		// least one animated field must also differ from what the keyframes give at the slider
		// time.
		log.methodIn("Check for Add/Modify Keyframe availability.");

		int keyframes = 0, nonKeyframes = 0;
		for (DalteLioNode node : selection) {
			MouseParticipant paintParticipant = node.getParticipant();

			if (paintParticipant instanceof Keyframer) {
				keyframes++;
			} else {
				nonKeyframes++;
			}
		}

		log.found(keyframes + " Keyframer and " + nonKeyframes + " non-Keyframer.");

		// Not enabled when no Keyframer or any non-Keyframer is selected.
		if ((keyframes == 0) | (nonKeyframes != 0)) {
			return false;
		}

		// Without any keyframe, any all-Keyframer selection may create the first one.
		if (selectedDocument.getKeyframes().isEmpty()) {
			log.log("No keyframes!");
			return true;
		}

		log.found("Keyframes available, must find differences!");

		int differences;
		try {
			differences = 0;
			for (DalteLioNode dalteLioNode : selection) {
				// The cast holds because the check above rejected any non-Keyframer participant.
				Keyframer keyframer = (Keyframer) dalteLioNode.getParticipant();
				Set<AnimableField> fields = introspector.findFields((Class) keyframer.getClass());
				FramerAnimationValues beforeReset = new FramerAnimationValues(keyframer, fields);
				log.system("Reset " + keyframer + " to use keyframe-values from " + slider.getTime());
				// reset overwrites the keyframer with keyframe values. The differing values are
				// then written back below, so the user's edits survive the check. For example, x
				// edited to 50 where the keyframe gives 40 yields one difference with x still 50.
				keyframer.reset(selectedDocument.getKeyframes(), slider.getTime());
				FramerAnimationValues reseted = new FramerAnimationValues(keyframer, fields);
				FramerAnimationValues findDifferences = beforeReset.withoutDuplicatesFrom(reseted);
				findDifferences.writeTo(keyframer); // make them change
				int newDifference = findDifferences.size();
				if (newDifference > 0) {
					log.found(newDifference + " new differnces found in " + keyframer);
				} else {
					log.missing(keyframer, "differences");
				}
				differences += newDifference;
			}

			if (differences == 0) {
				log.log("No differences!");
			} else {
				log.found(differences + " differences.");
			}
		} catch (IllegalArgumentException e) {
			return false;
		}

		return differences > 0;
	}

	/**
	 * @param currentKeyframe
	 *            the keyframe we merged into.
	 * @return the mementos.
	 */
	public HashMap<FramerAnimationValues, Map<String, Future<Boolean>>> mergeDifferences(Keyframe currentKeyframe) {
		// For each selected Keyframer it compares the current values with the keyframe values at
		// the slider time. It restores the current values, asks about each changed field, and
		// removes declined fields from that keyframer's delta. The answers are awaited only after
		// every question has been posted.
		HashMap<FramerAnimationValues, Map<String, Future<Boolean>>> mementos = new HashMap<FramerAnimationValues, Map<String, Future<Boolean>>>();
		for (DalteLioNode dalteLioNode : layer.getSelection()) {
			MouseParticipant participant = dalteLioNode.getParticipant();
			if (participant instanceof Keyframer) {
				Keyframer keyframer = (Keyframer) participant;
				// Compare the values.

				Map<String, Future<Boolean>> questions = new HashMap<String, Future<Boolean>>(0);

				Set<AnimableField> findFields = introspector.findFields((Class) keyframer.getClass());
				FramerAnimationValues newValues = new FramerAnimationValues(keyframer, findFields);

				// Captures the edited values first, because reset replaces them with the values
				// interpolated from the keyframes.
				keyframer.reset(selectedDocument.getKeyframes(), slider.getTime());

				FramerAnimationValues oldValues = new FramerAnimationValues(keyframer, findFields);

				FramerAnimationValues deltaValues = newValues.withoutDuplicatesFrom(oldValues);

				// Writes the changed values back, undoing the reset for the fields the user
				// edited.
				deltaValues.writeTo(keyframer);

				// Modify
				for (AnimableField field : deltaValues.keySet()) {
					FramerAnimationValues findMementoFor = currentKeyframe.findAnimationsFor(keyframer);

					// A keyframer not yet in the keyframe defaults to yes for every changed field.
					// Otherwise the default is yes only for fields that the keyframe already
					// animates.
					boolean enabledByDefault = findMementoFor == null;
					if (findMementoFor != null) {
						enabledByDefault = findMementoFor.containsKey(field);
					}

					// The amount shown is the new value minus the keyframe value. For example, 50
					// against 40 reads "change by 10".
					Future<Boolean> question = dialog.ask(NS, field + " change by "
							+ (deltaValues.get(field) - oldValues.get(field)) + " (" + keyframer + ")", new Boolean[] { enabledByDefault });
					// The key joins the field's canonical name and the keyframer, and the removal
					// below rebuilds the same string to match it.
					questions.put(field.getCanoncialName() + "-" + keyframer, question);
				}
				mementos.put(deltaValues, questions);
			}
		}

		for (FramerAnimationValues memento : mementos.keySet()) {
			Map<String, Future<Boolean>> map = mementos.get(memento);
			for (String prop : map.keySet()) {
				try {
					if (!map.get(prop).get()) {
						memento.keySet().removeIf(field -> prop.equals(field.getCanoncialName() + "-" + memento.getKeyframer()));
					}
				} catch (InterruptedException | ExecutionException e) {
					// Interruption and execution failures are rethrown unchecked, so they reach
					// the caller outside its own catch blocks.
					throw new RuntimeException(e);
				}
			}
		}

		return mementos;
	}

	@Override
	public void notify(Set<DalteLioNode> selection) {
		this.setEnabled(evaluateEnableButton(selection));
	}

	@Override
	public void notifyDocumentSelected(DocumentNode selectedDocument) {
		this.selectedDocument = selectedDocument;
	}

	@Override
	public void notifyKeyframesChanged() {
		// Re-evaluated against the current layer selection, because a keyframe change can remove
		// or create differences.
		this.setEnabled(evaluateEnableButton(layer.getSelection()));
	}

	@PostConstruct
	private void setup() {
		// Sets the icon and adds the action to the toolbar once injection is complete.
		this.setIcons(NS, ImageKey.get("add"));
		tb.add(this);
	}

}
