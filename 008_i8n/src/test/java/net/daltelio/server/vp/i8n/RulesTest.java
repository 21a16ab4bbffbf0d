/*
 * Tests the rules the jobs depend on: version checks on update and delete, 404 for unknown ids,
 * filters on counts and id lists, icon fallbacks and conditional GET, a properties round trip, and
 * a race between first requests. Each test builds its own rows, so assertions rely on filters or
 * names made in the test.
 */
package net.daltelio.server.vp.i8n;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

/** The rules that the jobs rest on. */
public class RulesTest extends ServerBase {

	@Test
	public void deleteWithStaleVersionConflicts() throws Exception {
		long id = insert("namespace", "name", name("n"));
		call(post("/namespace/name"), "id", id, "ver", 0, "name", name("n"));
		// The update above moved the version to 1, so a delete carrying 0 is stale; the 409 leaves
		// the row at version 1.
		assertEquals(409, call(delete("/namespace/" + id).header("X-version", 0)).getStatus());
		assertEquals(1, ((Number) bean("/namespace/" + id).get("version")).intValue());
	}

	/** Changes the row (version 1), then sends each field with the version 0 that the change made stale. */
	private static void assertStaleUpdatesConflict(String entity, long id, Object... fieldValues) throws Exception {
		// fieldValues alternates field names and values, and only its first pair is used for the
		// one update that succeeds.
		call(post("/" + entity + "/" + fieldValues[0]), "id", id, "ver", 0, fieldValues[0], fieldValues[1]);
		// The assertion message names the entity and field, so a failure shows which update was
		// accepted.
		for (int i = 0; i < fieldValues.length; i += 2)
			assertEquals(entity + "/" + fieldValues[i], 409, call(post("/" + entity + "/" + fieldValues[i]), "id", id, "ver", 0, fieldValues[i], fieldValues[i + 1]).getStatus());
	}

	@Test
	public void updateWithStaleVersionConflicts() throws Exception {
		long namespace = insert("namespace", "name", name("n")), en = insert("language", "localName", name("l")), de = insert("language", "localName", name("l"));
		long key = insert("key", "name", name("k"), "namespaceForKey", namespace);
		assertStaleUpdatesConflict("image", insertImage("image", png(8, 1)), "data", "abc");
		assertStaleUpdatesConflict("small_image", insertImage("small_image", png(8, 1)), "data", "abc");
		// The key is checked on both its name and its namespace link; the link value is a newly
		// inserted namespace.
		assertStaleUpdatesConflict("key", key, "name", name("k"), "namespaceForKey", insert("namespace", "name", name("n")));
		assertStaleUpdatesConflict("key_translation", insert("key_translation", "key", key, "translationLanguage", en, "translation", "alt"), "translation", "neu");
		assertStaleUpdatesConflict("language", en, "localName", name("l"));
		assertStaleUpdatesConflict("language_translation", insert("language_translation", "translation", "Englisch", "forLanguage", en, "inLanguage", de), "translation", "English", "forLanguage", de, "inLanguage", en);
		assertStaleUpdatesConflict("namespace", namespace, "name", name("n"));
	}

	@Test
	public void missingIdIsNotFound() throws Exception {
		String image = "/image/" + Long.MAX_VALUE, key = "/key/" + Long.MAX_VALUE;
		assertEquals(404, call(get(image)).getStatus());
		assertEquals(404, call(get(key)).getStatus());
		assertEquals(404, call(delete(image).header("X-version", 0)).getStatus());
		assertEquals(404, call(delete(key).header("X-version", 0)).getStatus());
		// Version 0 would be current for a new row, so this 404 comes from the missing id and not
		// from a version mismatch.
		assertEquals(404, call(post("/image/data"), "id", Long.MAX_VALUE, "ver", 0, "data", "abc").getStatus());
	}

	@Test
	public void smallImageUploadWritesNoLocalFile() throws Exception {
		// On systems where c: is no drive letter this is a relative directory. Because assertTrue
		// requires mkdir to succeed, the directory must not exist when the test starts.
		File drive = new File("c:");
		assertTrue(drive.mkdir());
		try {
			long id = insertImage("small_image", png(16, 0xff));
			assertFalse(new File(drive, "upsmall" + id + ".png").exists());
		} finally {
			// The finally block empties and removes the directory even when an assertion fails, so
			// the next run's mkdir can succeed again.
			for (File file : drive.listFiles())
				file.delete();
			drive.delete();
		}
	}

