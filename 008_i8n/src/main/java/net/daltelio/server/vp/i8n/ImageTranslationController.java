package net.daltelio.server.vp.i8n;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.daltelio.server.vp.i8n.bean.ImageTranslationBean;
import net.daltelio.server.vp.i8n.entity.Image;
import net.daltelio.server.vp.i8n.entity.ImageKey;
import net.daltelio.server.vp.i8n.entity.ImageTranslation;
import net.daltelio.server.vp.i8n.entity.Language;
import net.daltelio.server.vp.i8n.entity.SmallImage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for ImageTranslations. The ImageTranslations are requierd to bind an image to a
 * language and a key.
 */
@RestController
public class ImageTranslationController {

  /**
   * Logger
   */
  private static final Logger LOG = Logger
      .getLogger(ImageTranslationController.class.getCanonicalName());

  /**
   * Filled in by the container's persistence context injection; the null initializer only
   * satisfies the final declaration.
   */
  @PersistenceContext
  private final EntityManager entityManager = null;

  /**
   * Retrieve ImageTranslations by his ID
   * 
   * @param id ID of the wanted ImageTranslation
   * @return the ImageTranslation with the wanted ID. If not found then there will be an error.
   */
  @RequestMapping(value = {"/image_translation/{id}"}, method = RequestMethod.GET)
  @Transactional(readOnly = true)
  public ImageTranslationBean imageTranslation(final HttpServletResponse res, @PathVariable("id") final long id) throws IOException {
    // Runs inside a read-only transaction, so the four associations are read within it. Image,
    // language, key and small image must all be non-null, or building the bean below fails.
    final ImageTranslation bean = entityManager.find(ImageTranslation.class, id);
    LOG.info("Load ImageTranslation (" + id + ").");
    if (bean == null) {
      // sendError commits the response, so returning null leaves nothing to serialize.
      res.sendError(HttpServletResponse.SC_NOT_FOUND);
      return null;
    }

    // turn database entity in object bean
    return new ImageTranslationBean(
      bean.getId()
    , bean.getVersion()

    // image
    , bean.getImage().getId()

    // language
    , bean.getLanguage().getId()

    // key
    , bean.getKey().getId()

    // smallImage
    , bean.getSmallImage().getId()
    );
  }

  /**
   * Filters to modify SQL queries of all user inputs. Useful for security and to allow end-users to
   * search data.
   */
  @Autowired(required = false)
  private final ImageTranslationFilter[] filters = new ImageTranslationFilter[0];

  /**
   * Maskers to obfuscate outgoing data and IDs and to deobfuscate incoming entities.
   */
  @Autowired(required = false)
  private final ImageTranslationDataMasker[] masker = new ImageTranslationDataMasker[0];

  /**
   * Count the number of ImageTranslations by filtering the given req.
   * 
   * @param req The HTTPRequest objects with all SQL query details
   * @param res The HTTPResponse object for writing header details
   */
  @RequestMapping(value = "/image_translation", method = RequestMethod.HEAD)
  public void countImageTranslation(final HttpServletResponse res, final HttpServletRequest req) {
    final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
    final CriteriaQuery<Long> cq = cb.createQuery(Long.class);
    final Root<ImageTranslation> root = cq.from(ImageTranslation.class);
    cq.select(cb.count(root));

    // add filter restrictions
    for (final ImageTranslationFilter filter : filters) {
      // Filters run in array order on the same query. With none injected, the count covers every
      // ImageTranslation.
      filter.count(req, cq, root, cb);
    }

    // execute and write count
    final TypedQuery<Long> query = entityManager.createQuery(cq);
    final Number count = query.getSingleResult();
    LOG.info("Found " + count + "x ImageTranslation.");
    // The header takes an int, so the long count is narrowed by intValue.
    res.setIntHeader("count", count.intValue());
  }

