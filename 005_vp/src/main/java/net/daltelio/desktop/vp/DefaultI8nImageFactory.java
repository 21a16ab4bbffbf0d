package net.daltelio.desktop.vp;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.imageio.ImageIO;
import javax.inject.Named;
import javax.swing.ImageIcon;

import net.daltelio.desktop.vp.api.ContextHolder;
import net.daltelio.desktop.vp.i8n.LanguageChangeListener;
import net.daltelio.desktop.vp.log.Log;
import net.daltelio.desktop.vp.ui.ImageKey;
import net.daltelio.desktop.vp.ui.Namespace;
import net.daltelio.desktop.vp.ui.i8n.I8nImageFactory;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A factory retrieving icons from the translation server and caching them.
 * 
 */
@Named
public class DefaultI8nImageFactory implements I8nImageFactory,
		LanguageChangeListener {

	/** Placeholder image used when the host is not found. */
	public static ImageIcon HOST_NOT_FOUND_IMG;
	static {
		// A 32x32 ARGB canvas. At 10 pt, the three baselines at y 10, 20 and 30 fit inside it.
		final BufferedImage unknown = new BufferedImage(32, 32,
				BufferedImage.TYPE_INT_ARGB);
		final Graphics g = unknown.getGraphics();
		// An alpha value of 0 leaves the background transparent, so only the three text lines are
		// visible.
		g.setColor(new Color(0, 0, 0, 0));
		g.fillRect(0, 0, 32, 32);
		g.setFont(new Font("Helvetica", Font.PLAIN, 10));
		g.setColor(Color.BLACK);
		g.drawString("Host", 0, 10);
		g.drawString("not", 0, 20);
		g.drawString("found!", 0, 30);
		HOST_NOT_FOUND_IMG = new ImageIcon(unknown);
	}

	/**
	 * Property "net.daltelio.i8n.protocol" for the protocol of the
	 * translation server.
	 **/
	public static final String NET_DALTELIO_I8N_PROTOCOL = "net.daltelio.i8n.protocol";
	/**
	 * Property "net.daltelio.i8n.server" for the address of the
	 * translation server.
	 **/
	public static final String NET_DALTELIO_I8N_SERVER = "net.daltelio.i8n.server";

	/**
	 * The classes that make up the persisted icon cache.
	 */
	private static final Set<String> CACHE_TYPES = new HashSet<String>(
			Arrays.asList("java.util.HashMap", "java.lang.String",
					"javax.swing.ImageIcon",
					"javax.swing.ImageIcon$AccessibleImageIcon", "[I"));

	/**
	 * Once an image was not found on the translation server, we assume that
	 * the translation server is not available.
	 */
	private boolean hasTranslationServer = true;

	/**
	 * The position were the given icons will be cached.
	 */
	protected final HashMap<String, ImageIcon> icons = new HashMap<String, ImageIcon>();
	/**
	 * Injected log.
	 */
	@Autowired
	protected final Log log = null;
	/**
	 * The currently requested language (set by language controller).
	 */
	private Locale.LanguageRange lang = LanguageController.FALLBACK_RANGE;

	/**
	 * The version of the application, used for the server path and the cache
	 * file name.
	 */
	private String version;

	/*
	 * @see
	 * net.daltelio.desktop.vp.i8n.LanguageChangeListener#changedTo(java
	 * .util.Locale.LanguageRange)
	 */
	@Override
	public void changedTo(final Locale.LanguageRange range) {
		// Affects only images fetched after this call. Icons already cached keep their language.
		lang = range;
	}

	public ImageIcon get(final Namespace namespace, final ImageKey key,
			final boolean small) {

		// The cache key is also the server path suffix, e.g. "ns/save/small". The small and large
		// variants are therefore cached separately.
		final String name = namespace + "/" + key.getCanonical()
				+ (small ? "/small" : "/large");

		if (icons.containsKey(name)) {
			log.found("Image for key " + name + " in cache!");
			return icons.get(name);
		}

		// Once a FileNotFoundException has cleared hasTranslationServer, every later cache miss
		// shuts the application down: System.exit when no Spring context is held, otherwise by
		// closing the context.
		if (!hasTranslationServer) {
			log.missing("Translation server", "Exit application");
			if (ContextHolder.context == null) {
				System.exit(1);
			} else {
				ContextHolder.context.close();
			}
		}
		URL url = null;
		try {
			final String transApp = getTranslationServer();

			// The language range is part of the URL but not of the cache key. An icon fetched
			// before changedTo is still returned afterwards for the new language.
			final String location = transApp + "rest/images/"
					+ lang.getRange() + "/" + name;
			log.calculated("Image URL:", location);

			url = new URL(location);
			final URLConnection openConnection = url.openConnection();
			int timeoutMS = 200;
			log.searching("Configuration for request timeout");

			final String configuredTimeout = System
					.getProperty("net.daltelio.i8n.timeout_in_ms");
			if (configuredTimeout != null) {
				log.found("Timeout of " + configuredTimeout);
				// An unparsable value or one below 1 raises NumberFormatException. Its handler
				// ends the application (closes its context, or exits when none is held) rather than
				// falling back to the default of 200 ms.
				timeoutMS = Integer.parseInt(configuredTimeout);
				if (timeoutMS < 1) {
					throw new NumberFormatException(
							"Timeout must be at least 1!");
				}
			} else {
				log.missing("Timeout", "Using default: " + timeoutMS);
			}

			// The same limit applies to connecting and to each read. Exceeding either one ends in
			// the SocketTimeoutException branch and returns null.
			openConnection.setConnectTimeout(timeoutMS);
			openConnection.setReadTimeout(timeoutMS);

			final BufferedImage read;
			try (InputStream inputStream = openConnection.getInputStream()) {
				log.system("Reading image.");
				read = ImageIO.read(inputStream);
			}

			// ImageIO.read returns null when no installed reader accepts the data. Nothing is
			// cached in that case, so the next call asks the server again.
			if (read == null) {
				log.missing(location, "Not recieved!");
				return null;
			}

			final ImageIcon imageIcon = new ImageIcon(read);
			log.cache("Image for namespace '" + name + "'.");
			icons.put(name, imageIcon);

			return imageIcon;

		} catch (final UnknownHostException e) {
			log.missing(e.getMessage(),
					"Host not found, using placeholder image.");
			// The placeholder is returned but not put into icons, so every later lookup retries
			// the host.
			return HOST_NOT_FOUND_IMG;
		} catch (final SocketTimeoutException e) {
			log.timeout(url, "Too slow to read Image");
			return null;
		} catch (final MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (final FileNotFoundException e) {
			log.missing(url, "Image not found, mark as no internet!");
			// A single missing image marks the whole server as unavailable. The flag is never set
			// back to true, so the next miss triggers the shutdown above.
			hasTranslationServer = false;
			return null;
		} catch (final IOException e) {
			e.printStackTrace();
			return null;
		} catch (final NumberFormatException e) {
			e.printStackTrace();
			if (ContextHolder.context == null) {
				System.exit(1);
			} else {
				ContextHolder.context.close();
			}
			return null;
		}
	}

	public String getTranslationServer() throws IOException {
		final String protocol = loadProtocol();
		final String server = loadServer();

		return protocol + "://" + server + "/I8n-Server-" + version + "/";
	}

	/**
	 * Determines the application version from the package or the manifests
	 * and restores the icon cache of that version, if present.
	 */
	@PostConstruct
	public void load() throws IOException, ClassNotFoundException {

		log.searching("Package of daltelio to read version-info.");
		final Package pack = DefaultI8nImageFactory.class.getPackage();
		log.found("Package: " + pack);
		log.searching("Version");
		String ver = pack.getImplementationVersion();

		if (ver == null) {
			log.missing("Version", "In package");
			log.searching("Version in manifest");

			final Enumeration<URL> resources = getClass().getClassLoader()
					.getResources("META-INF/MANIFEST.MF");
			while (resources.hasMoreElements()) {
				final URL manifestURL = resources.nextElement();
				log.checkThat(manifestURL, "contains manifest.");
				final InputStream openStream = manifestURL.openStream();
				final Manifest mf = new Manifest(openStream);
				openStream.close();

				final Attributes mainAttributes = mf.getMainAttributes();
				log.found("Manifest-Main-Attributes:" + mainAttributes.size());

				for (final Map.Entry<Object, Object> entry : mainAttributes
						.entrySet()) {
					log.found("Attribute " + entry.getKey() + " = "
							+ entry.getValue());
				}

				final String vendor = mainAttributes
						.getValue("Implementation-Vendor-Id");
				// Only a manifest whose vendor id is net.daltelio supplies the version. The
				// other jars on the class path are skipped, and the first match wins.
				if (vendor != null && vendor.equals("net.daltelio")) {
					ver = mainAttributes.getValue("Implementation-Version");
					log.found("Version " + ver + " in manifest (" + manifestURL
							+ ").");
					break;
				}
			}
			if (ver == null) {
				log.missing("Version", "In manifests.");
			}
		} else {
			log.found("Version " + ver + " from package.");
		}
		version = ver;

		// The cache file is per version and sits in the working directory. A null version gives
		// "iconsnull.cache", the same name persist() writes.
		final File f = new File("icons" + version + ".cache");
		if (f.exists()) {
			final ObjectInputStream ois = new ObjectInputStream(
					new FileInputStream(f)) {
				@Override
				protected Class<?> resolveClass(final ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Only the classes in CACHE_TYPES may be deserialized from the cache file. Any
					// other class named in the stream makes readObject fail with
					// InvalidClassException before that class is loaded.
					if (!CACHE_TYPES.contains(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"Unexpected type in icon cache");
					}
					return super.resolveClass(desc);
				}
			};
			final Map cached;
			try {
				cached = (Map) ois.readObject();
			} finally {
				ois.close();
			}
			// Loaded entries replace anything cached before load ran.
			icons.clear();
			icons.putAll(cached);
		}

	}

	/** Try to laod the protocol from props. */
	private String loadProtocol() {
		String protocol = "http";

		log.searching("Looking for different protocol than " + protocol);
		final String overrideProtocol = System
				.getProperty(NET_DALTELIO_I8N_PROTOCOL);
		if (overrideProtocol != null) {
			log.found("Override protocol (" + NET_DALTELIO_I8N_PROTOCOL
					+ ")");
			log.override("Protocol", protocol, overrideProtocol);
			protocol = overrideProtocol;
		} else {
			log.missing("Override protocol (" + NET_DALTELIO_I8N_PROTOCOL
					+ ")", "Keep " + protocol);
		}
		return protocol;
	}

	/** Try to load the translation server from props. */
	private String loadServer() {
		String server = "www.i8n-server.example";

		log.searching("Looking for different server than " + server);
		final String overrideServer = System
				.getProperty(NET_DALTELIO_I8N_SERVER);
		if (overrideServer != null) {
			log.found("Override server (" + NET_DALTELIO_I8N_SERVER + ")");
			log.override("Server", server, overrideServer);
			server = overrideServer;
		} else {
			log.missing("Override server (" + NET_DALTELIO_I8N_SERVER
					+ ")", "Keep " + server);
		}
		return server;
	}

	/** Write all cached info. */
	@PreDestroy
	public void persist() throws IOException {
		final File f = new File("icons" + version + ".cache");
		final ObjectOutputStream os = new ObjectOutputStream(
				new FileOutputStream(f));
		// Serializes the whole map. Only the types listed in CACHE_TYPES can be read back by
		// load().
		os.writeObject(icons);
		os.close();
	}

}
