/*
 * Tests each resource of the translation server over HTTP, using helpers from ServerBase. A shared
 * job routine covers the create, read, count, list, update and delete cycle, and further tests
 * cover the properties text endpoints and the icon images. Counts are either compared with a value
 * read earlier in the same test or narrowed by a filter on names made in the test.
 */
package net.daltelio.server.vp.i8n;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.Base64Utils;

/** One test per job of the translation server. */
public class JobsTest extends ServerBase {

	/** What every resource offers: insert, get, count, ids (1-based, inclusive), update of one field, delete. */
	private void job(String entity, long id, String field, Object value, Object expected) throws Exception {
		// The row must be freshly inserted, because its version is expected to be 0 before any
		// update.
		Map<String, Object> made = bean("/" + entity + "/" + id);
		assertEquals(0, ((Number) made.get("version")).intValue());
		int count = count(entity);
		List<Long> all = ids(entity, 1, count);
		assertEquals(count, all.size());
		assertTrue(all.contains(id));
		// A list starting at position 2 must equal the full list minus its first element, which
		// checks the lower bound and that the order stays the same between calls.
		assertEquals(all.subList(1, count), ids(entity, 2, count));
		// The update sends the current version 0, after which the row reads back at version 1. The
		// expected value can differ from the sent one: byte fields read back Base64-encoded, so
		// "abc" is expected as "YWJj".
		call(post("/" + entity + "/" + field), "id", id, "ver", 0, field, value);
		// The expected bean is the earlier bean with only this field and the version changed, so
		// any other field the update altered fails the comparison.
		made.put(field, expected);
		made.put("version", 1);
		assertEquals(made, bean("/" + entity + "/" + id));
		// The delete must carry the current version 1, and success is 204.
		assertEquals(204, call(delete("/" + entity + "/" + id).header("X-version", 1)).getStatus());
		assertEquals(count - 1, count(entity));
	}

	@Test
	public void languages() throws Exception {
		job("language", insert("language", "localName", name("l")), "localName", "renamed", "renamed");
	}

	@Test
	public void languageTranslations() throws Exception {
		// Two distinct languages let forLanguage and inLanguage be told apart.
		long en = insert("language", "localName", name("l")), de = insert("language", "localName", name("l"));
		long id = insert("language_translation", "translation", "Englisch", "forLanguage", en, "inLanguage", de);
		assertEquals(en, ((Number) bean("/language_translation/" + id).get("forLanguage")).longValue());
		job("language_translation", id, "translation", "English", "English");
	}

	@Test
	public void namespaces() throws Exception {
		job("namespace", insert("namespace", "name", name("n")), "name", "renamed", "renamed");
	}

	@Test
	public void keys() throws Exception {
		long ns = insert("namespace", "name", name("n"));
		long id = insert("key", "name", name("k"), "namespaceForKey", ns);
		assertEquals(ns, ((Number) bean("/key/" + id).get("namespaceForKey")).longValue());
		job("key", id, "name", "renamed", "renamed");
	}

	@Test
	public void keyTranslations() throws Exception {
		long key = insert("key", "name", name("k"), "namespaceForKey", insert("namespace", "name", name("n")));
		long id = insert("key_translation", "key", key, "translationLanguage", insert("language", "localName", name("l")), "translation", "Neu", "upvotes", 2, "downvotes", 1);
		assertEquals(key, ((Number) bean("/key_translation/" + id).get("key")).longValue());
		job("key_translation", id, "upvotes", 7, 7);
	}

	@Test
	public void images() throws Exception {
		byte[] png = png(32, 0xff);
		long id = insertImage("image", png);
		assertEquals(Base64Utils.encodeToString(png), bean("/image/" + id).get("data"));
		job("image", id, "data", "abc", "YWJj");
	}

	@Test
	public void smallImages() throws Exception {
		job("small_image", insertImage("small_image", png(16, 0xff)), "data", "abc", "YWJj");
	}

	@Test
	public void imageKeys() throws Exception {
		long ns = insert("namespace", "name", name("n"));
		job("image_key", insert("image_key", "namespace", ns, "name", name("i")), "name", "renamed", "renamed");
	}

