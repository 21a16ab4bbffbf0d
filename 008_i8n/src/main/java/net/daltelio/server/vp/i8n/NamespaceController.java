/*
 * Serves REST endpoints over Namespace rows: load one by id, count, page through ids, delete,
 * insert, and rename. Queries go through the injected EntityManager, with count and id Criteria
 * queries passed to each injected filter before they run. Optional maskers rewrite ids and beans
 * in both directions. Deletes and renames require the client's version to match the stored one,
 * with 404 for a missing row and 409 for a mismatch.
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

import net.daltelio.server.vp.i8n.bean.NamespaceBean;
import net.daltelio.server.vp.i8n.entity.Namespace;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * A Controller.
 */
@SuppressWarnings({ "javadoc", "unused", "restriction" })
@RestController
public class NamespaceController {
    private final static Logger                   LOG = Logger.getLogger(NamespaceController.class.getCanonicalName());

    // Final and null after construction; Spring fills it through @PersistenceContext before any
    // handler can use it.
    @PersistenceContext
    private final EntityManager                   entityManager;

    public NamespaceController() {
        super();
        entityManager = null;
    }

    // A missing row produces 404 with a null body. The log line is written either way.
    @RequestMapping(value = "/namespace/{id}", method = RequestMethod.GET)
    public NamespaceBean namespace(final HttpServletResponse response, @PathVariable("id") final long id) throws IOException {
        final Namespace bean = entityManager.find(Namespace.class, id);
        LOG.info("Load Namespace (" + id + ").");
        if (bean == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        return new NamespaceBean(bean.getId(), bean.getVersion(), bean.getName());
    }
    

    // Empty by default, so without filter beans the count and id queries cover every Namespace
    // row.
    @Autowired(required = false)
    private final NamespaceFilter[] filters = new NamespaceFilter[0];

    // Empty by default; with no masker beans, ids and beans pass through unchanged.
    @Autowired(required = false)
    private final NamespaceDataMasker[] masker = new NamespaceDataMasker[0];

    // The result goes into the "count" header of a HEAD response. Counts beyond int range wrap in
    // intValue.
    @RequestMapping(value = "/namespace", method = RequestMethod.HEAD)
    public void countNamespace(final HttpServletResponse response, final HttpServletRequest request) {
        final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        final CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
        final Root<Namespace> root = criteriaQuery.from(Namespace.class);
        criteriaQuery.select(criteriaBuilder.count(root));
        // Automatic lookup of "from" filters
        for (final NamespaceFilter filter : filters) {
            filter.count(request, criteriaQuery, root, criteriaBuilder);
        }
        final Query query = entityManager.createQuery(criteriaQuery);
        final Number count = (Number) query.getSingleResult();
        LOG.info("Found " + count + "x Namespace.");
        response.setIntHeader("count", count.intValue());
    }

    // The range is 1-based and inclusive. For example, from=1 and to=25 map to offset 0 and at
    // most 25 rows. A zero from or a to below from yields a negative offset or limit, which JPA
    // rejects with IllegalArgumentException.
    @RequestMapping(value = "/namespace/id", method = RequestMethod.GET)
    public List<Long> findIds(final int from, final int to, final HttpServletRequest request) {
        final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        final CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
        final Root<Namespace> root = criteriaQuery.from(Namespace.class);
        criteriaQuery.select(root.get("id"));
        // Automatic lookup of "from" filters
        for (final NamespaceFilter filter : filters) {
            filter.id(request, criteriaQuery, root, criteriaBuilder);
        }
        LOG.info("Find ids from Namespace (" + from + " - " + to + ").");
        final Query query = entityManager.createQuery(criteriaQuery);
        final List<Long> ids = query.setFirstResult(from - 1).setMaxResults(to - from + 1).getResultList();
        // Each masker replaces every id in place, chaining on the previous masker's result.
        for (final NamespaceDataMasker masker : this.masker) {
            for (int idIndex = 0; idIndex < ids.size(); idIndex++) {
                ids.set(idIndex, masker.obfuscateNamespaceID(ids.get(idIndex), request));
            }
        }
        return ids;
    }

    // The path id passes through each masker before lookup. The expected version is read from the
    // X-version header, where a missing header reads as -1.
    @Transactional
    @RequestMapping(value = "/namespace/{id}", method = RequestMethod.DELETE)
    public void drop(final HttpServletResponse response, final HttpServletRequest request, @PathVariable("id") long id) throws IOException {
        for (final NamespaceDataMasker masker : this.masker) {
            id = masker.obfuscateNamespaceID(id, request);
        }
        final Namespace found = entityManager.find(Namespace.class, id);
        final long version = request.getIntHeader("X-version");
        if (found == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        } else if (found.getVersion() == version) {
            entityManager.remove(found);
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            LOG.info("Deleted Namespace(#" + id + ")");
        } else {
            response.sendError(HttpServletResponse.SC_CONFLICT);
            LOG.fine("Not deleted Namespace(#" + id + ") because updated by 3rd.");
        }
    }


    // The name is set first, then maskers may rewrite the entity before persist, and the returned
    // bean is masked again on the way out.
    @Transactional
    @RequestMapping(value = "/namespace", method = RequestMethod.POST)
    public NamespaceBean namespaceInsert(final HttpServletRequest request, final String name) {
        final Namespace bean = new Namespace();
        bean.setName(name);
        for (final NamespaceDataMasker masker : this.masker) {
            masker.deobfuscate(bean, request);
        }
        entityManager.persist(bean);
        final NamespaceBean dataBean = new NamespaceBean(bean.getId(), bean.getVersion(), bean.getName());
        for (final NamespaceDataMasker masker : this.masker) {
            masker.obfuscate(dataBean, request);
        }
        return dataBean;
    }

    // Returns 404 if the id is unknown and 409 if ver is stale. Otherwise the managed entity's new
    // name is flushed at commit, and the response keeps its default status.
    @Transactional
    @RequestMapping(value = "/namespace/name", method = RequestMethod.POST)
    public void updateName(final HttpServletResponse response, final long id, final long ver, final String name) throws IOException {
        final Namespace entity = entityManager.find(Namespace.class, id);
        if (entity == null || entity.getVersion() != ver) {
            response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
            return;
        }
        entity.setName(name);
        entityManager.persist(entity);
    }

    // Implementations add restrictions: count to the count query and id to the id-list query.
    public static interface NamespaceFilter {
        public void count(final HttpServletRequest request, final CriteriaQuery<Long> query, final Root<Namespace> root, final CriteriaBuilder builder);

        public void id(final HttpServletRequest request, final CriteriaQuery<Long> query, final Root<Namespace> root, final CriteriaBuilder builder);
    }

    public static interface NamespaceDataMasker {
        void obfuscate(final NamespaceBean bean, HttpServletRequest request);

        void deobfuscate(final Namespace entity, HttpServletRequest request);

        long obfuscateNamespaceID(final long id, final HttpServletRequest request);
    }
}
