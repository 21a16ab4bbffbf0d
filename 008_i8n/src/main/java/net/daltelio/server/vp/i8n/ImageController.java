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

import net.daltelio.server.vp.i8n.bean.ImageBean;
import net.daltelio.server.vp.i8n.entity.Image;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ImageController {
	
	private static final Logger LOG = Logger.getLogger(ImageController.class.getCanonicalName());
	
	@PersistenceContext
	private EntityManager entityManager;
	
	@RequestMapping(value="/image/{id}", method=RequestMethod.GET)
	public ImageBean image(HttpServletResponse response, @PathVariable("id") long id) throws IOException{
		// A missing id yields 404 with no body; no masker is applied on this path, so the id is
		// used as given.
		Image bean = entityManager.find(Image.class, id);
		LOG.info("Load Image (" + id + ").");
		if(bean == null){
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		return new ImageBean(bean.getId(), bean.getVersion(), bean.getData());
	}
	
	/**
	 * Implementations receive the query under construction with its root and builder and may add
	 * conditions before it runs; count is called for the HEAD count and id for the id list.
	 */
	public interface ImageFilter{
		void count(HttpServletRequest request, CriteriaQuery<Long> criteriaQuery, Root<Image> root, CriteriaBuilder criteriaBuilder);
		void id(HttpServletRequest request, CriteriaQuery<Long> criteriaQuery, Root<Image> root, CriteriaBuilder criteriaBuilder);
	}
	
	/**
	 * required=false leaves the empty array in place when no filter beans exist.
	 */
	@Autowired(required=false)
	private ImageFilter[] filters = new ImageFilter[0];
	
	public interface ImageDataMasker {
		void obfuscate(ImageBean image, HttpServletRequest request);
		void deobfuscate(Image image,HttpServletRequest request);
		long obfuscateImageID(long id, HttpServletRequest request);
	}
	
	@Autowired(required=false)
	private ImageDataMasker[] masker = new ImageDataMasker[0];
	
	@RequestMapping(value="/image", method=RequestMethod.HEAD)
	public void countImage(HttpServletResponse response, HttpServletRequest request){
		CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
		CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
		Root<Image> root = criteriaQuery.from(Image.class);
		criteriaQuery.select(criteriaBuilder.count(root));
		// Filters run in array order on the same query, so the count reflects every restriction
		// they add.
		for(ImageFilter filter : filters){
			filter.count(request, criteriaQuery, root, criteriaBuilder);
		}
		Query query = entityManager.createQuery(criteriaQuery);
		Number count = (Number)query.getSingleResult();
		LOG.info("Found " + count + "x Image.");
		// The total goes into a count response header, since a HEAD response carries no body.
		response.setIntHeader("count", count.intValue());
	}
	
	@RequestMapping(value="/image/id", method=RequestMethod.GET)
	public List<Long> findIds(int from, int to,HttpServletRequest request){
		CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
		CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
		Root<Image> root = criteriaQuery.from(Image.class);
		criteriaQuery.select(root.<Long>get("id"));
		for(ImageFilter filter : filters){
			filter.id(request, criteriaQuery, root, criteriaBuilder);
		}
		LOG.info("Find ids from Image (" + from + " - " + to + ").");
		Query query = entityManager.createQuery(criteriaQuery);
		// Converts the inclusive 1-based range to offset and limit: from 11 and to 20 give first
		// result 10 and at most 10 rows.
		List<Long> ids = query.setFirstResult(from - 1).setMaxResults(to - from + 1).getResultList();
		// Each masker rewrites every id in place, so with several maskers each one receives the
		// previous one's output.
		for(ImageDataMasker masker : this.masker){
			for(int idIndex = 0; idIndex < ids.size(); idIndex ++){
				ids.set(idIndex, masker.obfuscateImageID(ids.get(idIndex), request));
			}
		}
		return ids;
	}
	
	@SuppressWarnings("boxing")
	@Transactional
	@RequestMapping(value="/image/{id}", method=RequestMethod.DELETE)
	public void drop(HttpServletResponse response, HttpServletRequest request, @PathVariable("id") long id) throws IOException{
		
		for(ImageDataMasker masker : this.masker){
			// Before the lookup, the path id goes through the same method that rewrites ids in
			// findIds.
			id = masker.obfuscateImageID(id, request);
		}
		
		Image found = entityManager.find(Image.class, id);
		// getIntHeader returns -1 when X-version is absent and throws NumberFormatException when
		// it is not an integer.
		long version = request.getIntHeader("X-version");
		if(found == null){
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}else if(found.getVersion() == version){
			entityManager.remove(found);
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			LOG.info("Deleted Image(#" + id + ")");
		}else{
			response.sendError(HttpServletResponse.SC_CONFLICT);
			LOG.fine("Not deleted Image(#" + id + ") because updated by 3rd.");
		}
			
	}
	
	@Transactional
	@RequestMapping(value = "/image", method = RequestMethod.POST, consumes = MediaType.APPLICATION_OCTET_STREAM_VALUE, produces = "application/json; charset=UTF-8")
	public ImageBean imageInsert(HttpServletRequest request, @RequestBody byte[] data) {
		Image bean = new Image();
		bean.setData(data);
		for(ImageDataMasker masker : this.masker){
			masker.deobfuscate(bean, request);
		}
		entityManager.persist(bean);
		// Built after persist so the response carries the id and version the entity holds at that
		// point.
		ImageBean dataBean = new ImageBean(bean.getId(), bean.getVersion(), bean.getData());
		for(ImageDataMasker masker : this.masker){
			masker.obfuscate(dataBean, request);
		}
		
		return dataBean;
	}
	
	@Transactional
	@RequestMapping(value = "/image/data", method = RequestMethod.POST)
	public void updateData(HttpServletResponse response, long id, long ver, byte[] data) throws IOException {
		Image entity = entityManager.find(Image.class, id);
		// Returns 404 when the image is missing and 409 when its version differs from ver, so a
		// write based on an older version is refused.
		if (entity == null || entity.getVersion() != ver) {
			response.sendError(entity == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_CONFLICT);
			return;
		}
		// The entity is managed here, so the new data is written when the transaction commits.
		entity.setData(data);
		entityManager.persist(entity);
	}
}
