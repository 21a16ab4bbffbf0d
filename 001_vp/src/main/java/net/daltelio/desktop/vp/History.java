package net.daltelio.desktop.vp;

import net.daltelio.desktop.vp.api.vpd.DocumentNode;

/**
 * The steps that made each document, so that they can be replayed and saved.
 */
public interface History {

	/**
	 * @return the selected document, null when none.
	 */
	DocumentNode getCurrentDocument();

	/**
	 * One step of a document's history, linked to the steps before and after it; its data is what
	 * a saved document keeps of it.
	 * 
	 * @param <T>
	 *            the type of the data.
	 */
	abstract class HistoryStep<T> {

		/**
		 * Either link may be null: previous on a first step, next on the newest step.
		 */
		public HistoryStep<?> previous;
		public HistoryStep<?> next;
		protected final T data;

		/**
		 * Follows previous, which may be null for a first step; the history it belongs to is the
		 * application's one, which the step does not need to keep.
		 */
		public HistoryStep(History history, HistoryStep<?> previous, T data) {
			this.data = data;
			this.previous = previous;
			if (previous != null) {
				// A new step after previous replaces the step that followed it, so that old next
				// can no longer be reached from previous.
				previous.next = this;
			}
		}

		public T getData() {
			return data;
		}

		/**
		 * Does the step; redo calls it.
		 */
		public abstract void execute();

		@Override
		public String toString() {
			return getClass().getSimpleName() + " " + data;
		}
	}
}
