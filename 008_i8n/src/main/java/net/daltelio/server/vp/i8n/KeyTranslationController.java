/*
 * Serves REST endpoints for KeyTranslation records, each linking a Key and a Language with
 * translation text and up and down vote counts. It offers read by id, count, id listing by a
 * 1-based range, delete, insert, and one update endpoint per field. Optional KeyTranslationFilter
 * beans restrict the count and id queries. Optional KeyTranslationDataMasker beans rewrite ids in
 * listing and delete, adjust the entity before insert, and adjust the returned bean after. Each
 * write runs in a transaction; apart from insert, each checks the caller's version against the
 * stored one, answering 404 for an unknown id and 409 for a stale version.
 */
package net.daltelio.server.vp.i8n;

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

import net.daltelio.server.vp.i8n.bean.KeyTranslationBean;
import net.daltelio.server.vp.i8n.entity.Key;
import net.daltelio.server.vp.i8n.entity.KeyTranslation;
import net.daltelio.server.vp.i8n.entity.Language;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class KeyTranslationController {

	/**
	 * Beans implementing this, such as KeyIDFilter, get the controller's own query, root and
	 * builder and may add restrictions before the query runs.
	 */
	public interface KeyTranslationFilter {
		void count(HttpServletRequest request, CriteriaQuery<Long> count, Root<KeyTranslation> root, CriteriaBuilder cb);
		void id(HttpServletRequest request, CriteriaQuery<Long> id, Root<KeyTranslation> root, CriteriaBuilder cb);
	}

	public interface KeyTranslationDataMasker {
		void obfuscate(KeyTranslationBean from, HttpServletRequest request);
		void deobfuscate(KeyTranslation from, HttpServletRequest request);
		long obfuscateKeyTranslationID(long id, HttpServletRequest request);
	};
    
    private static final Logger LOG = Logger.getLogger(KeyTranslationController.class.getCanonicalName());

    @PersistenceContext
    private EntityManager entityManager;

	@RequestMapping(value = "/key_translation/{id}", method = RequestMethod.GET)
	public KeyTranslationBean keyTranslation(HttpServletResponse response, @PathVariable("id") long id) throws IOException {
		final KeyTranslation bean = entityManager.find(KeyTranslation.class, id);
		LOG.info("Load KeyTranslation ("+id+").");
		if (bean == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		// The bean carries only the ids of the linked Key and Language, not the entities
		// themselves.
		return new KeyTranslationBean(bean.getId(), bean.getVersion(), bean.getTranslation(), bean.getUpvotes(), bean.getDownvotes(), bean.getKey().getId(), bean.getTranslationLanguage().getId());
	}

	
	/**
	 * With required=false the empty array stays when no beans exist, so each loop over it does
	 * nothing.
	 */
	@Autowired(required=false)
	private KeyTranslationFilter[] filters = new KeyTranslationFilter[0];

	@Autowired(required=false)
	private KeyTranslationDataMasker[] masker  = new KeyTranslationDataMasker[0];

        @RequestMapping(value = "/key_translation", method = RequestMethod.HEAD)
        public void countKeyTranslation(HttpServletResponse response, HttpServletRequest request) {
                final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
                final CriteriaQuery<Long> criteria = cb.createQuery(Long.class);
                final Root<KeyTranslation> root = criteria.from(KeyTranslation.class);
                criteria.select(cb.count(root));
		// Filters run in array order on one query; because CriteriaQuery.where replaces an earlier
		// restriction, a later filter calling where overrides an earlier one.
		for(KeyTranslationFilter f:filters) {
			f.count(request,criteria,root, cb);
		}
		final Query query = entityManager.createQuery(criteria); 
		final Number count = (Number)query.getSingleResult();
		LOG.info("Found "+count+"x KeyTranslation.");
                response.setIntHeader("count",count.intValue());
        }

	/**
	 * from and to form a 1-based inclusive range: from=11, to=20 gives offset 10 and at most 10
	 * ids. A from below 1, or a to below from-1, yields a negative offset or limit, which JPA
	 * rejects with IllegalArgumentException.
	 */
	@RequestMapping(value = "/key_translation/id", method = RequestMethod.GET)
        public List<Long> findIds(int from, int to, HttpServletRequest request) {
                final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
                final CriteriaQuery<Long> criteria = cb.createQuery(Long.class);
                final Root<KeyTranslation> root = criteria.from(KeyTranslation.class);
                criteria.select(root.get("id"));
		for(KeyTranslationFilter f:filters) {
			f.id(request,criteria,root, cb);
		}
		LOG.info("Find ids from KeyTranslation ("+from+" - "+to+").");
		final Query query = entityManager.createQuery(criteria); 
                final List<Long> ids = query.setFirstResult(from-1).setMaxResults(to-from+1).getResultList();
                // Each masker maps every id, one masker after another, replacing the list entries
                // in place.
                for(KeyTranslationDataMasker d:masker)
                	for(int t=0;t<ids.size();t++)
				ids.set(t,d.obfuscateKeyTranslationID(ids.get(t),request));
                return ids;
        }

	@Transactional
	@RequestMapping(value = "/key_translation/{id}", method = RequestMethod.DELETE)
	public void drop(HttpServletResponse response, HttpServletRequest request, @PathVariable("id") long id) throws IOException {
                // The path id passes through every masker before lookup, so the row searched for
                // can differ from the URL id.
                for(KeyTranslationDataMasker d:masker)
			id = d.obfuscateKeyTranslationID(id,request);
		final KeyTranslation found = entityManager.find(KeyTranslation.class, id);
		// A missing X-version header reads as -1, so the delete then answers 409 unless the stored
		// version is -1.
		long version = request.getIntHeader("X-version");
		if (found == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		else if (found.getVersion() == version) {
			entityManager.remove(found);
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			LOG.info("Deleted KeyTranslation(#"+id+")");
		}
		else {
			response.sendError(HttpServletResponse.SC_CONFLICT);
			LOG.fine("Not deleted KeyTranslation(#"+id+") because updated by 3rd.");
		}
	}

	@Transactional
	@RequestMapping(value = "/key_translation", method = RequestMethod.POST)
	public KeyTranslationBean keyTranslationInsert(
		HttpServletRequest request, long key, long translationLanguage, String translation, Integer upvotes, Integer downvotes) {
		final KeyTranslation bean = new KeyTranslation();
		bean.setTranslation(translation);
		// upvotes and downvotes are boxed, so they are null when the request omits them, and they
		// reach the entity as given.
		bean.setUpvotes(upvotes);
		bean.setDownvotes(downvotes);
		bean.setKey(entityManager.find(Key.class, key));
		bean.setTranslationLanguage(entityManager.find(Language.class, translationLanguage));
                for(KeyTranslationDataMasker d:masker)
			d.deobfuscate(bean,request);
		entityManager.persist(bean);
		KeyTranslationBean dataBean = new KeyTranslationBean(bean.getId(), bean.getVersion(), bean.getTranslation(), bean.getUpvotes(), bean.getDownvotes(), bean.getKey().getId(), bean.getTranslationLanguage().getId());
                for(KeyTranslationDataMasker d:masker)
			d.obfuscate(dataBean,request);
		return dataBean;
	}

	@Transactional
	@RequestMapping(value = "/key_translation/translation", method = RequestMethod.POST)
	public void updateTranslation(HttpServletResponse response, long id, long ver, String translation) throws IOException {
		// An unknown id gives 404 and a ver that differs from the stored version gives 409;
		// otherwise the managed entity's change is written at commit.
		final KeyTranslation entity = entityManager.find(KeyTranslation.class, id);
		if (entity == null || entity.getVersion()!=ver) {
			response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
			return;
		}
		entity.setTranslation(translation);
		entityManager.persist(entity);
	}

	@Transactional
	@RequestMapping(value = "/key_translation/upvotes", method = RequestMethod.POST)
	public void updateUpvotes(HttpServletResponse response, long id, long ver, Integer upvotes) throws IOException {
		final KeyTranslation entity = entityManager.find(KeyTranslation.class, id);
		if (entity == null || entity.getVersion()!=ver) {
			response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
			return;
		}
		// Replaces the stored count with the given value rather than adding to it; the ver check
		// makes a caller holding an older version get 409 instead of overwriting a newer count.
		entity.setUpvotes(upvotes);
		entityManager.persist(entity);
	}

	@Transactional
	@RequestMapping(value = "/key_translation/downvotes", method = RequestMethod.POST)
	public void updateDownvotes(HttpServletResponse response, long id, long ver, Integer downvotes) throws IOException {
		final KeyTranslation entity = entityManager.find(KeyTranslation.class, id);
		if (entity == null || entity.getVersion()!=ver) {
			response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
			return;
		}
		entity.setDownvotes(downvotes);
		entityManager.persist(entity);
	}

	@Transactional
	@RequestMapping(value = "/key_translation/key", method = RequestMethod.POST)
	public void updateKey(HttpServletResponse response, long id, long ver, long key) throws IOException {
		final KeyTranslation entity = entityManager.find(KeyTranslation.class, id);
		if (entity == null || entity.getVersion()!=ver) {
			response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
			return;
		}
		// The new Key is looked up by id and set as the reference.
		entity.setKey(entityManager.find(Key.class, key));
		entityManager.persist(entity);
	}

	@Transactional
	@RequestMapping(value = "/key_translation/translationLanguage", method = RequestMethod.POST)
	public void updateTranslationLanguage(HttpServletResponse response, long id, long ver, long translationLanguage) throws IOException {
		final KeyTranslation entity = entityManager.find(KeyTranslation.class, id);
		if (entity == null || entity.getVersion()!=ver) {
			response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
			return;
		}
		entity.setTranslationLanguage(entityManager.find(Language.class, translationLanguage));
		entityManager.persist(entity);
	}

}
