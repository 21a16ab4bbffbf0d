/*
 * Serves REST endpoints over LanguageTranslation rows: load one by id, count, page through ids,
 * delete, insert, and change a single field. Every handler works through the injected
 * EntityManager. Count and id queries are built as Criteria queries that each injected filter may
 * restrict before they run. Optional masker beans rewrite ids and beans on the way in and out.
 * Deletes and field updates compare a client-supplied version with the stored one, answering 404
 * when the row is absent and 409 when the versions differ.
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

import net.daltelio.server.vp.i8n.bean.LanguageTranslationBean;
import net.daltelio.server.vp.i8n.entity.Language;
import net.daltelio.server.vp.i8n.entity.LanguageTranslation;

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
public class LanguageTranslationController {
    // Logs loads, counts and deletes at info, and rejected deletes at fine.
    private final static Logger                   LOG = Logger.getLogger(LanguageTranslationController.class.getCanonicalName());

    // The field is final and set to null in the constructor, so a usable value exists only after
    // Spring injects the EntityManager through @PersistenceContext; every handler depends on that
    // injection.
    @PersistenceContext
    private final EntityManager                   entityManager;

    // Assigns null only to satisfy the final field; the real EntityManager arrives later through
    // injection.
    public LanguageTranslationController() {
        super();
        entityManager = null;
    }

    // The log line runs whether or not the row exists. A missing row yields a 404 and a null body.
    // Otherwise the two Language relations are flattened to their ids in the returned bean.
    @RequestMapping(value = "/language_translation/{id}", method = RequestMethod.GET)
    public LanguageTranslationBean languageTranslation(final HttpServletResponse response, @PathVariable("id") final long id) throws IOException {
        final LanguageTranslation bean = entityManager.find(LanguageTranslation.class, id);
        LOG.info("Load LanguageTranslation (" + id + ").");
        if (bean == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        return new LanguageTranslationBean(bean.getId(), bean.getVersion(), bean.getTranslation(), bean.getForLanguage().getId(), bean.getInLanguage().getId());
    }
    

    // Starts as an empty array, so with no filter beans registered the filter loops run zero times
    // and the queries stay unrestricted.
    @Autowired(required = false)
    private final LanguageTranslationFilter[] filters = new LanguageTranslationFilter[0];

    // Like the filters, this defaults to empty, so masking steps are skipped when no masker bean
    // exists.
    @Autowired(required = false)
    private final LanguageTranslationDataMasker[] masker = new LanguageTranslationDataMasker[0];

    // HEAD request: the count is returned in a "count" response header, not in a body. Each filter
    // receives the query, root and builder before the query is created, so any restriction it adds
    // is counted.
    @RequestMapping(value = "/language_translation", method = RequestMethod.HEAD)
    public void countLanguageTranslation(final HttpServletResponse response, final HttpServletRequest request) {
        final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        final CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
        final Root<LanguageTranslation> root = criteriaQuery.from(LanguageTranslation.class);
        criteriaQuery.select(criteriaBuilder.count(root));
        // Automatic lookup of "from" filters
        for (final LanguageTranslationFilter filter : filters) {
            filter.count(request, criteriaQuery, root, criteriaBuilder);
        }
        final Query query = entityManager.createQuery(criteriaQuery);
        // Narrowing to int with intValue wraps counts above Integer.MAX_VALUE.
        final Number count = (Number) query.getSingleResult();
        LOG.info("Found " + count + "x LanguageTranslation.");
        response.setIntHeader("count", count.intValue());
    }

    // from and to are 1-based and inclusive. For example, from=11 and to=20 give firstResult 10
    // and maxResults 10. to < from makes maxResults negative, and from=0 makes firstResult -1; JPA
    // rejects both with IllegalArgumentException.
    @RequestMapping(value = "/language_translation/id", method = RequestMethod.GET)
    public List<Long> findIds(final int from, final int to, final HttpServletRequest request) {
        final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        final CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
        final Root<LanguageTranslation> root = criteriaQuery.from(LanguageTranslation.class);
        criteriaQuery.select(root.get("id"));
        // Automatic lookup of "from" filters
        for (final LanguageTranslationFilter filter : filters) {
            filter.id(request, criteriaQuery, root, criteriaBuilder);
        }
        LOG.info("Find ids from LanguageTranslation (" + from + " - " + to + ").");
        final Query query = entityManager.createQuery(criteriaQuery);
        final List<Long> ids = query.setFirstResult(from - 1).setMaxResults(to - from + 1).getResultList();
        // Maskers rewrite the id list in place, one after another, so with several maskers each
        // sees the previous one's output.
        for (final LanguageTranslationDataMasker masker : this.masker) {
            for (int idIndex = 0; idIndex < ids.size(); idIndex++) {
                ids.set(idIndex, masker.obfuscateLanguageTranslationID(ids.get(idIndex), request));
            }
        }
        return ids;
    }

    @Transactional
    @RequestMapping(value = "/language_translation/{id}", method = RequestMethod.DELETE)
    public void drop(final HttpServletResponse response, final HttpServletRequest request, @PathVariable("id") long id) throws IOException {
        for (final LanguageTranslationDataMasker masker : this.masker) {
            id = masker.obfuscateLanguageTranslationID(id, request);
        }
        final LanguageTranslation found = entityManager.find(LanguageTranslation.class, id);
        final long version = request.getIntHeader("X-version");
        if (found == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        } else if (found.getVersion() == version) {
            entityManager.remove(found);
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            LOG.info("Deleted LanguageTranslation(#" + id + ")");
        } else {
            response.sendError(HttpServletResponse.SC_CONFLICT);
            LOG.fine("Not deleted LanguageTranslation(#" + id + ") because updated by 3rd.");
        }
    }


    @Transactional
    @RequestMapping(value = "/language_translation", method = RequestMethod.POST)
    public LanguageTranslationBean languageTranslationInsert(final HttpServletRequest request, final String translation, final long forLanguage, final long inLanguage) {
        final LanguageTranslation bean = new LanguageTranslation();
        bean.setTranslation(translation);
        bean.setForLanguage(entityManager.find(Language.class, forLanguage));
        bean.setInLanguage(entityManager.find(Language.class, inLanguage));
        // Maskers see the entity before persist, so values they rewrite are what gets stored.
        for (final LanguageTranslationDataMasker masker : this.masker) {
            masker.deobfuscate(bean, request);
        }
        entityManager.persist(bean);
        final LanguageTranslationBean dataBean = new LanguageTranslationBean(bean.getId(), bean.getVersion(), bean.getTranslation(), bean.getForLanguage().getId(), bean.getInLanguage().getId());
        for (final LanguageTranslationDataMasker masker : this.masker) {
            masker.obfuscate(dataBean, request);
        }
        return dataBean;
    }

    // The id and version check happens in one branch: a missing row gives 404 and a stale ver
    // gives 409. On success no status is set, so the default 200 applies. The entity is already
    // managed, so the change is written when the transaction commits.
    @Transactional
    @RequestMapping(value = "/language_translation/translation", method = RequestMethod.POST)
    public void updateTranslation(final HttpServletResponse response, final long id, final long ver, final String translation) throws IOException {
        final LanguageTranslation entity = entityManager.find(LanguageTranslation.class, id);
        if (entity == null || entity.getVersion() != ver) {
            response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
            return;
        }
        entity.setTranslation(translation);
        entityManager.persist(entity);
    }

    @Transactional
    @RequestMapping(value = "/language_translation/forLanguage", method = RequestMethod.POST)
    public void updateForLanguage(final HttpServletResponse response, final long id, final long ver, final long forLanguage) throws IOException {
        final LanguageTranslation entity = entityManager.find(LanguageTranslation.class, id);
        if (entity == null || entity.getVersion() != ver) {
            response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
            return;
        }
        // A forLanguage id with no Language row gives null from find, and that null becomes the
        // new relation.
        entity.setForLanguage(entityManager.find(Language.class, forLanguage));
        entityManager.persist(entity);
    }

    @Transactional
    @RequestMapping(value = "/language_translation/inLanguage", method = RequestMethod.POST)
    public void updateInLanguage(final HttpServletResponse response, final long id, final long ver, final long inLanguage) throws IOException {
        final LanguageTranslation entity = entityManager.find(LanguageTranslation.class, id);
        if (entity == null || entity.getVersion() != ver) {
            response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
            return;
        }
        // Resolved the same way as forLanguage above; an unknown id stores null.
        entity.setInLanguage(entityManager.find(Language.class, inLanguage));
        entityManager.persist(entity);
    }

    // count receives the count query and id receives the id-list query. Both get the root and
    // builder needed to add where clauses.
    public static interface LanguageTranslationFilter {
        public void count(final HttpServletRequest request, final CriteriaQuery<Long> query, final Root<LanguageTranslation> root, final CriteriaBuilder builder);

        public void id(final HttpServletRequest request, final CriteriaQuery<Long> query, final Root<LanguageTranslation> root, final CriteriaBuilder builder);
    }

    public static interface LanguageTranslationDataMasker {
        void obfuscate(final LanguageTranslationBean bean, HttpServletRequest request);

        void deobfuscate(final LanguageTranslation entity, HttpServletRequest request);

        long obfuscateLanguageTranslationID(final long id, final HttpServletRequest request);
    }
}