  /**
   * List all IDs of ImageTranslations filtered by the given HTTP parameters.
   * 
   * @param from Start position, 1-based (provide as GET parameter)
   * @param to End position, inclusive (provide as GET parameter)
   * @return a List of Longs with the matching IDs at the positions from to to.
   */
  @RequestMapping(value = "/image_translation/id", method = RequestMethod.GET)
  public List<Long> findIds(final int from, final int to, final HttpServletRequest req) {
    final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
    final CriteriaQuery<Long> cq = cb.createQuery(Long.class);
    final Root<ImageTranslation> root = cq.from(ImageTranslation.class);
    cq.select(root.<Long>get("id"));

    // add filter restrictions
    for (final ImageTranslationFilter filter : filters) {
      filter.id(req, cq, root, cb);
    }

    LOG.info("Find ids from ImageTranslation (" + from + " - " + to + ").");
    final TypedQuery<Long> query = entityManager.createQuery(cq);
    // The 1-based inclusive range becomes offset from-1 and limit to-from+1: from=1, to=25 gives
    // offset 0 and 25 rows. JPA rejects a negative offset or limit. No ordering is set here unless
    // a filter adds one.
    final List<Long> ids = query.setFirstResult(from - 1).setMaxResults(to - from + 1)
        .getResultList();

    // post-handle masker
    for (final ImageTranslationDataMasker mask : masker) {
      for (int idc = 0; idc < ids.size(); idc++) {
        // IDs are replaced in place, and each masker receives the previous masker's output.
        ids.set(idc, mask.obfuscateImageTranslationID(ids.get(idc), req));
      }
    }

    return ids;
  }

  /**
   * Delete an ImageTranslation. The last known version must be sent in the header X-version for
   * optimistic locking. Responds HTTP 204 on success, 409 if the entity has changed.
   * 
   * @param res HTTPResponse object
   * @param req HTTPRequest object
   * @param id ID of the wanted ImageTranslation to be deleted provided in the request uri at id
   * @throws IOException
   */
  @Transactional
  @RequestMapping(value = "/image_translation/{id}", method = RequestMethod.DELETE)
  public void drop(
    final HttpServletResponse res
  , final HttpServletRequest req
  , @PathVariable("id") long id)
    throws IOException {
    for (final ImageTranslationDataMasker mask : masker) {
      // The path ID is passed through every masker in order, and the lookup uses the final result.
      id = mask.obfuscateImageTranslationID(id, req);
    }

    final ImageTranslation found = entityManager.find(ImageTranslation.class, id);
    // getIntHeader returns -1 when X-version is absent and throws NumberFormatException for a
    // non-integer value. A missing header therefore yields 409 unless the stored version is -1.
    final long version = req.getIntHeader("X-version");

    if (found == null) {
      res.sendError(HttpServletResponse.SC_NOT_FOUND);
    } else if (found.getVersion() == version) {
      // The row is removed when the transaction commits.
      entityManager.remove(found);
      res.setStatus(HttpServletResponse.SC_NO_CONTENT);
      LOG.info("Deleted ImageTranslation(#" + id + ")");
    } else {
      res.sendError(HttpServletResponse.SC_CONFLICT);
      LOG.fine("Not deleted ImageTranslation(#" + id + ") because updated by 3rd.");
    }
  }

  /**
   * Insert an ImageTranslation.
   * 
   * @param image the image as Image Key
   * @param language the language as Language Key
   * @param key the key as ImageKey Key
   * @param smallImage the small image as SmallImage Key
   * 
   * @return the inserted ImageTranslation as ImageTranslationBean. ID and version is set.
   */
  @Transactional
  @RequestMapping(value = {"/image_translation"}, method = RequestMethod.POST)
  public ImageTranslationBean imageTranslationInsert(final HttpServletRequest req
  , final long image, final long language, final long key, final long smallImage) {
    final ImageTranslation bean = new ImageTranslation();

    // Each of the four IDs must reference an existing row. find returns null otherwise, and the
    // bean construction below calls getId() on all four associations.
    bean.setImage(entityManager.find(Image.class, image));

    bean.setLanguage(entityManager.find(Language.class, language));

    bean.setKey(entityManager.find(ImageKey.class, key));

    bean.setSmallImage(entityManager.find(SmallImage.class, smallImage));
    // pre-handle masker
    for (final ImageTranslationDataMasker mask : masker) {
      // Maskers run before persist, so their changes to the entity are what gets stored.
      mask.deobfuscate(bean, req);
    }

    entityManager.persist(bean);
    // Reads the ID right after persist, inside the same transaction.
    System.out.println("Bind image " + image + " and smallimage " + smallImage + " to imagetranslation " + bean.getId());

    // create instance for data holding
    final ImageTranslationBean dataBean = new ImageTranslationBean(
      bean.getId()
    , bean.getVersion()

    // image
    , bean.getImage().getId()

    // language
    , bean.getLanguage().getId()

    // key
    , bean.getKey().getId()

    // smallImage
    , bean.getSmallImage().getId()
    );

    // post-handle masker
    for (final ImageTranslationDataMasker mask : masker) {
      // Only the outgoing bean is masked; the persisted entity keeps its stored values.
      mask.obfuscate(dataBean, req);
    }

    return dataBean;
  }

