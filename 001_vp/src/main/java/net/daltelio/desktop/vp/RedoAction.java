/*
 * Redoes the selected document's next step: isEnabled requires a selected document whose last
 * executed step has a following one, and actionPerformed runs that step.
 */
package net.daltelio.desktop.vp;

import java.awt.event.ActionEvent;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.AbstractAction;

import net.daltelio.desktop.vp.History.HistoryStep;
import net.daltelio.desktop.vp.api.history.Redo;
import net.daltelio.desktop.vp.api.vpd.DocumentNode;

/**
 * Runs the step after the current document's last executed one and makes it the last executed.
 */
@Named
public class RedoAction extends AbstractAction implements Redo {

	@Inject
	private final History history = null;

	@Override
	public void actionPerformed(ActionEvent event) {
		DocumentNode document = history.getCurrentDocument();
		HistoryStep<?> step = document.getLastExecutedHistoryStep().next;
		step.execute();
		// The step is recorded only after it executed, so the next redo moves on to the step after
		// it.
		document.setLastExecutedHistoryStep(step);
	}

	@Override
	public boolean isEnabled() {
		DocumentNode document = history.getCurrentDocument();
		return document != null && document.getLastExecutedHistoryStep() != null
				&& document.getLastExecutedHistoryStep().next != null;
	}
}
