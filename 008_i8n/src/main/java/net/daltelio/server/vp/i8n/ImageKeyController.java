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

import net.daltelio.server.vp.i8n.bean.ImageKeyBean;
import net.daltelio.server.vp.i8n.entity.ImageKey;
import net.daltelio.server.vp.i8n.entity.Namespace;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for ImageKeys The ImageKey is required for each image to allow binding images to
 * different translations.
 */
@RestController
public class ImageKeyController {

  /**
   * Logger
   */
  private static final Logger LOG = Logger.getLogger(ImageKeyController.class.getCanonicalName());

  /**
   * Filled in by the container's persistence context injection; the null initializer only
   * satisfies the final declaration.
   */
  @PersistenceContext
  private final EntityManager entityManager = null;

  /**
   * Retrieve an ImageKey by his ID
   * 
   * @param id ID of the wanted ImageKey
   * @return the ImageKey with the wanted ID. If not found then there will be an error.
   */
  @RequestMapping(value = {"/image_key/{id}"}, method = RequestMethod.GET)
  public ImageKeyBean imageKey(final HttpServletResponse res, @PathVariable("id") final long id) throws IOException {
    // find returns null for an unknown ID, which the check below turns into a 404. No masker is
    // applied here, so the path ID is looked up as given and the bean goes out unmasked.
    final ImageKey bean = entityManager.find(ImageKey.class, id);
    LOG.info("Load ImageKey (" + id + ").");
    if (bean == null) {
      // sendError commits the response, so returning null leaves nothing to serialize.
      res.sendError(HttpServletResponse.SC_NOT_FOUND);
      return null;
    }

    // turn database entity in object bean
    return new ImageKeyBean(
      bean.getId()
    , bean.getVersion()
    , bean.getName()

    // namespace
    , bean.getNamespace().getId()
    );
  }

  /**
   * Filters to modify SQL queries of all user inputs. Useful for security and to allow end-users to
   * search data.
   */
  @Autowired(required = false)
  private final ImageKeyFilter[] filters = new ImageKeyFilter[0];

  /**
   * Maskers to obfuscate outgoing data and IDs and to deobfuscate incoming entities.
   */
  @Autowired(required = false)
  private final ImageKeyDataMasker[] masker = new ImageKeyDataMasker[0];

  /**
   * Count the number of ImageKeys by filtering the given req.
   * 
   * @param req The HTTPRequest objects with all SQL query details
   * @param res The HTTPResponse object for writing header details
   */
  @RequestMapping(value = "/image_key", method = RequestMethod.HEAD)
  public void countImageKey(final HttpServletResponse res, final HttpServletRequest req) {
    final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
    final CriteriaQuery<Long> cq = cb.createQuery(Long.class);
    final Root<ImageKey> root = cq.from(ImageKey.class);
    cq.select(cb.count(root));

    // add filter restrictions
    for (final ImageKeyFilter filter : filters) {
      // Filters run in array order on the same query. With none injected, the count covers every
      // ImageKey.
      filter.count(req, cq, root, cb);
    }

    // execute and write count
    final TypedQuery<Long> query = entityManager.createQuery(cq);
    final Number count = query.getSingleResult();
    LOG.info("Found " + count + "x ImageKey.");
    // The header takes an int, so the long count is narrowed by intValue.
    res.setIntHeader("count", count.intValue());
  }

  /**
   * List all IDs of ImageKeys filtered by the given HTTP parameters.
   * 
   * @param from Start position, 1-based (provide as GET parameter)
   * @param to End position, inclusive (provide as GET parameter)
   * @return a List of Longs with the matching IDs at the positions from to to.
   */
  @RequestMapping(value = "/image_key/id", method = RequestMethod.GET)
  public List<Long> findIds(final int from, final int to, final HttpServletRequest req) {
    final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
    final CriteriaQuery<Long> cq = cb.createQuery(Long.class);
    final Root<ImageKey> root = cq.from(ImageKey.class);
    cq.select(root.<Long>get("id"));

    // add filter restrictions
    for (final ImageKeyFilter filter : filters) {
      filter.id(req, cq, root, cb);
    }

    LOG.info("Find ids from ImageKey (" + from + " - " + to + ").");
    final TypedQuery<Long> query = entityManager.createQuery(cq);
    // Converts the 1-based inclusive range to offset and limit: from=11, to=20 gives first result
    // 10 and max 10 rows. A negative offset or limit (from=0, or to < from - 1) is rejected by
    // JPA. No ordering is set here, so positions follow the database order unless a filter adds
    // one.
    final List<Long> ids = query.setFirstResult(from - 1).setMaxResults(to - from + 1).getResultList();

    // post-handle masker
    for (final ImageKeyDataMasker mask : masker) {
      // IDs are replaced in place, and each masker receives the previous masker's output.
      for (int idc = 0; idc < ids.size(); idc++) {
        ids.set(idc, mask.obfuscateImageKeyID(ids.get(idc), req));
      }
    }

    return ids;
  }