  /**
   * Update the image of the ImageTranslation. ID and version must be provided.
   * 
   * @param id the ID of the ImageTranslation
   * @param ver Version for optimistic locking of the ImageTranslation
   * @param image the new image of the ImageTranslation
   */
  @Transactional
  @RequestMapping(value = {"/image_translation/image"}, method = RequestMethod.POST)
  public void updateImage(final HttpServletResponse res, final long id, final long ver, final long image) throws IOException {
    final ImageTranslation entity = entityManager.find(ImageTranslation.class, id);
    // One check yields 404 for a missing entity and 409 for a stale version. Here ID and version
    // are plain request parameters, and no masker is applied.
    if (entity == null || entity.getVersion() != ver) {
      res.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
      return;
    }
    // An unknown image ID sets the image to null, and the log line below dereferences it.
    entity.setImage(entityManager.find(Image.class, image));
    entityManager.persist(entity);
    System.out.println("updadte image " + entity.getImage().getId() + " to imagetranslation " + entity.getId());
  }

  /**
   * Update the language of the ImageTranslation. ID and version must be provided.
   * 
   * @param id the ID of the ImageTranslation
   * @param ver Version for optimistic locking of the ImageTranslation
   * @param language the new language of the ImageTranslation
   */
  @Transactional
  @RequestMapping(value = {"/image_translation/language"}, method = RequestMethod.POST)
  public void updateLanguage(final HttpServletResponse res, final long id, final long ver, final long language) throws IOException {
    // One check yields 404 for a missing entity and 409 for a stale version.
    final ImageTranslation entity = entityManager.find(ImageTranslation.class, id);
    if (entity == null || entity.getVersion() != ver) {
      res.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
      return;
    }
    entity.setLanguage(entityManager.find(Language.class, language));
    entityManager.persist(entity);
  }

  /**
   * Update the key of the ImageTranslation. ID and version must be provided.
   * 
   * @param id the ID of the ImageTranslation
   * @param ver Version for optimistic locking of the ImageTranslation
   * @param key the new key of the ImageTranslation
   */
  @Transactional
  @RequestMapping(value = {"/image_translation/key"}, method = RequestMethod.POST)
  public void updateKey(final HttpServletResponse res, final long id, final long ver, final long key) throws IOException {
    // One check yields 404 for a missing entity and 409 for a stale version.
    final ImageTranslation entity = entityManager.find(ImageTranslation.class, id);
    if (entity == null || entity.getVersion() != ver) {
      res.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
      return;
    }
    entity.setKey(entityManager.find(ImageKey.class, key));
    entityManager.persist(entity);
  }

  /**
   * Update the small image of the ImageTranslation. ID and version must be provided.
   * 
   * @param id the ID of the ImageTranslation
   * @param ver Version for optimistic locking of the ImageTranslation
   * @param smallImage the new small image of the ImageTranslation
   */
  @Transactional
  @RequestMapping(value = {"/image_translation/smallImage"}, method = RequestMethod.POST)
  public void updateSmallImage(final HttpServletResponse res, final long id, final long ver, final long smallImage) throws IOException {
    // One check yields 404 for a missing entity and 409 for a stale version.
    final ImageTranslation entity = entityManager.find(ImageTranslation.class, id);
    if (entity == null || entity.getVersion() != ver) {
      res.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
      return;
    }
    // An unknown small image ID sets it to null, and the log line below dereferences it.
    entity.setSmallImage(entityManager.find(SmallImage.class, smallImage));
    entityManager.persist(entity);
    System.out.println("updadte smallimage " + entity.getSmallImage().getId() + " to imagetranslation " + entity.getId());
  }

  //filter interface
  public interface ImageTranslationFilter {
    public void count(
        HttpServletRequest req, CriteriaQuery<Long> query
      , Root<ImageTranslation> root, CriteriaBuilder cb);

    public void id(
        HttpServletRequest req, CriteriaQuery<Long> query
      , Root<ImageTranslation> root, CriteriaBuilder cb);
  }

  // masker interface
  public interface ImageTranslationDataMasker {
    public void obfuscate(ImageTranslationBean databean, HttpServletRequest req);

    public void deobfuscate(ImageTranslation entity, HttpServletRequest req);

    public long obfuscateImageTranslationID(long dataID, HttpServletRequest req);
  }
}
