/*
 * Provides the application's dialogs (questions, yes/no confirmations, and open and save file
 * choosers), each remembering its window bounds in the injected config under a namespace and key.
 * The ask and confirm methods build and show Swing components on the event thread through
 * invokeAndWait. They then block the calling thread, polling every 200 ms, and return the answer
 * in an already completed AsyncResult. Because invokeAndWait throws an Error on the event thread,
 * they must be called from another thread. The file methods run on the caller's thread, restore
 * the last path and bounds per file extension, and save both only on approval.
 */
package net.daltelio.desktop.vp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Future;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.daltelio.desktop.vp.api.conf.Config;
import net.daltelio.desktop.vp.api.ui.Dialog;
import net.daltelio.desktop.vp.api.ui.UserInterface;
import net.daltelio.desktop.vp.impl.AskDialog;
import net.daltelio.desktop.vp.impl.ConfirmResultHolder;
import net.daltelio.desktop.vp.log.Log;
import net.daltelio.desktop.vp.ui.Namespace;

import org.springframework.scheduling.annotation.AsyncResult;

@Named
public class DefaultDialogImpl implements Dialog {
	private static final String DEFAULT_CHECKBOX_TEXT = "";

	/**
	 * Builds the single AskDialog shared by every ask call on the event thread and waits for it;
	 * if that wait is interrupted, the error is printed and ask stays null.
	 */
	public DefaultDialogImpl() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {

				public void run() {
					ask = new AskDialog();
				}

			});
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys inside these two namespaces are file extensions, and each key holds both the last
	 * chooser bounds and the last chosen path.
	 */
	private static final Namespace FILE_OPEN_NAMESPACE = Namespace.getNamespace(
			"net.daltelio.dialogs", "file.open");
	private static final Namespace FILE_SAVE_NAMESPACE = Namespace.getNamespace(
			"net.daltelio.dialogs", "file.save");

	/**
	 * Filled by the injector after construction, so the constructor cannot use these fields.
	 */
	@Inject
	private final UserInterface ui = null;

	@Inject
	private final Config conf = null;

	@Inject
	private final Log log = null;

	private AskDialog ask = null;

	/**
	 * A file chooser whose dialog takes the bounds set on the chooser and keeps its own bounds
	 * once closed.
	 */
	private static class BoundedFileChooser extends JFileChooser {
		/**
		 * Set by createDialog while the chooser is shown, and read after it returns to store the
		 * bounds the user left it at.
		 */
		private JDialog dialog;

		@Override
		protected JDialog createDialog(Component parent) {
			// Taken first: laying the chooser out in its dialog changes its bounds.
			Rectangle bounds = getBounds();
			dialog = super.createDialog(parent);
			dialog.setBounds(bounds);
			return dialog;
		}
	}

	/**
	 * Same as the four-argument ask with an empty title.
	 */
	@Override
	public <A> Future<A> ask(final Namespace contextNamespace, String question,
			A... proposal) {
		return ask(contextNamespace, "", question, proposal);
	}

	@Override
	public <A> Future<A> ask(final Namespace contextNamespace,
			final String dialogTitle, final String question, final A... proposal) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {

				public void run() {

					ask.addQuestion(dialogTitle, question, proposal);
				}

			});
			SwingUtilities.invokeAndWait(new Runnable() {

				public void run() {
					Rectangle bounds = conf.loadBounds(contextNamespace,
							"dialog");
					if (bounds == null) {
						bounds = new Rectangle(Toolkit.getDefaultToolkit()
								.getScreenSize());
					}
					ask.setBounds(bounds);
					// Logs only on the first show; a dialog already visible for an earlier
					// question is reused.
					if (!ask.isVisible()) {
						log.show("Ask dialog.");
					}
					ask.setVisible(true);
				}
			});
			// Blocks the calling thread, checking every 200 ms, until the dialog is hidden.
			while (ask.isVisible()) {
				Thread.sleep(200);
			}
			conf.storeBounds(contextNamespace, "dialog", ask.getBounds());
			// The answer is looked up and removed by the question text.
			return new AsyncResult<A>(ask.removeResult(question));
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
		}
		// Reached only when a wait fails or is interrupted; it answers with the first proposal,
		// and with no proposals the index throws.
		return new AsyncResult<A>(proposal[0]);

	}

	@Override
	public Future<Boolean> confirm(final Namespace namespace,
			final String title, final String question, final String yesLabel,
			final String noLabel) {

		// Both buttons hide the dialog, set the result and store the bounds. Closing the window
		// any other way answers no.
		final ConfirmResultHolder mon = new ConfirmResultHolder();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {

				public void run() {
					// Modal and owned by the main window, so setVisible below does not return
					// until a button or the window close hides it.
					final JDialog dialog = new JDialog(ui, title, true);
					Rectangle bounds = conf.loadBounds(namespace,
							"confirmationBounds");
					if (bounds == null) {
						bounds = new Rectangle(Toolkit.getDefaultToolkit()
								.getScreenSize());
						// With no stored bounds the dialog is centred at 200 by 100: on a 1920 by
						// 1080 screen, x becomes (1920-200)/2 = 860 and y becomes (1080-100)/2 =
						// 490, while a screen no wider than 200 keeps its full width.
						int screenWidth = bounds.width;
						if (screenWidth > 200) {
							bounds.x = bounds.x + ((screenWidth - 200) / 2);
							bounds.width = 200;
						}
						int screenHeight = bounds.height;
						if (screenHeight > 100) {
							bounds.y = bounds.y + ((screenHeight - 100) / 2);
							bounds.height = 100;
						}
					}
					dialog.setBounds(bounds);
					Container container = dialog.getContentPane();
					container.setLayout(new BorderLayout());
					JPanel panel = new JPanel();
					panel.setLayout(new BorderLayout(5, 5));
					JButton noButton = new JButton(new AbstractAction(noLabel) {

						public void actionPerformed(ActionEvent e) {
							dialog.setVisible(false);
							mon.setResult(false);
							conf.storeBounds(namespace,
									"confirmationBounds", dialog.getBounds());

						}
					});
					panel.add(noButton, BorderLayout.WEST);
					JButton yesButton = new JButton(
							new AbstractAction(yesLabel) {

								public void actionPerformed(ActionEvent e) {
									dialog.setVisible(false);
									mon.setResult(true);
									conf.storeBounds(namespace,
											"confirmationBounds",
											dialog.getBounds());
								}
							});
					panel.add(yesButton, BorderLayout.EAST);
					container.add(panel, BorderLayout.SOUTH);
					container.add(new JLabel(question), BorderLayout.CENTER);
					// Packing resizes the dialog to its preferred size, so only the location of
					// the bounds set above survives.
					dialog.pack();
					dialog.setVisible(true);
					// Without this, the polling loop below would never end after the window is
					// closed by its frame.
					if (!mon.hasResult()) {
						mon.setResult(false);
					}
					dialog.dispose();
				}

			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Interruptions are swallowed and polling goes on until the result is set.
		while (!mon.hasResult()) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return new AsyncResult<Boolean>(mon.getResult());

	}

	public File showOpenFile(final String fileExtension,
			final String fileFormatDescription) {
		final BoundedFileChooser fc = new BoundedFileChooser();
		// Anything that is not a regular file, such as a directory, passes so the user can browse;
		// files match by plain name suffix, so extension vp accepts both a.vp and avp.
		fc.setFileFilter(new FileFilter() {

			@Override
			public boolean accept(File f) {
				if (!f.isFile()) {
					return true;
				}
				return f.getName().endsWith(fileExtension);
			}

			@Override
			public String getDescription() {
				return fileFormatDescription + " (" + fileExtension + ")";
			}
		});
		Rectangle bounds = conf.loadBounds(FILE_OPEN_NAMESPACE, fileExtension);
		if (bounds == null) {
			bounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		}
		fc.setBounds(bounds);
		final String absoluteFilename = conf.read(FILE_OPEN_NAMESPACE,
				fileExtension);
		// Keeps the chooser title equal to the path of the directory being browsed.
		fc.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				String propertyName = evt.getPropertyName();
				if ("directoryChanged".equals(propertyName)) {

					fc.setDialogTitle(fc.getCurrentDirectory().getPath());
				}
			}
		});
		// Preselects the last opened file if it can still be read, otherwise its parent directory
		// if that exists.
		if (absoluteFilename != null) {
			File file = new File(absoluteFilename);
			if (file.exists() && file.canRead()) {
				fc.setSelectedFile(file);
			} else {
				if (file.getParentFile().exists()) {
					fc.setSelectedFile(file.getParentFile());
				}
			}
		}
		int open = fc.showOpenDialog(ui);
		if (open == JFileChooser.APPROVE_OPTION) {
			// Bounds and path are stored only on approval; a cancelled chooser leaves the saved
			// values untouched.
			conf.storeBounds(FILE_OPEN_NAMESPACE, fileExtension,
					fc.dialog.getBounds());
			File selectedFile = fc.getSelectedFile();
			conf.write(FILE_OPEN_NAMESPACE, fileExtension,
					selectedFile.getAbsolutePath());
			return selectedFile;
		}

		return null;
	}

	/**
	 * Works like showOpenFile but uses the save namespace, and on approval forces the file name to
	 * end in a dot and the extension.
	 */
	public File showSaveFile(final String fileExtension,
			final String fileFormatDescription) {
		final BoundedFileChooser fc = new BoundedFileChooser();
		fc.setFileFilter(new FileFilter() {

			@Override
			public boolean accept(File f) {
				if (!f.isFile()) {
					return true;
				}
				return f.getName().endsWith(fileExtension);
			}

			@Override
			public String getDescription() {
				return fileFormatDescription + " (" + fileExtension + ")";
			}
		});

		final String absoluteFilename = conf.read(FILE_SAVE_NAMESPACE,
				fileExtension);
		if (absoluteFilename != null) {
			File file = new File(absoluteFilename);
			if (file.exists() && file.canRead()) {
				fc.setSelectedFile(file);
			} else {
				if (file.getParentFile().exists()) {
					fc.setSelectedFile(file.getParentFile());
				}
			}
		}
		Rectangle bounds = conf.loadBounds(FILE_SAVE_NAMESPACE, fileExtension);
		if (bounds == null) {
			bounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		}
		fc.setBounds(bounds);
		int save = fc.showSaveDialog(ui);
		if (save == JFileChooser.APPROVE_OPTION) {
			conf.storeBounds(FILE_SAVE_NAMESPACE, fileExtension,
					fc.dialog.getBounds());
			String newAbsoluteFilename = fc.getSelectedFile().getAbsolutePath();

			// Unlike the filter, this checks for the dot too: report becomes report.vp and
			// report.vp stays as is, but reportvp becomes reportvp.vp.
			if (!newAbsoluteFilename.endsWith("." + fileExtension)) {
				newAbsoluteFilename = newAbsoluteFilename + "." + fileExtension;
			}
			File file = new File(newAbsoluteFilename);

			conf.write(FILE_SAVE_NAMESPACE, fileExtension,
					file.getAbsolutePath());

			return file;
		}
		return null;
	}

}