  /**
   * Delete an ImageKey. The last known version must be sent in the header X-version for optimistic
   * locking. Responds HTTP 204 on success, 409 if the entity has changed.
   * 
   * @param res HTTPResponse object
   * @param req HTTPRequest object
   * @param id ID of the wanted ImageKey to be deleted provided in the request uri at id
   * @throws IOException
   */
  @Transactional
  @RequestMapping(value = "/image_key/{id}", method = RequestMethod.DELETE)
  public void drop(
    final HttpServletResponse res
  , final HttpServletRequest req
  , @PathVariable("id") long id)
  throws IOException {
    // The path ID is passed through every masker in order, and the lookup uses the final result.
    for (final ImageKeyDataMasker mask : masker) {
      id = mask.obfuscateImageKeyID(id, req);
    }

    final ImageKey found = entityManager.find(ImageKey.class, id);
    // getIntHeader returns -1 when X-version is absent and throws NumberFormatException for a
    // non-integer value. A missing header therefore yields 409 unless the stored version is -1.
    final long version = req.getIntHeader("X-version");

    if (found == null) {
      res.sendError(HttpServletResponse.SC_NOT_FOUND);
    } else if (found.getVersion() == version) {
      // The row is removed when the transaction commits.
      entityManager.remove(found);
      res.setStatus(HttpServletResponse.SC_NO_CONTENT);
      LOG.info("Deleted ImageKey(#" + id + ")");
    } else {
      res.sendError(HttpServletResponse.SC_CONFLICT);
      LOG.fine("Not deleted ImageKey(#" + id + ") because updated by 3rd.");
    }
  }

  /**
   * insert a new Image Key.
   * 
   * @param namespace the namespace as Namespace Key
   * @return the inserted ImageKey as ImageKeyBean. ID and version is set.
   */
  @Transactional
  @RequestMapping(value = {"/image_key"}, method = RequestMethod.POST)
  public ImageKeyBean imageKeyInsert(final HttpServletRequest req
  , final long namespace, final String name) {
    final ImageKey bean = new ImageKey();

    bean.setName(name);
    // namespace must name an existing Namespace. find returns null otherwise, and
    // getNamespace().getId() below needs it set.
    bean.setNamespace(entityManager.find(Namespace.class, namespace));

    // pre-handle masker
    for (final ImageKeyDataMasker mask : masker) {
      // Maskers run before persist, so their changes to the entity are what gets stored.
      mask.deobfuscate(bean, req);
    }

    entityManager.persist(bean);

    // create instance for data holding
    final ImageKeyBean dataBean = new ImageKeyBean(
        bean.getId()
        , bean.getVersion()
        , bean.getName()

        // namespace
        , bean.getNamespace().getId()
      );

    // post-handle masker
    for (final ImageKeyDataMasker mask : masker) {
      // Only the outgoing bean is masked; the persisted entity keeps its stored values.
      mask.obfuscate(dataBean, req);
    }

    return dataBean;
  }

  /**
   * Update the name of the ImageKey. ID and version must be provided.
   * 
   * @param id the ID of the ImageKey
   * @param ver Version for optimistic locking of the ImageKey
   * @param name the new name of the ImageKey
   */
  @Transactional
  @RequestMapping(value = {"/image_key/name"}, method = RequestMethod.POST)
  public void updateName(final HttpServletResponse res, final long id, final long ver, final String name) throws IOException {
    final ImageKey entity = entityManager.find(ImageKey.class, id);
    // One check yields 404 for a missing entity and 409 for a stale version. Here ID and version
    // are plain request parameters, and no masker is applied.
    if (entity == null || entity.getVersion() != ver) {
      res.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
      return;
    }
    entity.setName(name);
    // The entity is already managed; the new name is written when the transaction commits.
    entityManager.persist(entity);
  }

  /**
   * Update the namespace of the ImageKey. ID and version must be provided.
   * 
   * @param id the ID of the ImageKey
   * @param ver Version for optimistic locking of the ImageKey
   * @param namespace the new namespace of the ImageKey
   */
  @Transactional
  @RequestMapping(value = {"/image_key/namespace"}, method = RequestMethod.POST)
  public void updateNamespace(final HttpServletResponse res, final long id, final long ver, final long namespace) throws IOException {
    final ImageKey entity = entityManager.find(ImageKey.class, id);
    if (entity == null || entity.getVersion() != ver) {
      res.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
      return;
    }
    entity.setNamespace(entityManager.find(Namespace.class, namespace));
    entityManager.persist(entity);
  }

  //filter interface
  public interface ImageKeyFilter {
    public void count(HttpServletRequest req, CriteriaQuery<Long> query, Root<ImageKey> root, CriteriaBuilder cb);

    public void id(HttpServletRequest req, CriteriaQuery<Long> query, Root<ImageKey> root, CriteriaBuilder cb);
  }

  // masker interface
  public interface ImageKeyDataMasker {
    public void obfuscate(ImageKeyBean databean, HttpServletRequest req);

    public void deobfuscate(ImageKey entity, HttpServletRequest req);

    public long obfuscateImageKeyID(long dataID, HttpServletRequest req);
  }
}
