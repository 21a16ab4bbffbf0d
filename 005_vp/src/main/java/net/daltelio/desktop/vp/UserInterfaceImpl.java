/*
 * Builds the main window after injection from the injected menus, toolbar, layer tree and document
 * tabs, and ties its life to the Spring context: closing the window closes the context, and
 * destroying this bean disposes every window. onEventThread is the helper that FilesImpl and
 * LayerImpl use to change Swing components from any thread and wait until the change is done.
 */
package net.daltelio.desktop.vp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.daltelio.desktop.vp.api.ContextHolder;
import net.daltelio.desktop.vp.api.ui.UserInterface;

/**
 * The main window: the File and Edit menus, the toolbar over the north area, and the layer tree
 * beside the document tabs. Closing it closes the context, and closing the context closes the
 * windows.
 */
@Named
public class UserInterfaceImpl extends UserInterface {

	@Inject
	private final ToolBarImpl toolBar = null;
	@Inject
	private final FileMenuImpl fileMenu = null;
	@Inject
	private final EditMenuImpl editMenu = null;
	@Inject
	private final FilesImpl files = null;
	@Inject
	private final LayerImpl layer = null;

	/**
	 * BorderLayout holder: the toolbar goes at NORTH, and addCenterOfNorth and addRightOfNorh fill
	 * CENTER and EAST; a second add to the same place replaces the first.
	 */
	private final JPanel north = new JPanel(new BorderLayout());

	/**
	 * Runs the task on the event thread and waits for it.
	 */
	static void onEventThread(Runnable task) {
		// On the event thread the task runs directly, because invokeAndWait throws an Error when
		// called from that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException | InvocationTargetException e) {
				// Interruption, or an exception thrown by the task and carried as the cause of the
				// InvocationTargetException, comes back unchecked.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Runs after every field has been injected, so the menus, toolbar, tree and tabs exist here.
	 */
	@PostConstruct
	private void setup() {
		setTitle("VP");
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		setJMenuBar(menuBar);
		north.add(toolBar, BorderLayout.NORTH);
		getContentPane().add(north, BorderLayout.NORTH);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(layer), files);
		// Gives the layer tree 200 pixels on the left.
		split.setDividerLocation(200);
		getContentPane().add(split, BorderLayout.CENTER);
		setSize(1024, 768);
		// Disposing on close fires windowClosed, which the listener below depends on.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosed(WindowEvent e) {
				// Closing the context runs the @PreDestroy close, which disposes every window,
				// this one included.
				ContextHolder.context.close();
			}
		});
	}

	@PreDestroy
	private void close() {
		// Covers dialogs and other frames too, so no window stays open after the context closes.
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	@Override
	public void addCenterOfNorth(Component component) {
		north.add(component, BorderLayout.CENTER);
	}

	@Override
	public void addRightOfNorh(Component component) {
		north.add(component, BorderLayout.EAST);
	}
}
