/*
 * Serves REST endpoints for Key records: fetch one by id, count, list ids by a 1-based range,
 * delete, create, and change the name or the owning namespace. All data access goes through the
 * container-managed EntityManager. Optional KeyFilter beans get the count and id queries and may
 * restrict them before they run. Optional KeyDataMasker beans map ids in the listing and delete
 * paths, adjust the entity before insert, and adjust the returned bean after. Delete and both
 * updates compare a caller-supplied version with the stored one, answering 404 for an unknown id
 * and 409 for a mismatch.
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

import net.daltelio.server.vp.i8n.bean.KeyBean;
import net.daltelio.server.vp.i8n.entity.Key;
import net.daltelio.server.vp.i8n.entity.Namespace;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class KeyController {

	/**
	 * Filter beans receive the controller's own query, root and builder, so any restriction they
	 * add must be built from those objects; count gets the HEAD count query and id gets the
	 * id-listing query.
	 */
	public interface KeyFilter {
		void count(HttpServletRequest request, CriteriaQuery<Long> count, Root<Key> root, CriteriaBuilder cb);
		void id(HttpServletRequest request, CriteriaQuery<Long> id, Root<Key> root, CriteriaBuilder cb);
	}

	public interface KeyDataMasker {
		void obfuscate(KeyBean from, HttpServletRequest request);
		void deobfuscate(Key from, HttpServletRequest request);
		long obfuscateKeyID(long id, HttpServletRequest request);
	};
    
    private static final Logger LOG = Logger.getLogger(KeyController.class.getCanonicalName());

    @PersistenceContext
    private EntityManager entityManager;

	@RequestMapping(value = "/key/{id}", method = RequestMethod.GET)
	public KeyBean key(HttpServletResponse response, @PathVariable("id") long id) throws IOException {
		final Key bean = entityManager.find(Key.class, id);
		LOG.info("Load Key ("+id+").");
		if (bean == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		return new KeyBean(bean.getId(), bean.getVersion(), bean.getName(), bean.getNamespaceForKey().getId());
	}

	
	/**
	 * With required=false the empty array stays when no beans of the type exist, so every loop
	 * over it does nothing.
	 */
	@Autowired(required=false)
	private KeyFilter[] filters = new KeyFilter[0];

	@Autowired(required=false)
	private KeyDataMasker[] masker  = new KeyDataMasker[0];

        @RequestMapping(value = "/key", method = RequestMethod.HEAD)
        public void countKey(HttpServletResponse response, HttpServletRequest request) {
                final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
                final CriteriaQuery<Long> criteria = cb.createQuery(Long.class);
                final Root<Key> root = criteria.from(Key.class);
                criteria.select(cb.count(root));
		// Filters run in array order on one query; since CriteriaQuery.where replaces any earlier
		// restriction, a later filter that calls where overrides an earlier one.
		for(KeyFilter f:filters) {
			f.count(request,criteria,root, cb);
		}
		final Query query = entityManager.createQuery(criteria); 
		final Number count = (Number)query.getSingleResult();
		LOG.info("Found "+count+"x Key.");
                response.setIntHeader("count",count.intValue());
        }

	/**
	 * from and to are 1-based and inclusive: from=1, to=10 gives offset 0 and at most 10 ids;
	 * from=5, to=5 gives offset 4 and one id. A from below 1, or a to below from-1, makes a
	 * negative offset or limit, which JPA rejects with IllegalArgumentException.
	 */
	@RequestMapping(value = "/key/id", method = RequestMethod.GET)
        public List<Long> findIds(int from, int to, HttpServletRequest request) {
                final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
                final CriteriaQuery<Long> criteria = cb.createQuery(Long.class);
                final Root<Key> root = criteria.from(Key.class);
                criteria.select(root.get("id"));
		for(KeyFilter f:filters) {
			f.id(request,criteria,root, cb);
		}
		LOG.info("Find ids from Key ("+from+" - "+to+").");
		final Query query = entityManager.createQuery(criteria); 
                final List<Long> ids = query.setFirstResult(from-1).setMaxResults(to-from+1).getResultList();
                // Every masker maps every id in turn, so with two maskers each id passes through
                // the first, then the second.
                for(KeyDataMasker d:masker)
                	for(int t=0;t<ids.size();t++)
				ids.set(t,d.obfuscateKeyID(ids.get(t),request));
                return ids;
        }

	@Transactional
	@RequestMapping(value = "/key/{id}", method = RequestMethod.DELETE)
	public void drop(HttpServletResponse response, HttpServletRequest request, @PathVariable("id") long id) throws IOException {
                // The URL id is mapped through each masker before lookup, so the id searched for
                // can differ from the one in the path.
                for(KeyDataMasker d:masker)
			id = d.obfuscateKeyID(id,request);
		final Key found = entityManager.find(Key.class, id);
		// getIntHeader returns -1 when X-version is absent, so such a delete gets 409 unless the
		// stored version is -1.
		long version = request.getIntHeader("X-version");
		if (found == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		else if (found.getVersion() == version) {
			entityManager.remove(found);
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			LOG.info("Deleted Key(#"+id+")");
		}
		else {
			response.sendError(HttpServletResponse.SC_CONFLICT);
			LOG.fine("Not deleted Key(#"+id+") because updated by 3rd.");
		}
	}

	@Transactional
	@RequestMapping(value = "/key", method = RequestMethod.POST)
	public KeyBean keyInsert(
		HttpServletRequest request, String name, long namespaceForKey) {
		final Key bean = new Key();
		bean.setName(name);
		bean.setNamespaceForKey(entityManager.find(Namespace.class, namespaceForKey));
                for(KeyDataMasker d:masker)
			d.deobfuscate(bean,request);
		entityManager.persist(bean);
		KeyBean dataBean = new KeyBean(bean.getId(), bean.getVersion(), bean.getName(), bean.getNamespaceForKey().getId());
                for(KeyDataMasker d:masker)
			d.obfuscate(dataBean,request);
		return dataBean;
	}

	@Transactional
	@RequestMapping(value = "/key/name", method = RequestMethod.POST)
	public void updateName(HttpServletResponse response, long id, long ver, String name) throws IOException {
		// An unknown id gives 404 and a ver that differs from the stored version gives 409;
		// otherwise the change to the managed entity is written when the transaction commits, and
		// no status is set here.
		final Key entity = entityManager.find(Key.class, id);
		if (entity == null || entity.getVersion()!=ver) {
			response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
			return;
		}
		entity.setName(name);
		entityManager.persist(entity);
	}

	@Transactional
	@RequestMapping(value = "/key/namespaceForKey", method = RequestMethod.POST)
	public void updateNamespaceForKey(HttpServletResponse response, long id, long ver, long namespaceForKey) throws IOException {
		final Key entity = entityManager.find(Key.class, id);
		if (entity == null || entity.getVersion()!=ver) {
			response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
			return;
		}
		entity.setNamespaceForKey(entityManager.find(Namespace.class, namespaceForKey));
		entityManager.persist(entity);
	}

}
