/*
 * Serves REST endpoints for Language records, which hold a local name: fetch by id, count, list
 * ids by a 1-based range, delete, create, and rename. Queries go through the container-managed
 * EntityManager. Optional LanguageFilter beans restrict the count and id queries before they run,
 * and optional LanguageDataMasker beans map ids and adjust data on insert. Delete and rename
 * compare the caller's version with the stored one, answering 404 for an unknown id and 409 for a
 * stale version.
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

import net.daltelio.server.vp.i8n.bean.LanguageBean;
import net.daltelio.server.vp.i8n.entity.Language;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LanguageController {

	/**
	 * Filter beans receive the controller's own query, root and builder, so their restrictions
	 * must be built from those objects.
	 */
	public interface LanguageFilter {
		void count(HttpServletRequest request, CriteriaQuery<Long> count, Root<Language> root, CriteriaBuilder cb);
		void id(HttpServletRequest request, CriteriaQuery<Long> id, Root<Language> root, CriteriaBuilder cb);
	}

	public interface LanguageDataMasker {
		void obfuscate(LanguageBean from, HttpServletRequest request);
		void deobfuscate(Language from, HttpServletRequest request);
		long obfuscateLanguageID(long id, HttpServletRequest request);
	};
    
    private static final Logger LOG = Logger.getLogger(LanguageController.class.getCanonicalName());

    @PersistenceContext
    private EntityManager entityManager;

	@RequestMapping(value = "/language/{id}", method = RequestMethod.GET)
	public LanguageBean language(HttpServletResponse response, @PathVariable("id") long id) throws IOException {
		final Language bean = entityManager.find(Language.class, id);
		LOG.info("Load Language ("+id+").");
		if (bean == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		return new LanguageBean(bean.getId(), bean.getVersion(), bean.getLocalName());
	}

	
	/**
	 * With required=false the empty array stays when no beans exist, so each loop over it does
	 * nothing.
	 */
	@Autowired(required=false)
	private LanguageFilter[] filters = new LanguageFilter[0];

	@Autowired(required=false)
	private LanguageDataMasker[] masker  = new LanguageDataMasker[0];

        @RequestMapping(value = "/language", method = RequestMethod.HEAD)
        public void countLanguage(HttpServletResponse response, HttpServletRequest request) {
                final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
                final CriteriaQuery<Long> criteria = cb.createQuery(Long.class);
                final Root<Language> root = criteria.from(Language.class);
                criteria.select(cb.count(root));
		// Filters run in array order on the same query; since CriteriaQuery.where replaces an
		// earlier restriction, a later filter calling where overrides an earlier one.
		for(LanguageFilter f:filters) {
			f.count(request,criteria,root, cb);
		}
		final Query query = entityManager.createQuery(criteria); 
		final Number count = (Number)query.getSingleResult();
		LOG.info("Found "+count+"x Language.");
                response.setIntHeader("count",count.intValue());
        }

	/**
	 * from and to are 1-based and inclusive: from=21, to=30 gives offset 20 and at most 10 ids. A
	 * from below 1, or a to below from-1, yields a negative offset or limit, which JPA rejects
	 * with IllegalArgumentException.
	 */
	@RequestMapping(value = "/language/id", method = RequestMethod.GET)
        public List<Long> findIds(int from, int to, HttpServletRequest request) {
                final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
                final CriteriaQuery<Long> criteria = cb.createQuery(Long.class);
                final Root<Language> root = criteria.from(Language.class);
                criteria.select(root.get("id"));
		for(LanguageFilter f:filters) {
			f.id(request,criteria,root, cb);
		}
		LOG.info("Find ids from Language ("+from+" - "+to+").");
		final Query query = entityManager.createQuery(criteria); 
                final List<Long> ids = query.setFirstResult(from-1).setMaxResults(to-from+1).getResultList();
                for(LanguageDataMasker d:masker)
                	for(int t=0;t<ids.size();t++)
				ids.set(t,d.obfuscateLanguageID(ids.get(t),request));
                return ids;
        }

	@Transactional
	@RequestMapping(value = "/language/{id}", method = RequestMethod.DELETE)
	public void drop(HttpServletResponse response, HttpServletRequest request, @PathVariable("id") long id) throws IOException {
                // The path id is mapped through each masker before lookup, so the id searched for
                // can differ from the URL id.
                for(LanguageDataMasker d:masker)
			id = d.obfuscateLanguageID(id,request);
		final Language found = entityManager.find(Language.class, id);
		// getIntHeader returns -1 when X-version is absent, so such a delete gets 409 unless the
		// stored version is -1.
		long version = request.getIntHeader("X-version");
		if (found == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		else if (found.getVersion() == version) {
			entityManager.remove(found);
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			LOG.info("Deleted Language(#"+id+")");
		}
		else {
			response.sendError(HttpServletResponse.SC_CONFLICT);
			LOG.fine("Not deleted Language(#"+id+") because updated by 3rd.");
		}
	}

	@Transactional
	@RequestMapping(value = "/language", method = RequestMethod.POST)
	public LanguageBean languageInsert(
		HttpServletRequest request, String localName) {
		final Language bean = new Language();
		bean.setLocalName(localName);
                for(LanguageDataMasker d:masker)
			d.deobfuscate(bean,request);
		entityManager.persist(bean);
		LanguageBean dataBean = new LanguageBean(bean.getId(), bean.getVersion(), bean.getLocalName());
                for(LanguageDataMasker d:masker)
			d.obfuscate(dataBean,request);
		return dataBean;
	}

	@Transactional
	@RequestMapping(value = "/language/localName", method = RequestMethod.POST)
	public void updateLocalName(HttpServletResponse response, long id, long ver, String localName) throws IOException {
		final Language entity = entityManager.find(Language.class, id);
		// An unknown id gives 404 and a ver that differs from the stored version gives 409;
		// otherwise the new name is written when the transaction commits.
		if (entity == null || entity.getVersion()!=ver) {
			response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
			return;
		}
		entity.setLocalName(localName);
		entityManager.persist(entity);
	}

}