	@Test
	public void filtersNarrowCountAndIds() throws Exception {
		String key = name("k"), other = name("n"), otherLang = name("l");
		long namespace = insert("namespace", "name", name("n")), language = insert("language", "localName", name("l"));
		translate(insert("key", "name", key, "namespaceForKey", namespace), language, "a");
		translate(insert("key", "name", name("k"), "namespaceForKey", namespace), language, "b");
		// The rows are: keys a and b in one namespace, with a named key, and a second key named
		// key in namespace other, holding c and, in otherLang, d.
		long otherKey = insert("key", "name", key, "namespaceForKey", insert("namespace", "name", other));
		translate(otherKey, language, "c");
		long translation = insert("key_translation", "key", otherKey, "translationLanguage", insert("language", "localName", otherLang), "translation", "d");
		// KeyIDFilter
		assertEquals(3, count("key_translation", "key[name]", key));
		assertEquals(2, count("key_translation", "key[namespaceForKey][name]", other));
		// Two filters combine so that only d matches, and the range 1 to 9 just has to reach it.
		assertEquals(asList(translation), ids("key_translation", 1, 9, "key[name]", key, "translationLanguage[localName]", otherLang));
		// NamespaceFilter
		assertEquals(2, count("namespace", "namespaceForKeys[name]", key));
		assertEquals(1, count("namespace", "name", other));
		// ImageTranslationFilter
		Icon icon = new Icon();
		// Icon's language has exactly this one image translation.
		assertEquals(1, count("image_translation", "language[localName]", icon.lang));
		assertEquals(asList(icon.translation), ids("image_translation", 1, 9, "key[name]", icon.key));
	}

	@Test
	public void iconNotFoundForUnknownLanguage() throws Exception {
		// The language, namespace and image key names are all new, and each size answers with its
		// own not-found PNG.
		String path = "/" + name("n") + "/" + name("i") + "/";
		assertArrayEquals(notFound("large"), call(get("/images/" + name("l") + path + "large")).getContentAsByteArray());
		assertArrayEquals(notFound("small"), call(get("/images/" + name("l") + path + "small")).getContentAsByteArray());
	}

	@Test
	public void matchingIfNoneMatchGivesNotModified() throws Exception {
		Icon icon = new Icon();
		String etag = call(get(icon.url("large"))).getHeader("ETag");
		MockHttpServletResponse same = call(get(icon.url("large")).header("If-None-Match", etag));
		assertEquals(304, same.getStatus());
		assertEquals(0, same.getContentLength());
		// A tag of smallImage + 1000 does not match the large image's tag, so the full bytes come
		// back.
		assertArrayEquals(icon.large, call(get(icon.url("large")).header("If-None-Match", icon.smallImage + 1000)).getContentAsByteArray());
	}

	@Test
	public void propertiesExportThenImportRoundTrips() throws Exception {
		String from = name("l"), to = name("l"), ns = name("n") + ":vp";
		long namespace = insert("namespace", "name", ns), language = insert("language", "localName", from);
		// The texts hold a non-ASCII letter, " = ", and a newline followed by #, all of which the
		// properties body must carry intact.
		for (String text : asList("eins", "zw\u00f6i = 2", "drei\n#"))
			translate(insert("key", "name", name("k"), "namespaceForKey", namespace), language, text);
		insert("language", "localName", to);
		String body = call(get("/properties/" + from)).getContentAsString();
		call(post("/properties/" + to).contentType(MediaType.TEXT_PLAIN).content(body));
		// Checking the size of 3 first rules out a pass in which both exports are empty.
		assertEquals(3, export(from).size());
		assertEquals(export(from), export(to));
	}

	@Test
	public void overlappingFirstRequestsStoreANamespaceOnce() throws Exception {
		final String lang = name("l"), ns = name("n") + ":vp";
		// The barrier releases all 12 tasks together, so their first requests for the same new
		// language and namespace overlap.
		final CyclicBarrier barrier = new CyclicBarrier(12);
		ExecutorService pool = Executors.newFixedThreadPool(12);
		List<Future<Integer>> answers = new ArrayList<Future<Integer>>();
		for (int i = 0; i < 12; i++) {
			final String key = "k" + i;
			answers.add(pool.submit(new Callable<Integer>() {
				public Integer call() throws Exception {
					barrier.await();
					// The call is qualified because inside the anonymous Callable the bare name
					// call resolves to its own call() method.
					return ServerBase.call(get("/properties/" + lang + "/" + ns + "/" + key)).getStatus();
				}
			}));
		}
		for (Future<Integer> answer : answers)
			assertEquals(404, answer.get().intValue());
		pool.shutdown();
		// After the race only one namespace with that name may exist.
		assertEquals(1, count("namespace", "name", ns));
		// Creating k0 added no translation, so a later request is still 404.
		assertEquals(404, call(get("/properties/" + lang + "/" + ns + "/k0")).getStatus());
	}
}
