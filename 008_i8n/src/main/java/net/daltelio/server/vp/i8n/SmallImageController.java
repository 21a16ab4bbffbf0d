/*
 * Serves REST endpoints for SmallImage rows through a JPA EntityManager: fetch by id, count, page
 * through ids, insert raw bytes, replace data and delete. Optional SmallImageFilter beans can add
 * restrictions to the count and id-listing criteria queries. Optional SmallImageDataMasker beans
 * rewrite ids and beans on the way in and out. Delete and data update compare a client-supplied
 * version with the stored one and answer 409 on a mismatch, so a client must read the current
 * version first.
 */
package net.daltelio.server.vp.i8n;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.daltelio.server.vp.i8n.bean.SmallImageBean;
import net.daltelio.server.vp.i8n.entity.SmallImage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring controller to show and store small images.
 *
 */
@RestController
public class SmallImageController {

	private static final Logger LOG = Logger.getLogger(SmallImageController.class.getCanonicalName());

	@PersistenceContext
	private final EntityManager entityManager = null;

	@RequestMapping(value = "/small_image/{id}", method = RequestMethod.GET)
	public SmallImageBean smallImage(final HttpServletResponse response, @PathVariable("id") final long id) throws IOException {
		// The id is used as given, with no masker applied; a missing row yields 404 and a null
		// body.
		final SmallImage bean = entityManager.find(SmallImage.class, id);
		LOG.info("Load SmallImage (" + id + ").");
		if (bean == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		return new SmallImageBean(bean.getId(), bean.getVersion(), bean.getData());
	}

	/**
	 * Hooks that receive a criteria query with its root and builder: count is called from the HEAD
	 * count handler and id from the id listing.
	 */
	public interface SmallImageFilter {
		void count(HttpServletRequest request, CriteriaQuery<Long> criteriaQuery, Root<SmallImage> root, CriteriaBuilder criteriaBuilder);
		void id(HttpServletRequest request, CriteriaQuery<Long> criteriaQuery, Root<SmallImage> root, CriteriaBuilder criteriaBuilder);
	}

	public interface SmallImageDataMasker {
		void obfuscate(SmallImageBean bean, HttpServletRequest request);
		void deobfuscate(SmallImage imageTranslation, HttpServletRequest request);
		long obfuscateSmallImageID(long id, HttpServletRequest request);
	}

	/**
	 * Optional beans; when none exist, the empty array makes every filter loop a no-op. Each
	 * filter gets the same query in array order.
	 */
	@Autowired(required = false)
	private final SmallImageFilter[] filters = new SmallImageFilter[0];

	/**
	 * Same optional pattern. With several maskers, each value passes through all of them in array
	 * order, and one masker's output feeds the next.
	 */
	@Autowired(required = false)
	private final SmallImageDataMasker[] masker = new SmallImageDataMasker[0];

	@RequestMapping(value = "/small_image", method = RequestMethod.HEAD)
	public void countSmallImage(final HttpServletResponse response, final HttpServletRequest request) {
		final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
		final CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
		final Root<SmallImage> root = criteriaQuery.from(SmallImage.class);
		criteriaQuery.select(criteriaBuilder.count(root));

		for (final SmallImageFilter filter : filters) {
			filter.count(request, criteriaQuery, root, criteriaBuilder);
		}

		final Query query = entityManager.createQuery(criteriaQuery);
		// A count query yields one row. intValue narrows it to int, so a count above
		// Integer.MAX_VALUE would not survive into the header.
		final Number count = (Number) query.getSingleResult();
		LOG.info("Found " + count + "x SmallImage.");
		response.setIntHeader("count", count.intValue());
	}

	@RequestMapping(value = "/small_image/id", method = RequestMethod.GET)
	public List<Long> findIds(final int from, final int to, final HttpServletRequest request) {
		final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
		final CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
		final Root<SmallImage> root = criteriaQuery.from(SmallImage.class);
		criteriaQuery.select(root.get("id"));

		for (final SmallImageFilter filter : filters) {
			filter.id(request, criteriaQuery, root, criteriaBuilder);
		}

		LOG.info("Find ids from SmallImage (" + from + " - " + to + ").");

		final Query query = entityManager.createQuery(criteriaQuery);

		// from and to are 1-based and inclusive. from=1, to=10 gives first result 0 and at most 10
		// rows; from=11, to=20 gives first result 10. from below 1, or to below from, produces a
		// negative argument, which JPA rejects with IllegalArgumentException.
		final List<Long> ids = query.setFirstResult(from - 1).setMaxResults(to - from + 1).getResultList();
		// Each masker rewrites every id of the page in place before the list is returned.
		for (final SmallImageDataMasker masker : masker) {
			for (int idIndex = 0; idIndex < ids.size(); idIndex++) {
				ids.set(idIndex, masker.obfuscateSmallImageID(ids.get(idIndex), request));
			}
		}
		return ids;
	}

	@Transactional
	@RequestMapping(value = "/small_image/{id}", method = RequestMethod.DELETE)
	public void drop(final HttpServletResponse response, final HttpServletRequest request, @PathVariable("id") long id) throws IOException {

		for (final SmallImageDataMasker masker : masker) {
			id = masker.obfuscateSmallImageID(id, request);
		}

		final SmallImage found = entityManager.find(SmallImage.class, id);

		// Per the servlet API, a missing X-version header reads as -1, and a non-integer value
		// throws NumberFormatException.
		final long version = request.getIntHeader("X-version");

		if (found == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		} else if (found.getVersion() == version) {
			entityManager.remove(found);
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			LOG.info("Deleted SmallImage(#" + id + ")");
		} else {
			response.sendError(HttpServletResponse.SC_CONFLICT);
			LOG.fine("Not deleted SmallImage(#" + id + ") because updated by 3rd.");
		}
	}

	private boolean debug = false;

	@Transactional
	@RequestMapping(value = "/small_image", method = RequestMethod.POST, consumes = "application/octet-stream", produces = "application/json; charset=UTF-8")
	public SmallImageBean smallImageInsert(final HttpServletRequest request, @RequestBody final byte[] data) {
		// The raw request body becomes the data of a new entity, which the maskers may rewrite
		// before it is persisted.
		final SmallImage bean = new SmallImage();
		bean.setData(data);

		for (final SmallImageDataMasker masker : masker) {
			masker.deobfuscate(bean, request);
		}

		entityManager.persist(bean);

		// Built after persist, so it carries the id and version the entity holds at that point;
		// the maskers then rewrite this outgoing copy, not the stored entity.
		final SmallImageBean dataBean = new SmallImageBean(bean.getId(), bean.getVersion(), bean.getData());

		for (final SmallImageDataMasker masker : masker) {
			masker.obfuscate(dataBean, request);
		}
		
		if (debug) {
			try {
				final FileOutputStream fos = new FileOutputStream("c:/upsmall" + bean.getId() + ".png");
				fos.write(data);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return dataBean;
	}

	@Transactional
	@RequestMapping(value = "/small_image/data", method = RequestMethod.POST)
	public void updateData(final HttpServletResponse response, final long id, final long ver, final byte[] data) throws IOException {
		final SmallImage entity = entityManager.find(SmallImage.class, id);
		// Same version check as delete: ver must equal the stored version.
		if (entity == null || entity.getVersion() != ver) {
			response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
			return;                            // missing, or updated by someone else in the meantime
		}
		entity.setData(data);
		// The entity is already managed after find, so the new data is written when the
		// transaction commits.
		entityManager.persist(entity);

	}

}
