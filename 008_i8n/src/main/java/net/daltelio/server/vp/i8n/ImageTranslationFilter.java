package net.daltelio.server.vp.i8n;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.servlet.http.HttpServletRequest;

import net.daltelio.server.vp.i8n.entity.ImageTranslation;

/**
 * Apply filter to the ImageTranslation controller.
 */
public class ImageTranslationFilter implements ImageTranslationController.ImageTranslationFilter {

  /**
   * Turns every request parameter into an equality restriction on the attribute path it names. All
   * restrictions are combined with AND.
   */
  @Override
  /**
   * Add restrictions to HTTP count queries at ImageTranslations
   * 
   * @param req HTTP request object with all details
   * @param query predicates will be added to the query instance
   * @param root Capture the root entity
   * @param cb Create predicates with the CriteriaBuilder
   */
  public void count(
    final HttpServletRequest req, final CriteriaQuery<Long> query
  , final Root<ImageTranslation> root, final CriteriaBuilder cb
  ) {
    final List<Predicate> restrictions = new LinkedList<>();

    // parse request query params and generate restrictions
    for (final Enumeration<String> enu = req.getParameterNames(); enu.hasMoreElements();) {
      final String name = enu.nextElement();

      // skip array
      String prop = name;
      // Parameter names containing "[]" never produce a restriction.
      if (prop.contains("[]")) {
        continue;
      }

      // cut delimiters
      prop = prop.replace("]", "");
      // Bracket notation becomes a dotted path: "image[id]" turns into "image.id" and splits into
      // ["image", "id"].
      prop = prop.replace("[", ".");

      final String[] split = prop.split("\\.");
      try {
        // Uses the query's first root. The controller creates only one, so it is the same as root.
        final Root<?> r = query.getRoots().iterator().next();
        Object o = r;

        // The first segment of a multi-part path is a LEFT join, and later segments are attribute
        // gets. "language" alone becomes root.get("language"); "key.namespace.id" joins key, then
        // gets namespace, then id.
        for (int nr = 0; nr < split.length; nr++) {
          final boolean last = nr == split.length - 1;
          final boolean first = nr == 0;
          final String field = split[nr];
          if (first && !last) {
            // join
            o = r.join(field, JoinType.LEFT);
          } else if (last) {
            // get
            o = ((Path) o).get(field);
          } else {
            o = ((Path) o).get(field);
          }
        }

        // add restrict
        restrictions.add(cb.equal((Expression<String>) o, req.getParameter(name)));

      } catch (final IllegalArgumentException e) {
        // Unknown attribute names, including the paging parameters "from" and "to", raise
        // IllegalArgumentException. That parameter is skipped and the rest still apply.
        System.out.println(prop + " not found");
      }
    }

    // add to predicate
    if (!restrictions.isEmpty()) {
      // where replaces any restriction set earlier on this query.
      query.where(
        cb.and(restrictions.toArray(new Predicate[] {}))
      );
    }
  }

  @Override
  /**
   * Add restrictions to HTTP ID queries at ImageTranslations
   * 
   * @param req HTTP request object with all details
   * @param query predicates will be added to the query instance
   * @param root Capture the root entity
   * @param cb Create predicates with the CriteriaBuilder
   */
  public void id(
    final HttpServletRequest req, final CriteriaQuery<Long> query
  , final Root<ImageTranslation> root, final CriteriaBuilder cb
  ) {
    // ID queries get the same restrictions as count queries, so a count and its ID pages cover the
    // same rows.
    count(req, query, root, cb);
  }
}
