package net.daltelio.server.vp.i8n;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

/** The rules that the jobs rest on. */
public class RulesTest extends ServerBase {

	@Test
	public void deleteWithStaleVersionConflicts() throws Exception {
		long id = insert("namespace", "name", name("n"));
		call(post("/namespace/name"), "id", id, "ver", 0, "name", name("n"));
		assertEquals(409, call(delete("/namespace/" + id).header("X-version", 0)).getStatus());
		assertEquals(1, ((Number) bean("/namespace/" + id).get("version")).intValue());
	}

	@Test
	public void filtersNarrowCountAndIds() throws Exception {
		String key = name("k"), other = name("n"), otherLang = name("l");
		long namespace = insert("namespace", "name", name("n")), language = insert("language", "localName", name("l"));
		translate(insert("key", "name", key, "namespaceForKey", namespace), language, "a");
		translate(insert("key", "name", name("k"), "namespaceForKey", namespace), language, "b");
		long otherKey = insert("key", "name", key, "namespaceForKey", insert("namespace", "name", other));
		translate(otherKey, language, "c");
		long translation = insert("key_translation", "key", otherKey, "translationLanguage", insert("language", "localName", otherLang), "translation", "d");
		// KeyIDFilter (S5)
		assertEquals(3, count("key_translation", "key[name]", key));
		assertEquals(2, count("key_translation", "key[namespaceForKey][name]", other));
		assertEquals(asList(translation), ids("key_translation", 1, 9, "key[name]", key, "translationLanguage[localName]", otherLang));
		// NamespaceFilter (S3)
		assertEquals(2, count("namespace", "namespaceForKeys[name]", key));
		// ImageTranslationFilter (S9)
		Icon icon = new Icon();
		assertEquals(1, count("image_translation", "language[localName]", icon.lang));
		assertEquals(asList(icon.translation), ids("image_translation", 1, 9, "key[name]", icon.key));
	}

	@Test
	public void iconNotFoundForUnknownLanguage() throws Exception {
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
		assertArrayEquals(icon.large, call(get(icon.url("large")).header("If-None-Match", icon.smallImage + 1000)).getContentAsByteArray());
	}

	@Test
	public void propertiesExportThenImportRoundTrips() throws Exception {
		String from = name("l"), to = name("l"), ns = name("n") + ":vp";
		long namespace = insert("namespace", "name", ns), language = insert("language", "localName", from);
		for (String text : asList("eins", "zw\u00f6i = 2", "drei\n#"))
			translate(insert("key", "name", name("k"), "namespaceForKey", namespace), language, text);
		insert("language", "localName", to);
		String body = call(get("/properties/" + from)).getContentAsString();
		call(post("/properties/" + to).contentType(MediaType.TEXT_PLAIN).content(body));
		assertEquals(3, export(from).size());
		assertEquals(export(from), export(to));
	}
}
