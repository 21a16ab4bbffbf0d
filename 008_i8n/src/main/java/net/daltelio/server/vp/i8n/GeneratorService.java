/*
 * Looks up and creates namespaces, keys, image keys and languages by name for callers that fill in
 * missing entries on first use. The check methods count matching rows and return true on zero. The
 * create methods persist new entities and, being transactional with default propagation, join a
 * caller's running transaction. A caller takes lockNames, then checks, then creates, all in one
 * transaction, so another request's check and insert do not interleave; createIK and createKey
 * need the namespace to exist first.
 */
package net.daltelio.server.vp.i8n;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import net.daltelio.server.vp.i8n.entity.ImageKey;
import net.daltelio.server.vp.i8n.entity.Key;
import net.daltelio.server.vp.i8n.entity.Language;
import net.daltelio.server.vp.i8n.entity.Namespace;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GeneratorService {

	/**
	 * A container-managed entity manager shared by all methods, so entities persisted in one call
	 * are visible to later calls in the same transaction.
	 */
	@PersistenceContext
	private EntityManager entityManager;
	
	@Transactional
	public void createIK(String key, String ns){
		CriteriaBuilder builder = entityManager.getCriteriaBuilder();
		CriteriaQuery<Namespace> nsQuery = builder.createQuery(Namespace.class);
		Root<Namespace> from = nsQuery.from(Namespace.class);
		Predicate namespaceNameMatch = builder.equal(from.get("name"), ns);
		nsQuery.where(namespaceNameMatch);
		nsQuery.select(from);
		Query query = entityManager.createQuery(nsQuery);
		@SuppressWarnings("unchecked")
		Namespace namespace = (Namespace) query.getSingleResult();
		
		ImageKey imageKey = new ImageKey();
		imageKey.setNamespace(namespace);
		imageKey.setName(key);
		entityManager.persist(imageKey);
	}
	
	@Transactional
	public void createKey(String keyName, String nsName) {
	  Key key = new Key();
	  key.setName(keyName);
		CriteriaBuilder builder = entityManager.getCriteriaBuilder();
		CriteriaQuery<Namespace> nsQuery = builder.createQuery(Namespace.class);
		Root<Namespace> from = nsQuery.from(Namespace.class);
		Predicate namespaceNameMatch = builder.equal(from.get("name"), nsName);
		nsQuery.where(namespaceNameMatch);
		// No select is set, so the single Namespace root serves as the result.
		Query query = entityManager.createQuery(nsQuery);
		@SuppressWarnings("unchecked")
		Namespace ns = (Namespace) query.getSingleResult();
		key.setNamespaceForKey(ns);
		entityManager.persist(key);
	}
	
	@Transactional
	public void createNs(String nsName) {
	  Namespace ns = new Namespace();
	  ns.setName(nsName);
	  entityManager.persist(ns);
	}

	public boolean ikNotExists(String key, String ns){
		CriteriaBuilder builder = entityManager.getCriteriaBuilder();
		CriteriaQuery<Long> imageKeyQuery = builder.createQuery(Long.class);
		Root<ImageKey> from = imageKeyQuery.from(ImageKey.class);
		Predicate correctKey = builder.equal(from.get("name"), key);
		// The left join keeps image keys without a namespace, but their namespace name is null and
		// never equals ns, so they are not counted; for key title and ns app only a row named
		// title whose namespace is named app counts.
		Predicate correctNS = builder.equal(from.join("namespace", JoinType.LEFT).get("name"), ns);
		imageKeyQuery.where(builder.and(correctKey, correctNS));
		imageKeyQuery.select(builder.count(from));
		Query query = entityManager.createQuery(imageKeyQuery);
		// The count query yields a single Long, read through Number; zero matching rows means the
		// image key does not exist yet.
		Number count = (Number) query.getSingleResult();
		return (count.longValue() == 0L);
	}
	
	public boolean keyNotExists(String key, String ns){
		CriteriaBuilder builder = entityManager.getCriteriaBuilder();
		CriteriaQuery<Long> keyQuery = builder.createQuery(Long.class);
		Root<Key> from = keyQuery.from(Key.class);
		Predicate correctKey = builder.equal(from.get("name"), key);
		// Same check as ikNotExists, but keys reach their namespace through namespaceForKey.
		Predicate correctNS = builder.equal(from.join("namespaceForKey", JoinType.LEFT).get("name"), ns);
		keyQuery.where(builder.and(correctKey, correctNS));
		keyQuery.select(builder.count(from));
		Query query = entityManager.createQuery(keyQuery);
		Number count = (Number) query.getSingleResult();
		return (count.longValue() == 0L);
	}
	
	public boolean nsNotExists(String ns){
		CriteriaBuilder builder = entityManager.getCriteriaBuilder();
		CriteriaQuery<Long> nsQuery = builder.createQuery(Long.class);
		Root<Namespace> from = nsQuery.from(Namespace.class);
		Predicate namespaceNameMatch = builder.equal(from.get("name"), ns);
		nsQuery.where(namespaceNameMatch);
		nsQuery.select(builder.count(from));
		Query query = entityManager.createQuery(nsQuery);
		Number count = (Number) query.getSingleResult();
		return (count.longValue() == 0L);
	}

	/**
	 * Makes the checks and creates of other requests wait until the caller's transaction ends, so that
	 * overlapping first requests store each language, namespace, key and image key once.
	 */
	public void lockNames() {
		// Every caller of this method shares the fixed key 1 and so queues on one lock; since the
		// method has no transaction of its own, the lock belongs to the caller's transaction.
		entityManager.createNativeQuery("SELECT 1 FROM pg_advisory_xact_lock(:key)").setParameter("key", 1L).getSingleResult();
	}

	@Transactional
	public Language createLanguage(String lang) {
		Language l = new Language();
		l.setLocalName(lang);
		entityManager.persist(l);
		// Within the same persistence context, find returns the instance just persisted rather
		// than a new copy.
		return entityManager.find(Language.class, l.getId());
	}
}
