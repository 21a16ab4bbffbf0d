package net.daltelio.server.vp.i8n;

import java.io.IOException;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.daltelio.server.vp.i8n.entity.ImageTranslation;
import net.daltelio.server.vp.i8n.entity.Key;
import net.daltelio.server.vp.i8n.entity.Language;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * This Controller Handles the supply of the required Images of an Generator
 */
@RestController
public class ImageGeneratorController {

	@PersistenceContext
	private EntityManager entityManager;
	
	@Autowired
	private GeneratorService generatorService;
	
	@Autowired
	private ImagesMasker masker;
	
	@Autowired
	private HttpServletRequest request;
	
	@Autowired
	private HttpServletResponse response;
	
	private void createKey(String keyName) {
	  Key key = new Key();
	  key.setName(keyName);
	  entityManager.persist(key);
	}

	/**
	 * This Method handles incoming request for Images
	 * @param lang the local name of the language
	 * @param size "large" if the large Image should be returned
	 * @param ns the namespace of the required key
	 * @param key the key of the required image
	 * @return a ByteArrayResource with the required Image in PNG format
	 */
	@Transactional
	@RequestMapping(value="/images/{lang}/{ns:[a-z0-9\\.\\-\\:]+}/{key:[a-z0-9\\._]+}/{size}", method=RequestMethod.GET, produces="image/png")
	public Resource findImage(@PathVariable String lang, @PathVariable String size, @PathVariable String ns, @PathVariable String key) {
		// Expires -1 marks the image as already expired, so clients come back and revalidate with
		// If-None-Match.
		this.response.addIntHeader("Expires", -1);

		// Any size other than "large" selects the small image.
		boolean large = size.equals("large");
		
		Language language;
		try {
			// More than one language with this local name throws NonUniqueResultException, which
			// is not caught here.
			language = (Language)entityManager.createQuery("SELECT l FROM Language l WHERE l.localName = :name").setParameter("name", lang).getSingleResult();
		} catch (NoResultException e) {
			return return404(large);
		}
		
		if (language == null) {
			return return404(large);
		}

		// Locked before the existence checks, so overlapping first requests for the same name
		// create it once; the lock lasts until this method's transaction ends.
		generatorService.lockNames();
		// The namespace is created first because createIK looks it up by name.
		if (generatorService.nsNotExists(ns)) {
		  generatorService.createNs(ns);
		}
		
		if (generatorService.ikNotExists(key, ns)) {
			generatorService.createIK(key, ns);
		}

		List<Object[]> translations = entityManager.createQuery("SELECT it.id, it.smallImage.id, it.image.id FROM ImageTranslation it LEFT JOIN it.language t LEFT JOIN it.key ik LEFT JOIN ik.namespace n WHERE t = :lang AND n.name = :ns AND ik.name = :key").setParameter("lang", language).setParameter("ns", ns).setParameter("key", key).getResultList();
		if (translations.isEmpty())
			return return404(large);
		
		// Only the first matching translation is used; its ETag is the id of the large image
		// (column 2) or the small image (column 1).
		long etag = (large) ? (Long)translations.get(0)[2] : (Long)translations.get(0)[1];
		String header = this.request.getHeader("If-None-Match");
		if (header != null) {
			// A quoted or non-numeric If-None-Match value throws NumberFormatException.
			long ifNoneMatch = Long.parseLong(header);
			if (ifNoneMatch == etag) {
				try {
					this.response.sendError(HttpServletResponse.SC_NOT_MODIFIED);
					return null;
				}catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		ImageTranslation translation = entityManager.find(ImageTranslation.class, translations.get(0)[0]);
		byte[] data = large ? translation.getImage().getData() : translation.getSmallImage().getData();
		
		if (data == null)
			return return404(large);
		
		// The ETag is sent as the image id cast to int and compared as a long on the next request.
		this.response.setIntHeader("ETag", (int)etag);
		
		return new ByteArrayResource(data);
	}

	/**
	 * this Method returns a 404 Image packaged within the project.
	 * @param large true for the large Image, false for the small one
	 */
	private Resource return404(boolean large) {
		if (large)
			return new ClassPathResource("/large_http_status_not_found.png");
		else
			return new ClassPathResource("/small_http_status_not_found.png");
	}
	
}
