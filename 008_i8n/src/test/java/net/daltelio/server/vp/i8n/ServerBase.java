/*
 * Base class for integration tests that drive the whole web application through MockMvc against a
 * real PostgreSQL database. The static start method builds one shared MockMvc, and every helper
 * funnels its request through call, which adds name/value parameters and returns the mock
 * response. Helpers on top of call parse JSON bodies, read ids and counts, and load exported
 * properties. The Icon class chains these helpers to insert a linked set of rows. Unique names
 * from name keep data from different runs and tests apart in the same database.
 */
package net.daltelio.server.vp.i8n;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.head;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.http.MediaType;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.StreamUtils;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Joins AppConfig as web.xml and context.xml do (JNDI jdbc/database, the servlet-context parameter
 * hibernate.hbm2ddl.auto) on the local PostgreSQL database i8n_test of scripts/postgres.sh; one context for all tests.
 */
public abstract class ServerBase {
	/**
	 * Shared by every subclass; once it is non-null the application context is already running.
	 */
	static MockMvc mvc;
	/**
	 * Current time in base 36, so names made in separate runs differ.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	private static int seq;

	@BeforeClass
	public static void start() throws Exception {
		// @BeforeClass runs again for each test class, and this early return keeps the context to
		// one per JVM.
		if (mvc != null)
			return;
		PGSimpleDataSource ds = new PGSimpleDataSource();
		// The system property i8n.test.url can point the tests at another database.
		ds.setURL(System.getProperty("i8n.test.url", "jdbc:postgresql://localhost:5432/i8n_test"));
		ds.setUser("i8n");
		ds.setPassword("i8n");
		SimpleNamingContextBuilder jndi = new SimpleNamingContextBuilder();
		// The data source must be bound and activated before refresh, or the JNDI lookup during
		// context start-up finds nothing.
		jndi.bind("java:comp/env/jdbc/database", ds);
		jndi.activate();
		MockServletContext servletContext = new MockServletContext();
		servletContext.addInitParameter("hibernate.hbm2ddl.auto", "update");
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		context.register(AppConfig.class);
		context.setServletContext(servletContext);
		// Refresh comes last, after the config class and servlet context are set, because it
		// creates the beans.
		context.refresh();
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	/** A name of this run, fit for namespaces and keys. */
	static String name(String prefix) {
		// For example, the first name("l") gives "l" + RUN + "x0", and the next call gives a name
		// ending in "x1".
		return prefix + RUN + "x" + seq++;
	}

	static MockHttpServletResponse call(MockHttpServletRequestBuilder request, Object... params) throws Exception {
		// params are read as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the missing value.
		for (int i = 0; i < params.length; i += 2)
			request.param(params[i].toString(), params[i + 1].toString());
		return mvc.perform(request).andReturn().getResponse();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> json(MockHttpServletResponse response) throws Exception {
		// Requires the body to be a JSON object; a JSON array or an empty body makes readValue
		// throw.
		return new ObjectMapper().readValue(response.getContentAsByteArray(), Map.class);
	}

	static Map<String, Object> bean(String path) throws Exception {
		return json(call(get(path)));
	}

	/** POSTs an insert and gives the new id. */
	static long insert(String entity, Object... params) throws Exception {
		return id(json(call(post("/" + entity), params)));
	}

	static long insertImage(String entity, byte[] png) throws Exception {
		return id(json(call(post("/" + entity).contentType(MediaType.APPLICATION_OCTET_STREAM).content(png))));
	}

	static long id(Map<String, Object> bean) {
		// Cast to Number because Jackson yields Integer or Long depending on the size of the
		// value; a missing id throws NullPointerException.
		return ((Number) bean.get("id")).longValue();
	}

	static int count(String entity, Object... filter) throws Exception {
		// The count is read from the "count" header of a HEAD response; if the header is absent,
		// parseInt throws NumberFormatException.
		return Integer.parseInt(call(head("/" + entity), filter).getHeader("count"));
	}

	static List<Long> ids(String entity, int from, int to, Object... filter) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		// from and to are appended after the filter pairs, and the body must be a JSON array of
		// numbers.
		for (Object id : new ObjectMapper().readValue(call(get("/" + entity + "/id"), params(filter, "from", from, "to", to)).getContentAsByteArray(), List.class))
			ids.add(((Number) id).longValue());
		return ids;
	}

	private static Object[] params(Object[] filter, Object... more) {
		Object[] all = new Object[filter.length + more.length];
		System.arraycopy(filter, 0, all, 0, filter.length);
		System.arraycopy(more, 0, all, filter.length, more.length);
		return all;
	}

	static void translate(long key, long language, String text) throws Exception {
		insert("key_translation", "key", key, "translationLanguage", language, "translation", text);
	}

	/** GET /properties/{lang}, loaded. */
	static Properties export(String lang) throws Exception {
		Properties properties = new Properties();
		// The body is parsed in java.util.Properties format, so escapes and comments follow that
		// format's rules.
		properties.load(new StringReader(call(get("/properties/" + lang)).getContentAsString()));
		return properties;
	}

	static byte[] notFound(String size) throws Exception {
		// A size of "x" loads the classpath resource "/x_http_status_not_found.png".
		return StreamUtils.copyToByteArray(ServerBase.class.getResourceAsStream("/" + size + "_http_status_not_found.png"));
	}

	static byte[] png(int size, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		// Only pixel (0,0) takes rgb and the rest stay black, so the two sizes and colours give
		// different bytes.
		image.setRGB(0, 0, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** An icon: language, namespace, image key, image, small image and their image translation. */
	static class Icon {
		/**
		 * Field initialisers run before the constructor body, so all three names exist before any
		 * insert.
		 */
		final String lang = name("l"), ns = name("n"), key = name("i");
		final byte[] large, small;
		final long language, namespace, imageKey, image, smallImage, translation;

		/**
		 * Inserts run in dependency order: image_key needs the namespace id, and the translation
		 * needs every id created before it.
		 */
		Icon() throws Exception {
			large = png(32, 0xff0000);
			small = png(16, 0x00ff00);
			language = insert("language", "localName", lang);
			namespace = insert("namespace", "name", ns);
			imageKey = insert("image_key", "namespace", namespace, "name", key);
			image = insertImage("image", large);
			smallImage = insertImage("small_image", small);
			translation = insert("image_translation", "image", image, "language", language, "key", imageKey, "smallImage", smallImage);
		}

		String url(String size) {
			// For example, url("x") gives "/images/" + lang + "/" + ns + "/" + key + "/x".
			return "/images/" + lang + "/" + ns + "/" + key + "/" + size;
		}
	}
}
