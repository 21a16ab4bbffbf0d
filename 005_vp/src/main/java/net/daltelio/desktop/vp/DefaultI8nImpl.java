/*
 * Looks up translated texts by language, namespace and key. Each answer is cached in memory under
 * that path, and misses are fetched over HTTP from the server that the injected image factory
 * names. setLanguage changes the path later lookups use; both methods are synchronized, so a
 * lookup holds the lock through its network call.
 */
package net.daltelio.desktop.vp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.daltelio.desktop.vp.i8n.I8n;
import net.daltelio.desktop.vp.i8n.I8nText;
import net.daltelio.desktop.vp.log.Log;

/**
 * Takes the translations from the translation server's "rest/properties/language/namespace/key",
 * the key itself when there is none.
 */
@Named
public class DefaultI8nImpl implements I8n {

	@Inject
	private final DefaultI8nImageFactory server = null;
	@Inject
	private final Log log = null;

	private final Map<String, String> translations = new HashMap<String, String>();
	/**
	 * Stays at FALLBACK_RANGE, "en", until LanguageController sets the language once the context
	 * has started.
	 */
	private Locale.LanguageRange language = LanguageController.FALLBACK_RANGE;

	@Override
	public synchronized String getTranslation(I8nText text) {
		// For example range "de" and key NEW give "de/", the namespace as it prints, "/NEW"; the
		// same path is the cache key and the URL suffix.
		String path = language.getRange() + "/" + text.getNamespace() + "/" + text.getKey();
		String translation = translations.get(path);
		if (translation != null) {
			return translation;
		}
		try {
			URLConnection connection = new URL(server.getTranslationServer() + "rest/properties/" + path)
					.openConnection();
			// A system property can replace the 200 ms default, which bounds both connecting and
			// reading.
			int timeout = Integer.getInteger("net.daltelio.i8n.timeout_in_ms", 200);
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			String type = connection.getContentType();
			// Takes everything after "charset=", so "text/plain; charset=UTF-8" yields "UTF-8";
			// without one the body is decoded as ISO-8859-1.
			String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8)
					: "ISO-8859-1";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) > 0;) {
					body.write(buffer, 0, read);
				}
			}
			translation = body.toString(charset);
			// Only answers that were read are cached, so a failed lookup is tried again on the
			// next call.
			translations.put(path, translation);
			return translation;
		} catch (IOException e) {
			// Any IO failure, a timeout included, is logged as missing and returns the key
			// unchanged.
			log.missing(path, "No translation (" + e + "), using the key.");
			return text.getKey();
		}
	}

	@Override
	public synchronized void setLanguage(Locale.LanguageRange setTo) {
		language = setTo;
	}
}
