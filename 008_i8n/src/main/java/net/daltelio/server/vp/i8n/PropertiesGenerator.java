/*
 * Exchanges translations in java.util.Properties form, with entries named "namespace/key" and
 * grouped by a language's localName. A single lookup ensures the language, namespace and key exist
 * through GeneratorService and answers 404 while no translation is stored. A bulk GET writes every
 * translation of a language as properties text. A bulk POST reads properties text and updates or
 * creates translations for matching keys.
 */
package net.daltelio.server.vp.i8n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.daltelio.server.vp.i8n.entity.Key;
import net.daltelio.server.vp.i8n.entity.KeyTranslation;
import net.daltelio.server.vp.i8n.entity.Language;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@SuppressWarnings("unused")
public class PropertiesGenerator {

    /**
     * Both fields are final and null here; Spring fills them by injection.
     */
    @PersistenceContext
    private final EntityManager entityManager = null;

    @Autowired
    private final GeneratorService  generatorService = null;

    /**
     * The path patterns limit namespace to lowercase letters, digits, '.', ':' and '-', and key to
     * lowercase letters, digits and '.'. lockNames runs before the language lookup and before any
     * create call in this method.
     */
    @Transactional
    @RequestMapping(value = "/properties/{lang}/{namespace:[a-z0-9\\.:-]+}/{key:[a-z0-9\\.]+}", method = RequestMethod.GET)
    public ResponseEntity<?> findTranslation(@PathVariable String lang, @PathVariable String namespace, @PathVariable String key) {
        Language language;
        generatorService.lockNames();
        try {
             // getSingleResult throws NoResultException when no Language has this localName, and
             // that case creates the language. More than one match throws
             // NonUniqueResultException, which is not caught.
             language = (Language) entityManager.createQuery("SELECT l FROM Language l WHERE l.localName = :name").setParameter("name", lang).getSingleResult();
        } catch (NoResultException nre) {
            language = generatorService.createLanguage(lang);
        }
        CriteriaBuilder builder = entityManager.getCriteriaBuilder();
        CriteriaQuery<KeyTranslation> criteriaQuery = builder.createQuery(KeyTranslation.class);
        Root<KeyTranslation> from = criteriaQuery.from(KeyTranslation.class);
        Predicate correctLanguage = builder.equal(from.get("translationLanguage"), language);
        // A match requires the key's own name and its namespace's name to match, together with the
        // language.
        Predicate correctKey = builder.and(builder.equal(from.get("key").get("name"), key), builder.equal(from.get("key").get("namespaceForKey").get("name"), namespace));
        criteriaQuery.where(builder.and(correctKey, correctLanguage));
        Query query = entityManager.createQuery(criteriaQuery);
        List<KeyTranslation> resultList = query.getResultList();
        // No translation exists yet. The namespace is ensured before the key created under it, and
        // the answer stays 404 even after both are created.
        if(resultList.isEmpty()) {
            if(generatorService.nsNotExists(namespace)) {
                generatorService.createNs(namespace);
            }
            if(generatorService.keyNotExists(key, namespace)) {
                generatorService.createKey(key, namespace);
            }
            return ResponseEntity.notFound().build();
        }
        // If several translations match, only the first is returned.
        return ResponseEntity.ok(resultList.get(0).getTranslation());
    }

    /**
     * Unlike the single lookup, an unknown language gets 404 here and is not created. Each entry
     * is named namespace + "/" + key; for example, namespace "app.ui" and key "title" give
     * "app.ui/title".
     */
    @Transactional
    @RequestMapping(value = "/properties/{lang}", method = RequestMethod.GET, produces = "attachment/text")
    public String translations(@PathVariable String lang, HttpServletResponse response) throws IOException {
        Language language;
        try {
            language = (Language) entityManager.createQuery("SELECT l FROM Language l WHERE l.localName = :name").setParameter("name", lang).getSingleResult();
        } catch (NoResultException nre) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        Properties properties = new Properties();
        for(KeyTranslation keyTranslation : language.getTranslationLanguages()) {
            Key key = keyTranslation.getKey();
            properties.setProperty(key.getNamespaceForKey().getName() + "/" + key.getName(), keyTranslation.getTranslation());
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        properties.store(buffer, "Generated from daltelio-i8n-server");
        response.setHeader("cache", "no-cache");
        return buffer.toString();
    }

    /**
     * Spring injects a proxy that resolves to the current request, and insertTranslations uses it
     * to read the body.
     */
    @Autowired
    private final HttpServletRequest request = null;

    /**
     * The language must already exist, or the uncaught NoResultException ends the call. Every Key
     * is checked against the body; keys the body does not name are left alone, and body entries
     * naming no key are ignored.
     */
    @Transactional
    @RequestMapping(value = "/properties/{lang}", method = RequestMethod.POST)
    public void insertTranslations(@PathVariable String lang) throws IOException {
        Language language = (Language) entityManager.createQuery("SELECT l FROM Language l WHERE l.localName = :name").setParameter("name", lang).getSingleResult();

        Properties properties = new Properties();
        properties.load(request.getReader());

        for(Key key : entityManager.createQuery("FROM Key", Key.class).getResultList()) {
            String name = key.getNamespaceForKey().getName() + "/" + key.getName();
            if(properties.containsKey(name)) {
                boolean changedExisting = false;
                for (KeyTranslation keyTranslation : key.getKeys()) {
                    // == matches because one persistence context holds a single instance per row.
                    // Every translation in this language is overwritten; if there is none, a new
                    // one is created below.
                    if(keyTranslation.getTranslationLanguage() == language) {
                        keyTranslation.setTranslation(properties.getProperty(name));
                        entityManager.persist(keyTranslation);
                        changedExisting = true;
                    }
                }
                if(!changedExisting) {
                    KeyTranslation kt = new KeyTranslation();
                    kt.setTranslation(properties.getProperty(name));
                    kt.setKey(key);
                    kt.setTranslationLanguage(language);
                    entityManager.persist(kt);
                }
            }
        }
    }

}
