/*
 * Tests of the running application's start: the main window's menus, tool bar and split layout in
 * the fallback language, shutdown writing the icon cache, and icons and texts fetched from a
 * translation server. The last test starts a local HTTP server, points the factories at it with a
 * system property and switches to German. A finally block then restores the fallback language, the
 * action name, the property and the server, so later tests see the defaults.
 */
package net.daltelio.desktop.vp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JSplitPane;

import net.daltelio.desktop.vp.api.ContextHolder;
import net.daltelio.desktop.vp.api.ui.kf.I8nTextKeyframe;
import net.daltelio.desktop.vp.ui.ImageKey;
import net.daltelio.desktop.vp.ui.Namespace;
import net.daltelio.desktop.vp.ui.i8n.I8nTextDefault;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The start, the icons and the texts.
 */
public class StartTest extends DesktopTestBase {

	@Test
	public void theMainWindowShowsItsPartsInTheSetLanguage() throws Exception {
		UserInterfaceImpl ui = bean(UserInterfaceImpl.class);
		// The menus are read in the fallback language, which gives English texts.
		assertEquals("File", ui.getJMenuBar().getMenu(0).getText());
		assertEquals("Edit", ui.getJMenuBar().getMenu(1).getText());
		assertEquals(3, bean(FileMenuImpl.class).getItemCount());
		assertSame(bean(NextKeyframeImpl.class), ((JMenu) bean(EditMenuImpl.class)).getItem(0).getAction());
		// The tool bar holds six components.
		assertEquals(6, bean(ToolBarImpl.class).getComponentCount());
		assertTrue(bean(KeyframerSliderImpl.class).isShowing());
		// The left side of the split holds the layer tree, and the right side is the tab pane
		// itself.
		JSplitPane split = components(ui, JSplitPane.class).get(0);
		assertTrue(((java.awt.Container) split.getLeftComponent()).isAncestorOf(bean(LayerImpl.class)));
		assertSame(bean(FilesImpl.class), split.getRightComponent());
		// Every LanguageChangeListener was told: the warning dialog's title is its translated key.
		assertEquals("warn.title", bean(WarnDialogImpl.class).getTitle());
	}

	@Test
	public void closingTheWindowClosesTheContextAndWritesTheIconCache() throws Exception {
		// The cache is named after the version in the manifests, which a test run may not have.
		FileFilter caches = file -> file.getName().matches("icons.*\\.cache");
		// Caches left over are deleted first, so the check after closing counts only the one
		// written by the close.
		for (File cache : new File(".").listFiles(caches)) {
			cache.delete();
		}
		// A WINDOW_CLOSING event acts like closing the window; afterwards the application context
		// must be inactive.
		onEventThread(() -> bean(UserInterfaceImpl.class)
				.dispatchEvent(new WindowEvent(bean(UserInterfaceImpl.class), WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> !ContextHolder.context.isActive());
		assertEquals(1, new File(".").listFiles(caches).length);
	}

	@Test
	public void iconsAndTextsComeFromTheServerAndOtherwiseFallBack() throws Exception {
		DefaultI8nImageFactory images = bean(DefaultI8nImageFactory.class);
		DefaultI8nImpl texts = bean(DefaultI8nImpl.class);
		Namespace ns = Namespace.getNamespace("net.daltelio", "test");
		// The default server's host is unknown here.
		assertSame(DefaultI8nImageFactory.HOST_NOT_FOUND_IMG, images.get(ns, ImageKey.get("unknown"), true));
		// Without a server the text of NEW is the fallback "new".
		assertEquals("new", texts.getTranslation(I8nTextDefault.NEW));

		// Port 0 lets the system pick a free port. Every path is recorded; image paths get a 7 by
		// 5 PNG, paths ending in /new get "Neu", and anything else gets 404 with no body, as -1
		// asks for.
		List<String> requests = new ArrayList<String>();
		BufferedImage icon = new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(icon, "png", png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			byte[] body = path.contains("/rest/images/") ? png.toByteArray() : "Neu".getBytes("UTF-8");
			int status = path.endsWith("/new") || path.contains("/rest/images/") ? 200 : 404;
			exchange.getResponseHeaders().add("Content-Type", "text/plain;charset=UTF-8");
			exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
			exchange.getResponseBody().write(status == 200 ? body : new byte[0]);
			exchange.close();
		});
		server.start();
		System.setProperty("net.daltelio.i8n.server", "localhost:" + server.getAddress().getPort());
		try {
			texts.setLanguage(new Locale.LanguageRange("de"));
			// The time in the key gives a key no cache has seen, so the first get must ask the
			// server.
			ImageKey key = ImageKey.get("save.as" + System.nanoTime());
			ImageIcon fetched = images.get(ns, key, false);
			assertEquals(7, fetched.getIconWidth());
			// The second get returns the same icon without a second request.
			assertSame(fetched, images.get(ns, key, false));
			assertEquals(1, requests.size());
			assertTrue(requests.get(0).matches(".*/rest/images/[a-z]+/net.daltelio:test/save.as[0-9]+/large"));

			assertEquals("Neu", texts.getTranslation(I8nTextDefault.NEW));
			// The path for ADD_KF does not end in /new, so the server answers 404 and the key
			// itself comes back.
			assertEquals("add.kf", texts.getTranslation(I8nTextKeyframe.ADD_KF));
			assertTrue(requests.get(1).endsWith("/rest/properties/de/net.daltelio:ui/new"));
			NewFile action = bean(NewFile.class);
			// The action takes its name from the translation only when told of the language
			// change.
			action.changedTo(new Locale.LanguageRange("de"));
			assertEquals("Neu", action.getValue(NewFile.NAME));
		} finally {
			texts.setLanguage(LanguageController.FALLBACK_RANGE);
			bean(NewFile.class).changedTo(LanguageController.FALLBACK_RANGE);
			System.clearProperty("net.daltelio.i8n.server");
			server.stop(0);
		}
	}
}
