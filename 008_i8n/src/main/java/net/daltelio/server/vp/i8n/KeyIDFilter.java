/*
 * Turns request parameters into equality restrictions on KeyTranslation queries and is used for
 * both the HEAD count and the id listing. Each parameter name is read as an attribute path and its
 * value as the value to match, and all matches are ANDed into the where clause.
 */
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

import net.daltelio.server.vp.i8n.entity.KeyTranslation;

public class KeyIDFilter implements KeyTranslationController.KeyTranslationFilter {

        @Override
	public void count(HttpServletRequest request, CriteriaQuery<Long> count, Root<KeyTranslation> root, CriteriaBuilder cb) {
        	final List<Predicate> restrictions = new LinkedList<Predicate>();
                // Every parameter is tried, paging ones included; a name that resolves to no
                // attribute is printed and skipped.
                Enumeration<String> e = request.getParameterNames();
                while(e.hasMoreElements()) {
                        String param = e.nextElement();
                        String prop = param;
			if (prop.contains("[]"))
				continue;
                        // a parameter like "a[b]" addresses the nested attribute path "a.b"
                        prop = prop.replace("]","");
                        prop = prop.replace("[",".");
                        String[] path = prop.split("\\.");
                        try {
				Object o;
				Root<?> r = count.getRoots().iterator().next();
				o = r;
				for(int t=0;t<path.length;t++) {
					boolean last = (t == path.length - 1);
					boolean first = (t == 0);
					String attr = path[t];
					// The first segment of a nested path becomes a LEFT join from the query's
					// first root and later segments use get; a single segment is a plain get.
					// Example: key[name]=x becomes join("key").get("name") equal to "x".
					if (first && !last)
						o = r.join(attr,JoinType.LEFT);
					else
					if (last)
						o = ((Path<?>)o).get(attr);
					else
						o = ((Path<?>)o).get(attr);
				}
				restrictions.add(cb.equal((Expression<?>)o,request.getParameter(param)));
                        } catch(IllegalArgumentException ex) {
                                System.out.println(prop + " not found");
                        }
                }
		if (!restrictions.isEmpty())
                	count.where(cb.and(restrictions.toArray(new Predicate[0])));
        }

        @Override
	public void id(HttpServletRequest request, CriteriaQuery<Long> id, Root<KeyTranslation> root, CriteriaBuilder cb) {
                // Both queries select Long over the same root type, so the id listing reuses the
                // count restrictions unchanged.
                count(request,id,root,cb);
        }
}