	@Test
	public void imageTranslations() throws Exception {
		Icon icon = new Icon();
		long other = insert("language", "localName", name("l"));
		assertEquals(icon.imageKey, ((Number) bean("/image_translation/" + icon.translation).get("key")).longValue());
		// Link fields read back as Integer, and an Integer never equals a Long, so the expected id
		// is cast to int.
		job("image_translation", icon.translation, "language", other, (int) other);
	}

	@Test
	public void oneTranslation() throws Exception {
		String lang = name("l"), ns = name("n"), key = name("k");
		long language = insert("language", "localName", lang);
		translate(insert("key", "name", key, "namespaceForKey", insert("namespace", "name", ns)), language, "Hallo");
		assertEquals("Hallo", call(get("/properties/" + lang + "/" + ns + "/" + key)).getContentAsString());
		// the same key in a new namespace and language: 404, and the language, the namespace and the key are made
		String lang2 = name("l"), ns2 = name("n");
		assertEquals(404, call(get("/properties/" + lang2 + "/" + ns2 + "/" + key)).getStatus());
		// The count of 2 is the original namespace plus ns2, and each holds a key with that name.
		assertEquals(2, count("namespace", "namespaceForKeys[name]", key));
		assertEquals(200, call(get("/properties/" + lang2)).getStatus());
		// The key made in ns2 has no translation in the first language, so it is 404 as well.
		assertEquals(404, call(get("/properties/" + lang + "/" + ns2 + "/" + key)).getStatus());
	}

	@Test
	public void exportTranslations() throws Exception {
		// The colon in the namespace, and the equals sign and non-ASCII letter in the text, have
		// special meaning in properties text; the export must still return them unchanged, keyed
		// by namespace/key.
		String lang = name("l"), ns = name("n") + ":io", key = name("k");
		translate(insert("key", "name", key, "namespaceForKey", insert("namespace", "name", ns)), insert("language", "localName", lang), "\u00d6ffnen = ja");
		assertEquals(Collections.singletonMap(ns + "/" + key, "\u00d6ffnen = ja"), export(lang));
	}

	@Test
	public void importTranslations() throws Exception {
		String lang = name("l"), ns = name("n"), set = name("k"), add = name("k");
		long namespace = insert("namespace", "name", ns), language = insert("language", "localName", lang);
		translate(insert("key", "name", set, "namespaceForKey", namespace), language, "alt");
		insert("key", "name", add, "namespaceForKey", namespace);
		// The body overwrites an existing translation, adds one for a key that has none, and names
		// a key that does not exist; only the first two appear in the export.
		call(post("/properties/" + lang).contentType(MediaType.TEXT_PLAIN).content(ns + "/" + set + "=neu\n" + ns + "/" + add + "=dazu\n" + ns + "/none=nichts\n"));
		Map<String, String> expected = new HashMap<String, String>();
		expected.put(ns + "/" + set, "neu");
		expected.put(ns + "/" + add, "dazu");
		assertEquals(expected, export(lang));
		// Overwriting leaves one translation row for the key instead of adding a second.
		assertEquals(1, count("key_translation", "key[name]", set));
	}

	@Test
	public void icons() throws Exception {
		Icon icon = new Icon();
		MockHttpServletResponse large = call(get(icon.url("large")));
		assertArrayEquals(icon.large, large.getContentAsByteArray());
		// Each ETag is the id of the row served, so the large and small images carry different
		// tags.
		assertEquals(String.valueOf(icon.image), large.getHeader("ETag"));
		MockHttpServletResponse small = call(get(icon.url("small")));
		assertArrayEquals(icon.small, small.getContentAsByteArray());
		assertEquals(String.valueOf(icon.smallImage), small.getHeader("ETag"));
		// a key that is missing: the not-found PNG, and the namespace and the image key are made
		int imageKeys = count("image_key"), namespaces = count("namespace");
		assertArrayEquals(notFound("small"), call(get("/images/" + icon.lang + "/" + name("n") + "/" + name("i") + "/small")).getContentAsByteArray());
		assertEquals(imageKeys + 1, count("image_key"));
		assertEquals(namespaces + 1, count("namespace"));
	}
}
